package pim;

import java.util.Vector;

/**
 * One device contact, in the shape of a J2ME PIM contact: field 106 (NAME) holds one string array
 * of name parts, field 115 (TEL) one string per phone number.
 */
public class Contact {
	public static final int NAME = 106;
	public static final int TEL = 115;

	private final String[] name;
	private final Vector numbers = new Vector();

	Contact(String[] name) {
		this.name = name;
	}

	void addNumber(String number) {
		numbers.addElement(number);
	}

	public int countValues(int field) {
		return field == NAME ? 1 : field == TEL ? numbers.size() : 0;
	}

	public String[] getStringArray(int field, int index) {
		return name;
	}

	public String getString(int field, int index) {
		return (String) numbers.elementAt(index);
	}
}
