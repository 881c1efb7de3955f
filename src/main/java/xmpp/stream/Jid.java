package xmpp.stream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.ApplicationControl;
import unnamed.Persistable;
import unnamed.ServiceLocator;
import util.StringUtils;

/**
 * Class to hold a JID. This class doesn't accept empty JID. If empty JID is
 * needed, you need to use nullJid() method.
 */
public class Jid implements Persistable {

	private String jid;

	/**
	 * The constructor caps length at 3071, so every index fits in a short.
	 */
	private short atIndex; // index of the '@' symbol
	private short domainIndex; // index where the domain part starts

	// index of the '/' that starts the resource part, or the length of the
	// stored jid if there is no '/'
	private short slashIndex;

	private short resourceIndex; // will be -1 if there's no resource part

	public static String extractNode(String fullJid) {
		if (fullJid == null) {
			return null;
		} else {
			// The split is at the last '@'. A missing or leading '@' yields "".
			int at = fullJid.lastIndexOf('@');
			if (at <= 0) {
				return "";
			} else {
				return fullJid.substring(0, at);
			}
		}
	}

	public static String extractDomain(String fullJid) {
		if (fullJid == null) {
			return null;
		} else {
			int at = fullJid.lastIndexOf('@');
			if (at + 1 > fullJid.length()) {
				return "";
			} else {
				// A '/' only ends the domain when it comes after the '@'. For example "a@b/c"
				// gives "b", "b/c" gives "b" and "a/x@b" gives "b".
				int slash = fullJid.indexOf("/");
				if (slash > 0 && slash > at) {
					return fullJid.substring(at + 1, slash);
				} else {
					return fullJid.substring(at + 1);
				}
			}
		}
	}

	public Jid() {
	}

	/**
	 * Creates a Jid from a String representation.
	 * 
	 * @param jid
	 *            must be a string in the form "id@domain/resource"
	 */
	public Jid(String jid) {
		if (StringUtils.isEmpty(jid)) {
			throw new IllegalArgumentException("Empty Jid");
		} else if (jid.length() > 3071) {
			throw new IllegalArgumentException(
					"JID exceeds maximum length of 3071 characters");
		}
		this.jid = normalize(jid);
		parse();
	}

	// -------------------------------------------------------------------------
	// PRIVATE method used for parsing jid parts
	//

	private String normalize(String input) {
		String normalized;
		int slash = input.indexOf('/');
		if (slash > -1) {
			normalized = input.substring(0, slash).toLowerCase()
					+ input.substring(slash);
		} else {
			normalized = input.toLowerCase();
		}
		return normalized;
	}

	private void parse() {
		// reset all indices
		atIndex = -1;
		domainIndex = -1;
		slashIndex = 0;
		resourceIndex = -1;

		// fill the details of the indices
		atIndex = (short) jid.indexOf('@');
		int firstSlash = jid.indexOf('/');
		if (firstSlash > -1 && atIndex > firstSlash) {
			atIndex = -1; // the '@' belongs to the resource part
		}
		if (atIndex > -1) {
			domainIndex = (short) (atIndex + 1);
			// make sure there are characters after '@'
			if (domainIndex >= jid.length()) {
				throw new IllegalArgumentException(
						"JID::ctor - jid does not have required domain part");
			}
		} else { // no node part
			domainIndex = 0;
		}

		// find where the resource part starts
		slashIndex = (short) jid.indexOf('/', domainIndex);
		if (slashIndex > -1) {
			// make sure there's something after '/'
			if (slashIndex + 1 < jid.length()) {
				resourceIndex = (short) (slashIndex + 1);
			}
		} else { // no resource part
			slashIndex = (short) jid.length();
		}
	}

	/**
	 * Create a jid out of its parts.
	 * 
	 * @param id
	 *            id (optional if not provided, pass null)
	 * @param domain
	 *            domain (REQUIRED!)
	 * @param resource
	 *            resource (optional if not provided, pass null)
	 */
	public Jid(String id, String domain, String resource) {
		if (StringUtils.isEmpty(domain)) {
			throw new IllegalArgumentException(
					"Required domain identifier is not given");
		}

		StringBuilder buf = new StringBuilder();
		// Node and domain are lowercased here like in normalize, and the resource keeps its case.
		// This path has no length cap.
		if (!StringUtils.isEmpty(id)) {
			buf.append(id.toLowerCase());
			buf.append('@');
		}
		buf.append(domain.toLowerCase());
		if (!StringUtils.isEmpty(resource)) {
			buf.append('/');
			buf.append(resource);
		}
		this.jid = buf.toString();
		parse();
	}

	/**
	 * @return an empty Jid
	 */
	public static Jid nullJid() {
		// This is a sentinel value. isEmpty compares against it, and toString prints "" for it.
		return new Jid("nulljid@empty.null.illegal.jid.domain");
	}

	/**
	 * @return true if this Jid is empty, else false
	 */
	public boolean isEmpty() {
		return equals(nullJid());
	}

	/**
	 * @return the id part of this JID
	 */
	public String getNode() {
		// A leading '@' gives atIndex 0, so the result is "" even though hasNode reports true.
		return atIndex < 1 ? "" : jid.substring(0, atIndex);
	}

	/**
	 * @return true if there's an Id or false if there's not
	 */
	public boolean hasNode() {
		return atIndex >= 0 ? true : false;
	}

	/**
	 * @return the domain part of this JID
	 */
	public String getDomain() {
		return jid.substring(domainIndex, slashIndex);
	}

	/**
	 * @return the resource part of this JID
	 */
	public String getResource() {
		return resourceIndex >= 0 ? jid.substring(resourceIndex) : "";
	}

	/**
	 * There is a difference between a JID and a bare JID. A bare JID is a JID
	 * without a resource, matching the "id@host" pattern. Such JIDs exist
	 * because client resources can come and go dynamically and cannot uniquely
	 * identify a specific user.
	 * 
	 * @return the bare representation of this JID
	 */
	public String getBareJid() {
		return resourceIndex == -1 ? jid : jid.substring(0, slashIndex);
	}

	/**
	 * @return the whole jid, or the node part cut to 8 characters when screen
	 *         lock is supported
	 */
	public String getShortName() {
		try {
			ApplicationControl control = (ApplicationControl) ServiceLocator
					.create(ApplicationControl.class);
			if (!control.isSupportScreenLock()) {
				return jid;
			}
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) {
		}

		// When screen lock is supported, the node is cut to 8 characters. For example "abcdefghij"
		// becomes "abcdefgh", and nodes of 8 or fewer are unchanged.
		String node = getNode();
		if (!StringUtils.isEmpty(node) && node.length() >= 9) {
			node = getNode().substring(0, 8);
		}
		return node;
	}

	@Override
	public boolean equals(Object other) {
		// The comparison is on the normalized string, so node and domain match regardless of case
		// while the resource is case-sensitive.
		return (other instanceof Jid) && (jid.equals(((Jid) other).jid));
	}

	/**
	 * @return the hashcode of the lowercased jid string
	 */
	@Override
	public int hashCode() {
		return jid.hashCode();
	}

	/**
	 * @return a String representation
	 */
	@Override
	public String toString() {
		return (isEmpty() ? "" : jid);
	}

	// -------------------------------------------------------------------------
	// Persistable interface
	//

	@Override
	public void writeFields(DataOutputStream dos) throws IOException {
		dos.writeUTF(jid);
	}

	@Override
	public void readFields(DataInputStream dis) throws IOException {
		// Input is normalized and parsed again so the cached indices match the restored string.
		jid = normalize(dis.readUTF());
		parse();
	}

	/**
	 * @return true if the bare JID belongs to a weather bot account
	 */
	public boolean isWeatherBot() {
		String jidLower = getBareJid();
		// This is a substring test on the lowercased bare JID, so it matches in the domain as well
		// as the node.
		return jidLower.contains("weatherbot")
				|| jidLower.contains("cuacabot");
	}

	/**
	 * @return true if the bare JID belongs to a translate bot account
	 */
	public boolean isTranslateBot() {
		String jidLower = getBareJid();
		return jidLower.contains("translatebot")
				|| jidLower.contains("terjemahanbot");
	}
}
