/*
 * Models a presence stanza with its type, addresses, status text, show mode, priority, language
 * and nickname. The constructor replaces a null from or to with the null JID, a null type with
 * AVAILABLE and a null show with an empty show of index 5. The factory methods fill the remaining
 * fields for each kind of presence. Equality and hashing look only at the recipient's resource.
 * Show and PresenceType are fixed value sets whose fromValue maps strings back to the shared
 * instances.
 */
package app.xmpp.stanza;

import xmpp.stream.Jid;

public class Presence {
    /**
     * Separate from presenceType: setAvailable writes it and isAvailable reads it, while
     * isAvailableType checks the type instead.
     */
    private boolean available;
    private String packetId;
    private PresenceType presenceType;
    private Jid from;
    private Jid to;
    private String status;
    private Show show;
    private int priority;
    private String language;
    private String nickname;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public static Presence createStatus(String packetId, String status, Show show, String language, String nickname) {
        // Uses a new PresenceType with an empty value instead of a shared constant.
        // isAvailableType compares by reference, so it returns false for this presence.
        return new Presence(packetId, new PresenceType(""), (Jid)null, (Jid)null, status, show, 1, language, nickname);
    }

    public static Presence createUnavailable() {
        return new Presence((String)null, PresenceType.UNAVAILABLE, (Jid)null, (Jid)null, (String)null, (Show)null, 0, (String)null, (String)null);
    }

    public static Presence createSubscribe(String packetId, Jid from) {
        return new Presence(packetId, PresenceType.SUBSCRIBE, from, (Jid)null, (String)null, (Show)null, Integer.MIN_VALUE, (String)null, (String)null);
    }

    public static Presence createWithType(PresenceType type) {
        return new Presence((String)null, type, (Jid)null, (Jid)null, (String)null, (Show)null, Integer.MIN_VALUE, (String)null, (String)null);
    }

    public static Presence createWithPriority(Jid to, int priority, PresenceType type, Show show, String status) {
        return new Presence((String)null, type, (Jid)null, to, status, show, priority, (String)null, (String)null);
    }

    public static Presence createShow(String packetId, Show show, String status, String language, String nickname) {
        // The null type becomes AVAILABLE in the constructor, so this builds an available presence
        // with show and status and priority 1.
        return new Presence(packetId, (PresenceType)null, Jid.nullJid(), Jid.nullJid(), status, show, 1, language, nickname);
    }

    public static Presence createSubscribed(String packetId, Jid from) {
        // Show('', 5) is the same empty show the constructor uses when show is null.
        return new Presence(packetId, PresenceType.SUBSCRIBED, from, Jid.nullJid(), (String)null, new Show("", 5), Integer.MIN_VALUE, (String)null, (String)null);
    }

    public Presence(String packetId, PresenceType type, Jid from, Jid to, String status, Show show, int priority, String language, String nickname) {
        // Null addresses become the null JID, so equals and hashCode can call getTo() without a
        // null check.
        from = from == null ? Jid.nullJid() : from;
        to = to == null ? Jid.nullJid() : to;
        type = type == null ? PresenceType.AVAILABLE : type;
        Show newShow = show == null ? new Show("", 5) : show;
        this.packetId = packetId;
        this.presenceType = type;
        this.from = from;
        this.to = to;
        this.status = status;
        this.show = newShow;
        this.priority = priority;
        this.language = language;
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getPacketId() {
        return this.packetId;
    }

    public PresenceType getPresenceType() {
        return this.presenceType;
    }

    public Jid getTo() {
        return this.to;
    }

    public String getStatus() {
        return this.status;
    }

    public Jid getFrom() {
        return this.from;
    }

    public Show getShow() {
        return this.show;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getNamespace() {
        return "jabber:client";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public boolean isAvailableType() {
        // Reference comparison, so this passes only for the AVAILABLE constant, as set for a null
        // type or returned by fromValue("available").
        return this.presenceType == PresenceType.AVAILABLE;
    }

    public void setAvailable(boolean availability) {
        this.available = availability;
    }

    public Presence copy() {
        // Passes the same field references to a new object. available is not a constructor
        // argument, so it is false in the copy; clone returns this copy too.
        return new Presence(this.packetId, this.presenceType, this.from, this.to, this.status, this.show, this.priority, this.language, this.nickname);
    }

    public boolean isAvailable() {
        return this.available;
    }

    @Override
    public boolean equals(Object obj) {
        // Two presences are equal when their recipients have the same resource, whatever their
        // type, status or sender, and hashCode hashes that same resource. A null obj fails
        // instanceof and gives false.
        if (!(obj instanceof Presence)) {
            return false;
        } else {
            Jid jid = ((Presence)obj).to;
            return this.to.getResource().equals(jid.getResource());
        }
    }

    @Override
    public int hashCode() {
        return this.to.getResource().hashCode();
    }

    public static final class Show {
        public static final Show CHAT = new Show("chat", 0);
        public static final Show AVAILABLE = new Show("available", 1);
        public static final Show AWAY = new Show("away", 2);
        public static final Show XA = new Show("xa", 3);
        public static final Show DND = new Show("dnd", 4);
        private String value;
        /**
         * 0 to 4 for the named modes, and 5 for the empty show the constructor builds.
         */
        private int index;

        private Show(String value, int index) {
            this.value = value;
            this.index = index;
        }

        /**
         * Exact, case-sensitive match. Null, an empty string or any unknown value gives null
         * rather than an exception.
         */
        public static Show fromValue(String v) {
            Show show = null;
            if (v != null) {
                if (v.equals(AVAILABLE.value)) {
                    show = AVAILABLE;
                } else if (v.equals(CHAT.value)) {
                    show = CHAT;
                } else if (v.equals(AWAY.value)) {
                    show = AWAY;
                } else if (v.equals(XA.value)) {
                    show = XA;
                } else if (v.equals(DND.value)) {
                    show = DND;
                }
            }

            return (Show)show;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares value strings only and ignores index, so any two shows with an empty value
            // are equal.
            return obj != null && obj instanceof Show ? this.value.equals(((Show)obj).value) : false;
        }

        @Override
        public int hashCode() {
            return this.value.hashCode();
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Has no equals override, so types compare by reference; only the shared constants match
     * isAvailableType.
     */
    public static final class PresenceType {
        private String value;
        public static final PresenceType AVAILABLE = new PresenceType("available");
        public static final PresenceType UNAVAILABLE = new PresenceType("unavailable");
        public static final PresenceType SUBSCRIBE = new PresenceType("subscribe");
        public static final PresenceType SUBSCRIBED = new PresenceType("subscribed");
        public static final PresenceType UNSUBSCRIBE = new PresenceType("unsubscribe");
        public static final PresenceType UNSUBSCRIBED = new PresenceType("unsubscribed");
        public static final PresenceType ERROR = new PresenceType("error");

        private PresenceType(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match, with null for null or unknown input. The empty-valued type
         * from createStatus matches no constant.
         */
        public static PresenceType fromValue(String v) {
            PresenceType type = null;
            if (v != null) {
                if (v.equals(AVAILABLE.value)) {
                    type = AVAILABLE;
                } else if (v.equals(UNAVAILABLE.value)) {
                    type = UNAVAILABLE;
                } else if (v.equals(SUBSCRIBE.value)) {
                    type = SUBSCRIBE;
                } else if (v.equals(SUBSCRIBED.value)) {
                    type = SUBSCRIBED;
                } else if (v.equals(UNSUBSCRIBE.value)) {
                    type = UNSUBSCRIBE;
                } else if (v.equals(UNSUBSCRIBED.value)) {
                    type = UNSUBSCRIBED;
                } else if (v.equals(ERROR.value)) {
                    type = ERROR;
                }
            }

            return (PresenceType)type;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }
}
