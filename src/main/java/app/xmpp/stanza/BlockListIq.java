/*
 * Builds IQ requests tagged 'blocked-contacts': a GET for the blocked list, a SET carrying a set
 * of blocked JIDs, and a SET flagged to unblock everyone. Every factory leaves from and to null,
 * which Iq turns into the null JID, and marks the request as expecting a reply.
 */
package app.xmpp.stanza;

import java.util.HashSet;
import java.util.Set;

import xmpp.stream.Jid;

public class BlockListIq extends Iq {
    private Set blockedJids = new HashSet();
    private String tag = "";
    private boolean unblock = false;

    public BlockListIq(Jid from, String packetId, Jid to, IqType type, boolean expectsReply) {
        super(from, packetId, to, type, expectsReply);
    }

    public static BlockListIq createGetList(String packetId) {
        BlockListIq m = new BlockListIq((Jid)null, packetId, (Jid)null, IqType.GET, true);
        m.setTag("blocked-contacts");
        return m;
    }

    public static BlockListIq createSetList(String packetId, Set blockedJids) {
        BlockListIq m = new BlockListIq((Jid)null, packetId, (Jid)null, IqType.SET, true);
        m.setTag("blocked-contacts");
        // The caller's set is stored as given, so getBlockedJids returns that same reference.
        m.setBlockedJids(blockedJids);
        return m;
    }

    public static BlockListIq createUnblockAll(String packetId) {
        BlockListIq m = new BlockListIq((Jid)null, packetId, (Jid)null, IqType.SET, true);
        m.setTag("blocked-contacts");
        // Unblock-all keeps the default empty JID set; this flag, not the JIDs, marks the request.
        m.unblock = true;
        return m;
    }

    public boolean isUnblock() {
        return this.unblock;
    }

    public Set getBlockedJids() {
        return this.blockedJids;
    }

    public void setBlockedJids(Set blockedJids) {
        this.blockedJids = blockedJids;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
