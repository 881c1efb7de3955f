/*
 * Represents the five XMPP error types as shared constants, with lookup from their string and
 * equality based on value.
 */
package app.xmpp.stanza;

public final class XmppErrorType {
    public static final XmppErrorType cancel = new XmppErrorType("cancel");
    public static final XmppErrorType auth = new XmppErrorType("auth");
    public static final XmppErrorType continueType = new XmppErrorType("continue");
    public static final XmppErrorType modify = new XmppErrorType("modify");
    public static final XmppErrorType wait = new XmppErrorType("wait");

    private final String value;

    XmppErrorType(String value) {
        this.value = value;
    }

    /**
     * Unlike JingleSessionError.fromValue, an unknown or null string throws
     * IllegalArgumentException instead of returning null. The string "continue" maps to
     * continueType.
     */
    public static XmppErrorType fromValue(String value) {
        if (cancel.value.equals(value))
            return cancel;
        else if (auth.value.equals(value))
            return auth;
        else if (continueType.value.equals(value))
            return continueType;
        else if (modify.value.equals(value))
            return modify;
        else if (wait.value.equals(value))
            return wait;
        else
            throw new IllegalArgumentException("Illegal error-type " + value);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Compares by value, so separate instances with the same string are equal. hashCode uses the
     * same string to stay consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        XmppErrorType type = (XmppErrorType) o;
        return  value.equals(type.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
