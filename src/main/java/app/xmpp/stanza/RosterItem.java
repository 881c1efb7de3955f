/*
 * Holds one roster entry: contact JID, display name, subscription state, pending ask and groups,
 * together with the fixed value sets for subscription and ask. The constructor normalizes its
 * input. A null subscription becomes NONE, a null ask becomes an empty action, and the name is
 * unescaped through HtmlEntities. The is... checks compare by reference against the shared
 * constants, which fromValue returns.
 */
package app.xmpp.stanza;

import java.util.List;

import app.markup.HtmlEntities;
import xmpp.stream.Jid;

public class RosterItem {
    private Jid jid;
    private String name;
    private RosterSubscription subscription;
    private final SubscriptionAction ask;
    private List groups;

    public RosterItem(Jid jid, String name, RosterSubscription subscription, SubscriptionAction ask, List groups) {
        if (ask == null) {
            // The empty action matches neither SUBSCRIBE nor UNSUBSCRIBE, so both isAsk checks
            // return false for it.
            ask = new SubscriptionAction("");
        }

        if (subscription == null) {
            subscription = RosterSubscription.NONE;
        }

        this.jid = jid;
        // a name equal to the bare JID is treated as no name
        if (name != null && !name.equals(this.jid.getBareJid())) {
            this.name = HtmlEntities.INSTANCE.unescape(name);
        } else {
            // Both a null name and the bare-JID case store an empty string, so getName never
            // returns null.
            this.name = "";
        }

        this.subscription = subscription;
        this.ask = ask;
        // The groups list is stored as given, without copying; from RosterIq.createSetItems it is
        // a fixed-size list.
        this.groups = groups;
    }

    public Jid getJid() {
        return this.jid;
    }

    public String getName() {
        return this.name;
    }

    public RosterSubscription getSubscription() {
        return this.subscription;
    }

    public SubscriptionAction getAsk() {
        return this.ask;
    }

    public List getGroups() {
        return this.groups;
    }

    public boolean isAskSubscribe() {
        // Reference comparison, so this holds only for the shared constant, as returned by
        // fromValue or passed in directly.
        return this.ask == SubscriptionAction.SUBSCRIBE;
    }

    public boolean isAskUnsubscribe() {
        return this.ask == SubscriptionAction.UNSUBSCRIBE;
    }

    public boolean isSubscribedTo() {
        // TO and BOTH count as subscribed to the contact, FROM and BOTH as subscribed from it.
        // NONE and REMOVE count for neither direction.
        return this.subscription == RosterSubscription.TO || this.subscription == RosterSubscription.BOTH;
    }

    public boolean isSubscribedFrom() {
        return this.subscription == RosterSubscription.FROM || this.subscription == RosterSubscription.BOTH;
    }

    public static final class SubscriptionAction {
        private String value;
        public static final SubscriptionAction SUBSCRIBE = new SubscriptionAction("subscribe");
        public static final SubscriptionAction UNSUBSCRIBE = new SubscriptionAction("unsubscribe");

        private SubscriptionAction(String value) {
            this.value = value;
        }

        public static SubscriptionAction fromValue(String text) {
            SubscriptionAction action = null;
            if (text != null) {
                // Lowercased first, so 'Subscribe' also matches. Null or unknown text gives null,
                // which the constructor turns into an empty action.
                text = text.toLowerCase();
                if (text.equals(SUBSCRIBE.value)) {
                    action = SUBSCRIBE;
                } else if (text.equals(UNSUBSCRIBE.value)) {
                    action = UNSUBSCRIBE;
                }
            }

            return action;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    public static final class RosterSubscription {
        private String value;
        public static final RosterSubscription NONE = new RosterSubscription("none");
        public static final RosterSubscription TO = new RosterSubscription("to");
        public static final RosterSubscription FROM = new RosterSubscription("from");
        public static final RosterSubscription BOTH = new RosterSubscription("both");
        public static final RosterSubscription REMOVE = new RosterSubscription("remove");

        private RosterSubscription(String value) {
            this.value = value;
        }

        public static RosterSubscription fromValue(String text) {
            RosterSubscription subscription = null;
            if (text != null) {
                // Also lowercased, so 'BOTH' gives BOTH. Null or unknown text gives null, which
                // the constructor turns into NONE.
                text = text.toLowerCase();
                if (text.equals("none")) {
                    subscription = NONE;
                } else if (text.equals("to")) {
                    subscription = TO;
                } else if (text.equals("from")) {
                    subscription = FROM;
                } else if (text.equals("both")) {
                    subscription = BOTH;
                } else if (text.equals("remove")) {
                    subscription = REMOVE;
                }
            }

            return subscription;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }
}
