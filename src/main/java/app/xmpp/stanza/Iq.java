/*
 * Base model of an IQ stanza: sender, recipient, packet id, type and whether a reply is expected,
 * plus an error condition and item list for error replies. The constructor replaces null addresses
 * with Jid.nullJid(), so getFrom and getTo never return null. IqType offers a fixed set of type
 * values that fromValue parses back from their strings.
 */
package app.xmpp.stanza;

import java.util.ArrayList;
import java.util.List;

import xmpp.stream.Jid;

public class Iq {
    private XmppErrorType query;
    /**
     * For an error reply this is the errorNames list given to createError, stored without copying;
     * setItems also stores its argument as given.
     */
    private List items = new ArrayList();
    protected Jid from;
    private Jid to;
    private String packetId;
    private IqType type;
    private boolean expectsReply;

    public Iq(Jid from, String packetId, Jid to, IqType type, boolean expectsReply) {
        this.from = from == null ? Jid.nullJid() : from;
        this.to = to == null ? Jid.nullJid() : to;
        this.packetId = packetId;
        this.type = type;
        this.expectsReply = expectsReply;
    }

    public void setQuery(XmppErrorType type) {
        this.query = type;
    }

    public List getItems() {
        return this.items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * The recipient is the given JID, and the sender is left null, which the constructor turns
     * into the null JID.
     */
    public static Iq createResult(String packetId, Jid to) {
        return new Iq((Jid)null, packetId, to, IqType.RESULT, true);
    }

    public static Iq createError(String packetId, Jid to, XmppErrorType errorType, List errorNames) {
        Iq iq = new Iq((Jid)null, packetId, to, IqType.ERROR, true);
        iq.query = errorType;
        iq.items = errorNames;
        return iq;
    }

    public IqType getType() {
        return this.type;
    }

    public String getPacketId() {
        return this.packetId;
    }

    public Jid getTo() {
        return this.to;
    }

    public Jid getFrom() {
        return this.from;
    }

    public static final class IqType {
        private final String value;
        public static final IqType RESULT = new IqType("result");
        public static final IqType SET = new IqType("set");
        public static final IqType GET = new IqType("get");
        public static final IqType ERROR = new IqType("error");
        public static final IqType PROBE = new IqType("probe");

        private IqType(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match against the five values, so 'GET' throws. Null or any other
         * string throws IllegalArgumentException.
         */
        public static IqType fromValue(String v) {
            if (RESULT.value.equals(v)) {
                return RESULT;
            } else if (SET.value.equals(v)) {
                return SET;
            } else if (GET.value.equals(v)) {
                return GET;
            } else if (ERROR.value.equals(v)) {
                return ERROR;
            } else if (PROBE.value.equals(v)) {
                return PROBE;
            } else {
                throw new IllegalArgumentException("Illegal error type " + v);
            }
        }

        @Override
        public String toString() {
            return this.value;
        }

        @Override
        public boolean equals(Object o) {
            // Compares by value string, which agrees with hashCode. Only objects of exactly the
            // IqType class can be equal.
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                IqType iqType = (IqType)o;
                return this.value.equals(iqType.value);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.value.hashCode();
        }
    }
}
