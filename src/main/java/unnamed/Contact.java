/*
 * A roster entry keyed by its JID. Each setter first normalises its input, such as null to empty
 * or names to lower case. Only a real change sets the dirty flag, which callers read with isDirty
 * and reset with clearDirty. The subscription state is packed into one byte of bit flags that
 * several predicates test. writeFields always writes the full layout, and readFields also accepts
 * older record versions with fewer fields or a different lastSeen encoding.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import xmpp.stream.Jid;

public class Contact extends StoredRecord {
	/**
	 * Shared zero-length array; setGroups turns null or any other empty array into this instance.
	 */
	private static final String[] EMPTY_GROUPS = new String[0];
	private String name;
	private String nickname;
	private boolean dirty;
	private String fallbackName;
	private Jid jid;
	private String statusMessage;
	private String[] groups;
	/**
	 * Bit flags as built by setSubscription: 1 is "from", 4 is "to", 8 is blocked.
	 */
	private byte subscriptionType;
	private boolean pendingDelete;
	private boolean subscriptionPending;
	/**
	 * Long.MIN_VALUE means never seen; the constructor and the old-format reader both use it.
	 */
	private long lastSeen;
	private String note;

	/**
	 * Leaves the other fields null; clone fills each of them afterwards.
	 */
	public Contact() {
		note = "";
	}


	public Contact(Jid jid, String name) {
		this();

		if (jid == null) throw new NullPointerException("Contact::ctor - jid");

		if (name == null) name = "";

		this.jid = jid;
		this.name = name;
		nickname = "";
		// New contacts start dirty, so they count as changed before any setter runs.
		dirty = true;
		fallbackName = "";
		groups = EMPTY_GROUPS;
		statusMessage = "";
		subscriptionType = 0;
		lastSeen = -9223372036854775808L;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void clearDirty() {
		dirty = false;
	}

	public String getName() {
		return name;
	}


	public void setName(String name) {
		if (name == null) name = "";

		// Clearing a non-empty name stores the JID node instead of an empty string, e.g. "Ann"
		// then setName("") gives the node.
		if ((name.length() == 0) && (this.name.length() != 0)) {
			this.name = jid.getNode();
			dirty = true;
		} else if (!this.name.equals(name)) {
			this.name = name;
			dirty = true;
		}
	}

	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		if (nickname == null) nickname = "";
		else {
			// Lower-cases with the default locale, so setting "Bob" over "bob" is a no-op and does
			// not mark the contact dirty.
			nickname = nickname.toLowerCase();
		}

		if (!this.nickname.equals(nickname)) {
			this.nickname = nickname;
			dirty = true;
		}
	}

	public Jid getJid() {
		return jid;
	}


	public String getStatusMessage() {
		return statusMessage;
	}


	public void setStatusMessage(String statusMessage) {
		if (statusMessage == null) statusMessage = "";

		// An empty status never replaces a non-empty one, and an unchanged value leaves dirty as
		// it is.
		if (((statusMessage.length() == 0) && (this.statusMessage.length() != 0)) || (this.statusMessage.equals(statusMessage))) {
			return;
		}
		this.statusMessage = statusMessage;
		dirty = true;
	}

	public void setGroups(List vector) {
		if ((vector == null) || (vector.size() == 0)) setGroups(EMPTY_GROUPS);
		else {
			String[] groups = new String[vector.size()];
			// The list must hold only Strings; any other element makes toArray throw
			// ArrayStoreException.
			vector.toArray(groups);
			setGroups(groups);
		}
	}


	public void setGroups(String[] groups) {
		if ((groups == null) || ((groups.length == 0) && (groups != EMPTY_GROUPS)))
			groups = EMPTY_GROUPS;
		// Null entries are rejected before assignment, so the stored array never holds null.
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] == null)
				throw new NullPointerException("Contact::setGroups - groups[" + i + "]");
		}
		if (!sameGroups(this.groups, groups)) {
			// Keeps the caller's array itself, not a copy.
			this.groups = groups;
			dirty = true;
		}
	}

	public void setSubscription(boolean subscriptionFrom, boolean subscriptionTo, boolean block) {
		// "to" takes precedence over "from", so both true give 4, not 5; block adds 8, e.g. from
		// plus block gives 9 and to plus block gives 12.
		int type = 0;
		if (subscriptionTo) type = 4;
		else if (subscriptionFrom) type = 1;

		if (block) type |= 8;
		if ((byte) type != subscriptionType) {
			subscriptionType = (byte) type;
			dirty = true;
		}
	}

	public byte getSubscriptionType() {
		return subscriptionType;
	}

	/**
	 * Order-insensitive check: the arrays must have equal length and each element of a must occur
	 * somewhere in b, so ["x","x"] against ["x","y"] counts as the same.
	 */
	private boolean sameGroups(String[] a, String[] b) {
		boolean result = false;

		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				int j = 0;

				while ((j < b.length) && (!a[i].equals(b[j]))) j++;

				if (j == b.length) {
					return result;
				}

			}

			result = true;
		}

		return result;
	}

	public String[] getGroups() {
		return groups;
	}


	public String getDisplayName() {
		// Order of preference: a name that is neither empty nor equal to the node, then the status
		// message, then the node, then fallbackName, then the domain.
		return (name.length() > 0) && (!name.equals(jid.getNode())) ? name : statusMessage.length() > 0 ? statusMessage : jid.hasNode() ? jid.getNode() : fallbackName.length() > 0 ? fallbackName : jid.getDomain();
	}


	@Override
	public boolean equals(Object o) {
		boolean b = o instanceof Contact;

		if (b) {
			b = jid.equals(((Contact) o).jid);
		}
		return b;
	}

	@Override
	public int hashCode() {
		return jid == null ? 0 : jid.hashCode();
	}

	@Override
	public Object clone() {
		Contact contact = new Contact();
		contact.name = name;
		contact.nickname = nickname;
		contact.dirty = dirty;
		contact.fallbackName = fallbackName;
		contact.groups = new String[groups.length];
		System.arraycopy(groups, 0, contact.groups, 0, groups.length);
		// The clone gets a Jid rebuilt from its string form rather than sharing this instance.
		contact.jid = new Jid(jid.toString());
		contact.statusMessage = statusMessage;
		contact.subscriptionType = subscriptionType;
		contact.pendingDelete = pendingDelete;
		contact.subscriptionPending = subscriptionPending;
		contact.lastSeen = lastSeen;
		contact.note = note;
		return contact;
	}

	@Override
	protected void readFields(DataInputStream in, short version) throws IOException {
		// Reads fields in the same order writeFields writes them after its super call.
		jid = new Jid(in.readUTF());
		name = in.readUTF();
		nickname = in.readUTF();
		fallbackName = in.readUTF();
		statusMessage = in.readUTF();
		subscriptionType = in.readByte();
		// The count is read as a signed byte, so only 0 to 127 groups read back; a count of 200 is
		// read as -56.
		groups = new String[in.readByte()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = in.readUTF();
		}
		if (version >= 5026) {
			pendingDelete = in.readBoolean();
			subscriptionPending = in.readBoolean();
			if (version >= 5507) {
				if (version < 5516) {
					// older records stored the time since last seen in seconds
					int lastSeen32 = in.readInt();
					// Integer.MAX_VALUE stands for never seen; any other value is seconds ago
					// turned into absolute milliseconds from the current clock, e.g. 60 gives now
					// minus 60000.
					if (lastSeen32 == 2147483647) lastSeen = -9223372036854775808L;
					else {
						lastSeen = (System.currentTimeMillis() - (lastSeen32 * 1000L));
					}
				} else {
					lastSeen = in.readLong();
				}
				// Records without a stored note take the JID node as the note.
				if (version < 5523) note = jid.getNode();
				else note = in.readUTF();
			}
		}
	}

	@Override
	public void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		// Writes only the bare JID, so a resource part is not kept across a reload.
		out.writeUTF(jid.getBareJid());
		out.writeUTF(name);
		out.writeUTF(nickname);
		out.writeUTF(fallbackName);
		out.writeUTF(statusMessage);
		out.writeByte(subscriptionType);
		// writeByte keeps only the low 8 bits of the group count.
		out.writeByte(groups.length);

		for (int i = 0; i < groups.length; i++) {
			out.writeUTF(groups[i]);
		}
		out.writeBoolean(pendingDelete);
		out.writeBoolean(subscriptionPending);
		out.writeLong(lastSeen);
		out.writeUTF(note);
	}

	public void setPendingRequest(boolean pending) {
		if (subscriptionPending != pending) {
			subscriptionPending = pending;
			dirty = true;
		}
	}

	public boolean isPendingRequest() {
		return subscriptionPending;
	}

	public void setPendingDelete(boolean pendingDelete) {
		if (this.pendingDelete != pendingDelete) {
			this.pendingDelete = pendingDelete;
			dirty = true;
		}
	}

	public boolean isPendingDelete() {
		return pendingDelete;
	}

	public boolean isBot() {
		return (jid.getNode().equals("weatherbot")) || (jid.getNode().equals("translatebot")) || (jid.getNode().equals("cuacabot")) || (jid.getNode().equals("terjemahanbot")) || (jid.getBareJid().equals(AppConfig.statusMessage));
	}

	public void setLastSeen(long lastSeen) {
		if (lastSeen != this.lastSeen) {
			this.lastSeen = lastSeen;
			dirty = true;
		}
	}

	public void setNote(String note) {
		if (note == null) note = "";
		if (!this.note.equals(note)) {
			this.note = note;
			dirty = true;
		}
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public boolean isIncoming() {
		// && binds tighter than ||, so type 4 returns true outright, while types 1 and 5 also need
		// isHidden to be false.
		return (subscriptionType == 4) || ((subscriptionType == 1) || (subscriptionType == 5)) && (!isHidden());
	}

	private boolean isHidden() {
		// 12 is the "to" flag plus the blocked flag (4 | 8).
		return subscriptionType == 12;
	}

	public boolean isOutgoing() {
		return ((subscriptionType == 8) || (subscriptionType == 2) || (subscriptionType == 10)) && (!isHidden());
	}

	/**
	 * Whether the contact's presence is subscribed to (a "to" subscription).
	 */
	public boolean isSubscribed() {
		// True for any value with the 4 bit set, such as 4, 5 or 12.
		return (subscriptionType & 4) != 0;
	}

	public boolean isBlocked() {
		return subscriptionType == 12;
	}
}
