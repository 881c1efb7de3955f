/*
 * IQ carrying a millisecond timestamp. createGet builds a request stamped 0 and addressed to the
 * given JID, and isFresh tells whether a timestamp is at most ten minutes old.
 */
package app.xmpp.stanza;

import xmpp.stream.Jid;

public class TimedIq extends Iq {
    private long timestamp;

    public static TimedIq createGet(String packetId, Jid to) {
        return new TimedIq(packetId, IqType.GET, Jid.nullJid(), to, 0L, true);
    }

    public TimedIq(String identifier, IqType type, Jid from, Jid to, long timestamp, boolean expectsReply) {
        super(from, identifier, to, type, expectsReply);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public static boolean isFresh(long timestamp) {
        // Long.MIN_VALUE is never fresh. A stamp 600000 ms old passes and one 600001 ms old fails,
        // while future stamps always pass because the difference is negative.
        return timestamp != Long.MIN_VALUE && System.currentTimeMillis() - timestamp <= 600000L;
    }
}
