/*
 * Builds roster IQs: a GET carrying the client's roster version, or a SET carrying a single roster
 * item to set or remove. Each SET factory reduces the contact to its bare JID, and addItem wraps
 * the values in a RosterItem whose constructor supplies defaults for a missing subscription, ask
 * or name. Items collect in items2, separate from the base class's items list.
 */
package app.xmpp.stanza;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.xmpp.stanza.RosterItem.RosterSubscription;
import app.xmpp.stanza.RosterItem.SubscriptionAction;
import util.StringUtils;
import xmpp.stream.Jid;

public class RosterIq extends Iq {
    private List items2;
    private String version;

    public RosterIq(String packetId, IqType type, String version, Jid to, Jid from, boolean expectsReply) {
        super(from, packetId, to, type, expectsReply);
        this.items2 = new ArrayList();
        this.version = version;
    }

    public static RosterIq createGetVersion(String packetId, String version) {
        RosterIq iq = new RosterIq(packetId, IqType.GET, (String)null, (Jid)null, (Jid)null, true);
        // An empty or null version is stored as the literal 'not set', so a GET built here always
        // has a non-empty version.
        iq.version = StringUtils.isEmpty(version) ? "not set" : version;
        return iq;
    }

    public static RosterIq createSetItems(String packetId, Jid jid, String name, String[] groups) {
        RosterIq iq = new RosterIq(packetId, IqType.SET, (String)null, (Jid)null, (Jid)null, true);
        // Arrays.asList wraps the groups array, so the item's list is fixed-size and backed by
        // that array. A null array throws NullPointerException.
        iq.addItem(jid.getBareJid(), name, (RosterSubscription)null, (SubscriptionAction)null, Arrays.asList(groups));
        return iq;
    }

    public static RosterIq createSetItemsList(String packetId, Jid jid, String name, List groups) {
        RosterIq iq = new RosterIq(packetId, IqType.SET, (String)null, (Jid)null, (Jid)null, true);
        iq.addItem(jid.getBareJid(), name, (RosterSubscription)null, (SubscriptionAction)null, groups);
        return iq;
    }

    public static RosterIq createRemove(String packetId, Jid jid) {
        RosterIq iq = new RosterIq(packetId, IqType.SET, (String)null, (Jid)null, (Jid)null, true);
        // Removal is expressed as the REMOVE subscription with no name and an empty group list.
        iq.addItem(jid.getBareJid(), (String)null, RosterSubscription.REMOVE, (SubscriptionAction)null, new ArrayList());
        return iq;
    }

    public void addItem(String jidName, String nickName, RosterSubscription subscription, SubscriptionAction action, List groups) {
        // The bare JID string is parsed into a new Jid for the item.
        Jid jid = new Jid(jidName);
        RosterItem item = new RosterItem(jid, nickName, subscription, action, groups);
        this.items2.add(item);
    }

    public List getItems2() {
        return this.items2;
    }

    public String getVersion() {
        return this.version;
    }
}
