/*
 * Mutable holder for two strings in public fields.
 */
package unnamed;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
