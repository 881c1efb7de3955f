package util;

/**
 * One HTTP header: a name and its value.
 */
public class HeaderEntry {
	public String name;
	public String value;

	public HeaderEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
