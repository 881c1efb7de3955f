/*
 * A chat message value with string and JID addressing, receipt ids, chat state and a validity
 * window from startTime to expireTime. Messages are made through MessageBuilder, whose setters
 * skip null so defaults stay non-null, or through the copy constructor. readFields and writeFields
 * persist only the sender, offline flag, timestamp, id, priority, encrypted flag, recipient and
 * time window. Both blank the addresses of expired messages. Timestamps come from now(), which
 * uses a TimeSource from ServiceLocator when one can be created and the system clock otherwise.
 */
package unnamed;

import clock.TimeSource;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import net.jalvovia.HttpUrl;
import util.StringUtils;
import xmpp.stream.Jid;

public class Message extends ObservableBase {
	protected String id;
	protected Jid fromJid;
	protected Jid toJid;
	protected MessageType messageType;
	protected String body;
	protected String subject;
	protected String from;
	protected String to;
	protected String thread;
	protected long startTime;
	protected long expireTime;
	protected String sentReceiptId;
	protected String receivedReceiptId;
	protected String readReceiptId;
	protected ChatState chatState;
	protected String html;
	protected boolean offline;
	protected long timestamp;
	protected boolean encrypted;
	protected short priority;
	protected int sequence;
	protected byte[] payload;
	/**
	 * -1 until the first generateId call; after that it stays in 0 to 65535.
	 */
	private static int idSequence = -1;
	/**
	 * Created lazily by now(); if creation fails it stays null, so each later call tries again.
	 */
	private static TimeSource timeSource;
	protected final String namespace;

	public static long now() {
		if (timeSource == null) {
			try {
				timeSource = (TimeSource) ServiceLocator.create(TimeSource.class);
			} catch (IllegalArgumentException ex) {
				// Any of the three creation failures falls back to the system clock for this call
				// only.
				return System.currentTimeMillis();
			} catch (IllegalAccessException ex) {
				return System.currentTimeMillis();
			} catch (InstantiationException ex) {
				return System.currentTimeMillis();
			}
		}
		return timeSource.currentTimeMillis();
	}

	public Message() {
		id = "";
		namespace = "jabber:client";
		subject = "";
		fromJid = Jid.nullJid();
		toJid = Jid.nullJid();
		messageType = MessageType.CHAT;
		body = "";
		from = "";
		to = "";
		thread = "";
		// -1 means no start time, and then isExpired does not check expireTime.
		startTime = -1L;
		// Long.MAX_VALUE means the message never expires by time.
		expireTime = 9223372036854775807L;
		sentReceiptId = "";
		receivedReceiptId = "";
		readReceiptId = "";
		chatState = ChatState.ACTIVE;
		html = "";
		offline = false;
		// Stamped when the message is constructed; MessageBuilder.setTimestamp can overwrite it.
		timestamp = now();
		encrypted = false;
		priority = 0;
		sequence = -1;
		payload = null;
	}

	/**
	 * Sets every default first, then copies from message; payload gets its own array.
	 */
	public Message(Message message) {
		id = "";
		namespace = "jabber:client";
		subject = "";
		fromJid = Jid.nullJid();
		toJid = Jid.nullJid();
		messageType = MessageType.CHAT;
		body = "";
		from = "";
		to = "";
		thread = "";
		startTime = -1L;
		expireTime = 9223372036854775807L;
		sentReceiptId = "";
		receivedReceiptId = "";
		readReceiptId = "";
		chatState = ChatState.ACTIVE;
		html = "";
		offline = false;
		timestamp = now();
		encrypted = false;
		priority = 0;
		sequence = -1;
		payload = null;

		sequence = message.sequence;
		id = message.id;
		subject = message.subject;

		// A JID is rebuilt from its string only when non-empty; otherwise the null JID default
		// stays.
		if (!message.fromJid.isEmpty()) fromJid = new Jid(message.fromJid.toString());

		if (!message.toJid.isEmpty()) toJid = new Jid(message.toJid.toString());

		messageType = message.messageType;
		body = message.body;
		from = message.from;
		to = message.to;
		thread = message.thread;
		startTime = message.startTime;
		expireTime = message.expireTime;
		sentReceiptId = message.sentReceiptId;
		receivedReceiptId = message.receivedReceiptId;
		readReceiptId = message.readReceiptId;
		chatState = message.chatState;
		html = message.html;
		offline = message.offline;
		timestamp = message.timestamp;
		encrypted = message.encrypted;
		priority = message.priority;

		if (message.payload != null) {
			payload = new byte[message.payload.length];
			System.arraycopy(message.payload, 0, payload, 0, payload.length);
		}
	}

	public boolean isExpired() {
		// Expired when started and past expiry, or when both from and to are empty, e.g. start
		// 1000, expiry 5000, now 6000 gives true; with start -1 only the address test applies.
		return (startTime != -1L && now() > expireTime) || (StringUtils.isEmpty(from) && StringUtils.isEmpty(to));
	}


	public String getFrom() {
		return from;
	}


	public String getTo() {
		return to;
	}


	public boolean isOffline() {
		return offline;
	}


	public long getTimestamp() {
		return timestamp;
	}


	public String getId() {
		return id;
	}


	public short getPriority() {
		return priority;
	}


	public boolean isEncrypted() {
		return encrypted;
	}


	public int getSequence() {
		return sequence;
	}


	public long getStartTime() {
		return startTime;
	}


	public long getExpireTime() {
		return expireTime;
	}


	/**
	 * Returns the literal, which matches what both constructors put in the field.
	 */
	public String getNamespace() {
		return "jabber:client";
	}


	public String getSubject() {
		return subject;
	}


	public String getBody() {
		return body;
	}


	public String getThread() {
		return thread;
	}


	public String getSentReceiptId() {
		return sentReceiptId;
	}


	public String getReceivedReceiptId() {
		return receivedReceiptId;
	}


	public String getReadReceiptId() {
		return readReceiptId;
	}


	public String getHtml() {
		return html;
	}


	public String getSender() {
		return from;
	}


	public Jid getFromJid() {
		return fromJid;
	}


	public Jid getToJid() {
		return toJid;
	}


	public ChatState getChatState() {
		return chatState;
	}


	public MessageType getMessageType() {
		return messageType;
	}


	@Override
	public boolean equals(Object obj) {
		// Identity rests on id alone, so any two messages with the default empty id are equal.
		return ((obj instanceof Message)) && (id.equals(((Message) obj).id));
	}


	@Override
	public int hashCode() {
		return id.hashCode();
	}


	/**
	 * Synchronized so concurrent callers get distinct sequence numbers. Builds
	 * "timestamp-sequence", e.g. timestamp 5000 with sequence 65535 gives "5000-65535", and the
	 * next sequence is 0.
	 */
	private static synchronized String generateId(long timestamp) {
		// The first call seeds the sequence with a random value in 0 to 65535.
		if (idSequence == -1) idSequence = new Random().nextInt() & 0xFFFF;
		StringBuffer id = new StringBuffer();
		id.append(timestamp).append('-').append(idSequence);
		// Increments, then masks to 16 bits, so 65535 wraps to 0.
		idSequence = ++idSequence & 0xFFFF;
		return id.toString();
	}

	@Override
	protected void readFields(DataInputStream in, short version)
			throws IOException {
		from = in.readUTF();
		offline = in.readBoolean();
		// Records below version 300 keep the construction-time timestamp.
		if (version >= 300) timestamp = in.readLong();
		if (version >= 600) {
			id = in.readUTF();
			// An empty stored id is replaced with one generated from the timestamp just read.
			if (StringUtils.isEmpty(id)) id = generateId(timestamp);
			priority = in.readShort();
			encrypted = in.readBoolean();
			if (version < 4012) {
				// Older records carry an extra int; it is read and discarded so the fields after
				// it line up.
				in.readInt();
			}
			if (version >= 5400) {
				to = in.readUTF();
				if (version >= 5401) {
					startTime = in.readLong();
					if (version >= 5410) {
						expireTime = in.readLong();
						// An expired message loses both addresses, which also keeps isExpired true
						// from then on.
						if (isExpired()) {
							from = "";
							to = "";
						}
					}
				}
			}
		}
	}

	@Override
	public void writeFields(DataOutputStream out)
			throws IOException {
		super.writeFields(out);
		// Expired messages are written with empty addresses, so they read back as expired even if
		// their time window would not say so.
		if (isExpired()) {
			out.writeUTF("");
		} else {
			out.writeUTF(from);
		}
		out.writeBoolean(offline);
		// Always writes the newest layout, so every versioned field is present on reload.
		out.writeLong(timestamp);
		out.writeUTF(id);
		out.writeShort(priority);
		out.writeBoolean(encrypted);
		if (isExpired()) {
			out.writeUTF("");
		} else {
			out.writeUTF(to);
		}
		out.writeLong(startTime);
		out.writeLong(expireTime);
	}

	/**
	 * Parses address; on any exception it tries the from field, and returns null if both attempts
	 * fail.
	 */
	protected HttpUrl parseJid(String address) {
		HttpUrl url = null;
		try {
			url = HttpUrl.parse(address);
		} catch (Exception ex) {
			try {
				url = HttpUrl.parse(from);
			} catch (Exception ex2) {
				url = null;
			}
		}
		return url;
	}

	public static class MessageType {
		public static final MessageType NORMAL = new MessageType("normal");
		public static final MessageType CHAT = new MessageType("chat");
		public static final MessageType GROUPCHAT = new MessageType("groupchat");
		public static final MessageType HEADLINE = new MessageType("headline");
		public static final MessageType ERROR = new MessageType("error");
		private String value;

		private MessageType(String value) {
			this.value = value;
		}

		/**
		 * Case-sensitive match on the wire value; null or an unknown string gives null.
		 */
		public static MessageType fromString(String value) {
			MessageType type = null;
			if (value != null) {
				if (value.equals(NORMAL.toString())) type = NORMAL;
				else if (value.equals(CHAT.toString())) type = CHAT;
				else if (value.equals(GROUPCHAT.toString())) type = GROUPCHAT;
				else if (value.equals(HEADLINE.toString())) type = HEADLINE;
				else if (value.equals(ERROR.toString())) type = ERROR;
			}
			return type;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public static class ChatState {
		public static final ChatState ACTIVE = new ChatState("active");
		public static final ChatState COMPOSING = new ChatState("composing");
		public static final ChatState PAUSED = new ChatState("paused");
		public static final ChatState INACTIVE = new ChatState("inactive");
		public static final ChatState GONE = new ChatState("gone");
		private String value;

		private ChatState(String value) {
			this.value = value;
		}

		/**
		 * Case-sensitive match on the wire value; null or an unknown string gives null.
		 */
		public static ChatState fromString(String value) {
			ChatState state = null;
			if (value != null) {
				if (value.equals(ACTIVE.toString())) state = ACTIVE;
				else if (value.equals(COMPOSING.toString())) state = COMPOSING;
				else if (value.equals(INACTIVE.toString())) state = INACTIVE;
				else if (value.equals(PAUSED.toString())) state = PAUSED;
				else if (value.equals(GONE.toString())) state = GONE;
			}
			return state;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public static class MessageBuilder {
		/**
		 * Each builder wraps one Message, and build returns that same instance, so setter calls
		 * after build still change it.
		 */
		private Message message = new Message();

		public MessageBuilder setId(String id) {
			// Null arguments are ignored here and in the other object setters, keeping the
			// constructor's non-null defaults.
			if (id != null) message.id = id;
			return this;
		}

		public MessageBuilder setSubject(String subject) {
			if (subject != null) message.subject = subject;
			return this;
		}

		public MessageBuilder setFromJid(Jid fromJid) {
			if (fromJid != null) message.fromJid = fromJid;
			return this;
		}

		public MessageBuilder setToJid(Jid toJid) {
			if (toJid != null) message.toJid = toJid;
			return this;
		}

		public MessageBuilder setMessageType(MessageType messageType) {
			if (messageType != null) message.messageType = messageType;
			return this;
		}

		public MessageBuilder setBody(String body) {
			if (body != null) message.body = body;
			return this;
		}

		public MessageBuilder setFrom(String from) {
			if (from != null) message.from = from;
			return this;
		}

		public MessageBuilder setTo(String to) {
			if (to != null) message.to = to;
			return this;
		}

		public MessageBuilder setThread(String thread) {
			if (thread != null) message.thread = thread;
			return this;
		}

		public MessageBuilder setStartTime(long startTime) {
			message.startTime = startTime;
			return this;
		}

		public MessageBuilder setExpireTime(long expireTime) {
			message.expireTime = expireTime;
			return this;
		}

		public MessageBuilder setReceivedReceiptId(String receivedReceiptId) {
			if (receivedReceiptId != null) message.receivedReceiptId = receivedReceiptId;
			return this;
		}

		public MessageBuilder setReadReceiptId(String readReceiptId) {
			if (readReceiptId != null) message.readReceiptId = readReceiptId;
			return this;
		}

		public MessageBuilder setChatState(ChatState chatState) {
			if (chatState != null) message.chatState = chatState;
			return this;
		}

		public MessageBuilder setHtml(String html) {
			if (html != null) message.html = html;
			return this;
		}

		public MessageBuilder setOffline(boolean offline) {
			message.offline = offline;
			return this;
		}

		public MessageBuilder setTimestamp(long timestamp) {
			message.timestamp = timestamp;
			return this;
		}

		public MessageBuilder setEncrypted(boolean encrypted) {
			message.encrypted = encrypted;
			return this;
		}

		public MessageBuilder setPriority(short priority) {
			message.priority = priority;
			return this;
		}

		public Message build() {
			return message;
		}
	}
}
