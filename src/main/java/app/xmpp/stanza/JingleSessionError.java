/*
 * Names Jingle session error conditions as shared constants, with lookup from their text and
 * equality based on that text.
 */
package app.xmpp.stanza;

public class JingleSessionError {
    public static final JingleSessionError itemNotFound = new JingleSessionError("ITEM_NOT_FOUND");
    public static final JingleSessionError sessionUnknown = new JingleSessionError("jingle session unknown");
    private final String text;

    /**
     * The constructor is package-private, so code outside the package only sees the two constants.
     */
    JingleSessionError(String text) {
        this.text = text;
    }

    /**
     * Compares from the constant's side, so a null value returns null instead of throwing; unknown
     * text also gives null.
     */
    public static JingleSessionError fromValue(String value) {
        JingleSessionError error = null;

        if (itemNotFound.text.equals(value))
            error = itemNotFound;
        else if (sessionUnknown.text.equals(value))
            error = sessionUnknown;

        return error;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Two instances are equal when their text matches, and hashCode uses the same text to stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JingleSessionError that = (JingleSessionError) o;
        return  text.equals(that.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
