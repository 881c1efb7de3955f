/*
 * Converts XMPP stanzas between XML text and the app's model objects, in both directions. Parsing
 * builds a namespace-aware DOM and dispatches on the root element's local name. An iq goes to a
 * handler chosen by its first child element and that child's namespace. A message becomes a chat
 * item whose kind depends on which attachment element it carries. Encoding builds a fresh DOM per
 * call from a model, optionally encrypting sticker and image fields with AES-EAX when a 16-byte
 * chat tag is supplied, and serializes it without an XML declaration. The class holds no state;
 * shared helpers add attributes and child elements only when their values are non-empty.
 */
package app.xmpp;

import util.Base642;
import otr.CipherResult;
import otr.DataEncryptor;

import app.xmpp.stanza.BlockListIq;
import app.xmpp.stanza.IceCandidate;
import app.xmpp.stanza.Iq;
import app.xmpp.stanza.JingleIq;
import app.xmpp.stanza.JingleSessionError;
import app.xmpp.stanza.Presence;
import app.xmpp.stanza.RosterIq;
import app.xmpp.stanza.RosterItem;
import app.xmpp.stanza.RtpDescription;
import app.xmpp.stanza.TimedIq;
import app.xmpp.stanza.VCardIq;
import app.xmpp.stanza.XmppErrorType;

import xmpp.stream.Jid;
import xmpp.stream.MediaType;

import util.StringUtils;

import unnamed.ChatItem;
import unnamed.ChatKeyStore;
import unnamed.EditableMessage;
import unnamed.FileAttachment;
import unnamed.FileTransferModel;
import unnamed.FileTransferMessage;
import unnamed.FileTransferRecord;
import unnamed.FileTransferView;
import unnamed.ChatMessageModel2;
import unnamed.ImageMessageModel;
import unnamed.Log2;
import unnamed.Message;
import unnamed.MessageDraft;
import unnamed.MessageItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All members are static and every call builds its own DOM, so nothing is carried between calls.
 */
public class StanzaCodec {
	
	/**
	 * The incoming flag is passed into every model built from the stanza; parseMessage also uses
	 * it to pick the offline flag and the priority.
	 */
	public static Object parseIncoming(String xml) {
		return parseStanza(xml, true);
	}
	
	/**
	 * Same as parseIncoming with the incoming flag false, so models are marked as outgoing.
	 */
	public static Object parseOutgoing(String xml) {
		return parseStanza(xml, false);
	}
	
	/**
	 * Returns null when the text cannot be parsed (the failure is only logged) or when the root
	 * element is not iq, message or presence.
	 */
	private static Object parseStanza(String xml, boolean incoming) {
		Object obj = null;
		Document doc = null;
		try {
			// Any of the three checked parser exceptions leaves doc null, which skips the dispatch
			// below.
			doc = parseDocument(xml);
		}
		catch (ParserConfigurationException e) {
			Log2.debug("Failed Creating Document for Incoming Stanza" + e.getMessage());
		} catch (IOException e) {
			Log2.debug("Failed Creating Document for Incoming Stanza" + e.getMessage());
		} catch (SAXException e) {
			Log2.debug("Failed Creating Document for Incoming Stanza" + e.getMessage());
		}
		if (doc != null) {
			Element root = doc.getDocumentElement();
			// Dispatch uses local names, so a prefixed root such as a namespaced message element
			// still matches.
			if (root.getLocalName().equals("iq"))
				obj = parseIq(root, xml, incoming);
			else if(root.getLocalName().equals("message"))
				obj = parseMessage(root, incoming);
			else if(root.getLocalName().equals("presence"))
				obj = parsePresence(root);
		}		
		return obj;
	}
	
	/**
	 * Namespace awareness is needed because the handlers look up extension elements with
	 * getElementsByTagNameNS and compare getNamespaceURI values.
	 */
	public static Document parseDocument(String xml) throws ParserConfigurationException,
	IOException, SAXException {		
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		factory.setNamespaceAware(true);
		try {
			// stanzas never carry a DOCTYPE; refusing one keeps external entities out
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e) {
			// parser does not know the feature
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// String.getBytes() with no argument encodes using the platform default charset before the
		// parser reads the bytes.
		return builder.parse(new ByteArrayInputStream(xml.getBytes()));
	}
	
	/**
	 * Chooses a handler from the first element child of the iq; an unknown query namespace or an
	 * unknown child name returns null.
	 */
	private static Object parseIq(Element root, String xml, boolean incoming) {
		if (root == null) throw new IllegalArgumentException("Can't parse non-IQ");
		
		Object obj = null;
		Element child = null;
		NodeList children = root.getChildNodes();
		// Whitespace text nodes between tags are skipped so only the first real element decides
		// the handler.
		for (int i = 0; i < children.getLength(); ++i) {
			Node child2 = children.item(i);
			if (child2.getNodeType() == Node.ELEMENT_NODE) {
				child = (Element)child2;
				break;
			}
		}
		
		// An iq with no element child, such as an empty result, is read only for its header and
		// any error block.
		if ( child == null ) {
			obj = parseGenericIq(root, incoming);
		}
		else {
			if ( child.getLocalName().equals("query")) {
				// getNamespaceURI throws if the query element has no namespace, so the query must
				// be namespaced for this branch.
				if ( child.getNamespaceURI().equals("jabber:iq:roster") )
					obj = parseRoster(root, incoming);
				else if ( child.getNamespaceURI().equals("jabber:iq:last") )
					obj = parseLastActivity(root, incoming);
				else if ( child.getNamespaceURI().equals("jabber:iq:privacy") )
					obj = parsePrivacy(root, incoming);
				else if ( child.getNamespaceURI().equals("http://jabber.org/protocol/disco#info") )
					obj = parseDiscoInfo(root, incoming);
			}
			else if (child.getLocalName().equals("jingle"))
				obj = parseJingle(root, incoming);
			else if (child.getLocalName().equals("vCard")) {
				// A vCard element in any other namespace leaves the result null.
				if( child.getNamespaceURI().equals("vcard-temp")) {
					obj = parseVCard(root, xml, incoming);
				}
			}
		}
		
		return obj;	
	}
	
	/**
	 * Reads the jingle action, session id, optional reason, first content block with its payloads
	 * and ICE candidates into a JingleIq.
	 */
	private static JingleIq parseJingle(Element root, boolean incoming) {
		String id = root.getAttribute("id");
		Iq.IqType type = Iq.IqType.fromValue(root
				.getAttribute("type"));
		String to = root.getAttribute("to");
		String from = root.getAttribute("from");

		JingleIq jingle = new JingleIq(new Jid(from), id,
				new Jid(to), type, incoming);

		/* retrieve jingle */
		NodeList nodesAttribute = root
				.getElementsByTagName("jingle");
		Element qElement = null;
		// The jingle element is used only when exactly one is found; zero or several leave
		// qElement null, and the assert catches that only when assertions are enabled.
		if (nodesAttribute != null && nodesAttribute.getLength() == 1) {
			qElement = (Element) nodesAttribute.item(0);
		}
		assert (qElement != null);

		jingle.action = JingleIq.JingleAction
				.fromValue(qElement.getAttribute("action"));
		String initiator = qElement.getAttribute("initiator");
		String responder = qElement.getAttribute("responder");
		if (!StringUtils.isEmpty(initiator)) {
			// Initiator and responder, when present, replace the Jid values set from the iq's from
			// and to attributes.
			jingle.from2 = new Jid(initiator);
		}
		if (!StringUtils.isEmpty(responder)) {
			jingle.to = new Jid(responder);
		}
		jingle.sid = qElement.getAttribute("sid");

		// For a terminate action the reason element is required; its first element child names the
		// reason.
		if (jingle.action == JingleIq.JingleAction.sessionTerminate) {
			Node reason = qElement.getElementsByTagName(
					"reason").item(0);
			Node condition = reason.getFirstChild();
			while (condition.getNodeType() != Node.ELEMENT_NODE) condition = condition.getNextSibling();
			String reasonstr = condition.getNodeName();
			JingleIq.JingleReason tmp = JingleIq.JingleReason.fromValue(reasonstr);
			jingle.reason = tmp;

		}

		// Only the first content element is read; any later content blocks are ignored.
		Element contentNode = (Element) qElement.getElementsByTagName(
				"content").item(0);
		if (contentNode != null) {
			jingle.initiator = contentNode.getAttribute("creator");
			jingle.mode = contentNode.getAttribute("name");

			Element descriptionNode = (Element) contentNode
					.getElementsByTagName("description").item(0);
			if (descriptionNode != null) {

				jingle.media = descriptionNode.getAttribute("media");
				// The stealth element is searched under the content element, not under
				// description, and its crypto text becomes the token.
				Element stealth = (Element) contentNode
						.getElementsByTagName("stealth").item(0);
				if (stealth != null) {
					jingle.token = getTextByTag(stealth, "", "crypto");
				}

				// Each element child of description becomes a payload type; a missing or
				// non-numeric clockrate throws NumberFormatException out of the parse.
				NodeList payloads = descriptionNode.getChildNodes();
				for (int i = 0; i < payloads.getLength(); ++i) {
					Node n = payloads.item(i);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) n;
						JingleIq.PayloadType pt = new JingleIq.PayloadType(
								e.getAttribute("id"), e.getAttribute("name"),
								Integer.parseInt(e
										.getAttribute("clockrate")));
						jingle.addPayload(pt);
					}
				}

			}
			// A content element without a transport child makes the next line fail, so content
			// must carry a transport.
			Element transportNode = (Element) contentNode
					.getElementsByTagName("transport").item(0);
			// The ICE pwd and ufrag are kept in the group and title fields; jingleToXml writes
			// them back from the same two fields.
			jingle.group = transportNode.getAttribute("pwd");
			jingle.title = transportNode.getAttribute("ufrag");
			NodeList candidates = transportNode.getChildNodes();
			// Every element child of transport is treated as a candidate; rel-port defaults to 0
			// when absent, while the other numeric attributes must parse as integers.
			for (int i = 0; i < candidates.getLength(); ++i) {
				Node n = candidates.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					IceCandidate candidate = new IceCandidate(
							Integer.parseInt(e.getAttribute("component")),
							Integer.parseInt(e.getAttribute("foundation")),
							Integer.parseInt(e.getAttribute("generation")),
							IceCandidate.CandidateType.fromValue(e.getAttribute("type")),
							Integer.parseInt(e.getAttribute("id")),
							Integer.parseInt(e.getAttribute("network")),
							e.getAttribute("ip"),
							Integer.parseInt(e.getAttribute("port")),
							e.getAttribute("rel-addr"),
							StringUtils.isEmpty(e
									.getAttribute("rel-port")) ? 0 : Integer
									.parseInt(e.getAttribute("rel-port")),
							Integer.parseInt(e.getAttribute("priority")));
					jingle.addCandidate(candidate);
				}
			}

		}
		return jingle;
	}
	
	/**
	 * Collects the var attribute of each element child of the first query element into an
	 * RtpDescription.
	 */
	private static Object parseDiscoInfo(Element root, boolean incoming) {
		String id = root.getAttribute("id");
		Iq.IqType type = Iq.IqType.fromValue(root.getAttribute("type"));
		String to = root.getAttribute("to");
		String from = root.getAttribute("from");

		// features are listed under the query element
		NodeList nodesAttribute = root.getElementsByTagName("query");
		Element qElement = (Element) nodesAttribute.item(0);

		RtpDescription iq = new RtpDescription(new Jid(from), id, new Jid(to), type,
				incoming);

		NodeList featureNodes = qElement.getChildNodes();
		for (int i = 0; i < featureNodes.getLength(); ++i) {
			Node n = featureNodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) n;
				String ftype = e.getAttribute("var");
				// Children without a var attribute, or with an empty one, are not recorded as
				// features.
				if ( !StringUtils.isEmpty(ftype)) {
					iq.addFeature(ftype);
				}
			}
		}

		return iq;

	}
	
	/**
	 * Builds a plain Iq from the header attributes; for error iqs it also reads the error type and
	 * one entry per element child of the error element.
	 */
	private static Iq parseGenericIq(Element iqElement, boolean incoming) {
		String id = iqElement.getAttribute("id");
		Iq.IqType type = Iq.IqType.fromValue(iqElement.getAttribute("type"));
		String to = iqElement.getAttribute("to");
		String from = iqElement.getAttribute("from");
		Jid toJid = null, fromJid = null;
		// An unparsable to or from attribute leaves that Jid null instead of failing the whole
		// stanza.
		try {
			toJid = new Jid(to);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		try {
			fromJid = new Jid(from);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		Iq iq = new Iq(fromJid, id, toJid, type, incoming);
		
		// error?
		if (type == Iq.IqType.ERROR) {
			 // Only the first error element is used; an error iq without one keeps no query and no
			 // items.
			 Element errorNode = (Element)iqElement.getElementsByTagName("error").item(0);
			 if ( errorNode != null ) {
				 iq.setQuery(XmppErrorType.fromValue(errorNode.getAttribute("type")));
				 List<JingleSessionError> errors = new ArrayList<JingleSessionError>();
				 NodeList children = errorNode.getChildNodes();
				 for (int i = 0; i < children.getLength(); ++i) {
					 Node n = children.item(i);
					 if (n.getNodeType() == Node.ELEMENT_NODE) {
						 Element e = (Element) n;
						 String element = 
								 e.getLocalName();
						 // Each child's local name, such as a condition element, is mapped to an
						 // error value and appended in document order.
						 JingleSessionError action = JingleSessionError.fromValue(element);
						 errors.add(action);
					 }
				 }
				 iq.setItems(errors);
			 }
		}
		return iq;
	}
	
	
	/**
	 * Builds a RosterIq with the query's ver attribute and one item per element child of the
	 * query.
	 */
	private static RosterIq parseRoster(Element iqElement, boolean incoming) {
		String id = iqElement.getAttribute("id");
		Iq.IqType type = Iq.IqType.fromValue(iqElement.getAttribute("type"));
		String to = iqElement.getAttribute("to");
		String from = iqElement.getAttribute("from");
		Jid toJid = null, fromJid = null;
		try {
			toJid = new Jid(to);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		try {
			fromJid = new Jid(from);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}

		// roster items are listed under the query element
		NodeList nodesAttribute = iqElement.getElementsByTagName("query");
		Element qElement = (Element) nodesAttribute.item(0);
		// getAttribute returns an empty string when ver is absent, so a missing version reaches
		// the model as "".
		String version = qElement.getAttribute("ver");
		
		RosterIq iq = new RosterIq(id, type, version, toJid, fromJid, incoming);

		NodeList children = qElement.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) n;
				// A fresh group list per item keeps groups from leaking between items.
				Vector<String> groups = new Vector<String>();
				RosterItem.RosterSubscription action = RosterItem.RosterSubscription.fromValue(e.getAttribute("subscription"));
				RosterItem.SubscriptionAction ask = RosterItem.SubscriptionAction.fromValue(e.getAttribute("ask"));
				String jid = e.getAttribute("jid");
				String name = e.getAttribute("name");

				// Group elements are found at any depth under the item and added in document
				// order.
				NodeList groupNodes = e.getElementsByTagName("group");
				for (int j = 0; j < groupNodes.getLength(); ++j) {
					Node gn = groupNodes.item(j);
					groups.add(gn.getTextContent());
				}
				iq.addItem(jid, name, action, ask, groups);
			}
		}
		return iq;
	}
	
	/**
	 * Converts the seconds value of a last-activity query into an absolute time in milliseconds.
	 */
	private static TimedIq parseLastActivity(Element iqElement, boolean incoming) {
		String id = iqElement.getAttribute("id");
		Iq.IqType type = Iq.IqType.fromValue(iqElement.getAttribute("type"));
		String to = iqElement.getAttribute("to");
		String from = iqElement.getAttribute("from");
		Jid toJid = null, fromJid = null;
		try {
			toJid = new Jid(to);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		try {
			fromJid = new Jid(from);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		
		// Long.MIN_VALUE marks an unknown time and is kept when seconds is missing, unparsable or
		// negative.
		long then = Long.MIN_VALUE;
		
		try {
			// A missing query or attribute gives an empty string, and parseLong on it throws,
			// which the catch below absorbs.
			long seconds = Long.parseLong(getAttributeByTag(iqElement, "jabber:iq:last", "query", "seconds"));
			
			if ( seconds >= 0 ) {			
				// For example seconds 120 with a current time of 1,000,000 ms gives 1,000,000 -
				// 120,000 = 880,000 ms.
				then = (System.currentTimeMillis() - seconds*1000);
			}
		}
		catch ( Exception e ) { /* timestamp stays unset on failure */ }
		
		return new TimedIq(id, type, fromJid, toJid, then, incoming);
	}
	
	/**
	 * Reads the privacy list name and, for set or result iqs, the set of denied Jids into a
	 * BlockListIq.
	 */
	private static BlockListIq parsePrivacy(Element iqElement, boolean incoming) {
		String id = iqElement.getAttribute("id");
		Iq.IqType type = Iq.IqType.fromValue(iqElement.getAttribute("type"));
		String to = iqElement.getAttribute("to");
		String from = iqElement.getAttribute("from");
		Jid toJid = null, fromJid = null;
		try {
			toJid = new Jid(to);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		try {
			fromJid = new Jid(from);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		
		// get query/list
		Element qElement = (Element)iqElement.getElementsByTagNameNS("jabber:iq:privacy", "query").item(0);
		// The query is looked up by namespace; if none exists, qElement is null and this line
		// throws.
		NodeList nodesAttribute = qElement.getElementsByTagName("list");
		Element lElement = null;
		// The list is used only when exactly one list element is present; otherwise the result has
		// no tag and no blocked Jids.
		if ( nodesAttribute != null && nodesAttribute.getLength() == 1 ) {
			lElement = (Element) nodesAttribute.item(0);
		}
		
		BlockListIq iq = new BlockListIq(fromJid, id, toJid, type, incoming);
            	        
        if ( lElement != null ) {
        	iq.setTag(lElement.getAttribute("name"));
        	
        	// Get iqs carry only the list name, so items are read only for set and result.
        	if ( type.equals(Iq.IqType.SET) || type.equals(Iq.IqType.RESULT)){
        		Set<Jid> block = new HashSet<Jid>();
        	
        		nodesAttribute = lElement.getElementsByTagName("item");

        		int nListItems = nodesAttribute.getLength();
        		Element itemNode;
        		for (int i = 0; i < nListItems; ++i) {
        			itemNode = (Element) nodesAttribute.item(i);
        			String action = itemNode.getAttribute("action");
        			String value = itemNode.getAttribute("value");
        			// Only deny items with a non-empty value count; allow items and valueless
        			// items are skipped, and duplicates collapse in the set.
        			if ("deny".equals(action)) {
        				if (!StringUtils.isEmpty(value)) {
        					block.add(new Jid(value));
        				}
        			}

        		}
        		iq.setBlockedJids(block);
        	}
        }
		return iq;
	}
	
	/**
	 * Reads nickname, photo type and base64 data, and telephone number from a vcard-temp vCard;
	 * the raw stanza text is kept only when the vCard has content.
	 */
	private static VCardIq parseVCard(Element iqElement, String xml, boolean incoming) {
		String id = iqElement.getAttribute("id");
		Iq.IqType type = Iq.IqType.fromValue(iqElement.getAttribute("type"));
		String to = iqElement.getAttribute("to");
		String from = iqElement.getAttribute("from");
		Jid toJid = null, fromJid = null;
		try {
			toJid = new Jid(to);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		try {
			fromJid = new Jid(from);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		
		// get vCard
		Element vCardElement = (Element)iqElement.getElementsByTagNameNS("vcard-temp", "vCard").item(0);
		// With no vCard element in that namespace, vCardElement is null and the PHOTO lookup on
		// the next line throws.
		String name = getTextByTag(vCardElement, "", "NICKNAME");
		Element photoElement = (Element)vCardElement.getElementsByTagName("PHOTO").item(0);
		// A vCard without PHOTO passes null here; getTextByTag returns "" for a null element, so
		// type and data come back empty.
		MediaType mediaType = MediaType.fromMimeType(getTextByTag(photoElement, "", "TYPE"));
		// Line breaks inside the base64 data are removed so the string can be decoded as one
		// block.
		String binval = getTextByTag(photoElement, "", "BINVAL").replaceAll("\\n|\\r","");
		
		String number = getTextByTag((Element)iqElement.getElementsByTagName("TEL").item(0), "", "TEXT");
		// Drops the first four characters, the "tel:" prefix that vCardToXml writes; for example
		// "tel:5551234" becomes "5551234".
		if ( !StringUtils.isEmpty(number))
			number = number.substring(4);
        
		VCardIq vCardIq = new VCardIq(fromJid, id, toJid, type, incoming, name, mediaType, binval, number);
		// The flag is true only when the vCard element has no child nodes at all, including
		// whitespace.
		vCardIq.setEnabled(!vCardElement.hasChildNodes());
		vCardIq.setDescription(vCardElement.getAttribute("hash"));
        if ( vCardElement.hasChildNodes()) {
 		    vCardIq.setVcardXml(xml);
	    }
        
		return vCardIq;
	}
	
	/**
	 * Builds a Message from headers and child elements, then wraps it in a chat item chosen by
	 * which attachment element is present.
	 */
	private static ChatItem parseMessage(Element root, boolean incoming) throws IllegalArgumentException {
		
		ChatItem chatItem = null;
		Message.MessageBuilder builder = new Message.MessageBuilder();
		builder.setOffline(incoming);
		// Incoming messages get priority 1 and outgoing ones 32.
		builder.setPriority(incoming ? (short) 1 : (short) 32);
		builder.setId(root.getAttribute("id"));
		// The attribute and element mapping here mirrors addMessageElements: xml:lang goes to the
		// subject field and the subject element to the body field, so an encoded message parses
		// back into the same fields.
		builder.setSubject(root.getAttribute("xml:lang"));
		try {
			String resource = root.getAttribute("to");
			builder.setFromJid(new Jid(resource));
		} catch (IllegalArgumentException iae) {
			// invalid jid is left unset
		}
		try {
			String resource = root.getAttribute("from");
			builder.setToJid(new Jid(resource));
		} catch (IllegalArgumentException iae) {
			// invalid jid is left unset
		}
		builder.setMessageType(Message.MessageType
				.fromString(root.getAttribute("type")));
		builder.setBody(getTextByTag(root, "", "subject"));
		builder.setFrom(getTextByTag(root, "", "body"));
		builder.setTo(getTextByTag(root, "", "body"));
		builder.setThread(getTextByTag(root, "", "thread"));
		
		String timeTillBurn = getAttributeByTag(root, "http://mangga.me/protocol/burn", "burn", "timeTillBurn");
		// A missing timeTillBurn becomes -1, which addMessageElements treats as no burn element; a
		// non-numeric value throws NumberFormatException out of parseMessage.
		builder.setStartTime(timeTillBurn.equals("") ? -1 : Long.parseLong(timeTillBurn)); 
		
		String burnAt = "";
		NodeList burnNodes = root.getElementsByTagNameNS("http://mangga.me/protocol/burn", "burn");
		// Scans burn elements until one has a non-empty burnAt, so a first burn element carrying
		// only timeTillBurn does not hide a later burnAt.
		for (int i = 0; i < burnNodes.getLength() && burnAt.equals(""); ++i) {
			burnAt = ((Element) burnNodes.item(i)).getAttribute("burnAt");
		}
		// Long.MAX_VALUE means no expiry; addMessageElements writes burnAt only for values below
		// it.
		builder.setExpireTime(burnAt.equals("") ? Long.MAX_VALUE : Long.parseLong(burnAt));
		
		String nick = getTextByTag(root, "http://jabber.org/protocol/nick", "nick");
		builder.setHtml(nick);
		
		// The delivery receipt is read from the current receipts namespace first and from the
		// older receipt namespace only when that yields nothing.
		String receipt = getAttributeByTag(root, "urn:xmpp:receipts", "received", "id");
		if ( StringUtils.isEmpty(receipt)) {
			receipt = getAttributeByTag(root, "http://www.xmpp.org/extensions/xep-0184.html#ns", "received", "id");
		}
		
		builder.setReceivedReceiptId(receipt);
		
		// read receipt
		String read = getAttributeByTag(root, "urn:xmpp:readreceipts", "read", "id");
		builder.setReadReceiptId(read);
		
		// The wildcard matches any element in the chat-states namespace; the first one's local
		// name becomes the chat state.
		NodeList nl = root.getElementsByTagNameNS(
				"http://jabber.org/protocol/chatstates", "*");
		Element e = (Element) nl.item(0);
		if (e != null) {
			builder.setChatState(Message.ChatState.fromString(e.getLocalName()));
		}
		
		// The flag is true when a receipt request element is present; addMessageElements writes
		// that request when the flag is set.
		boolean bSuccess = root.getElementsByTagNameNS("urn:xmpp:receipts", "request").getLength() > 0;

		builder.setEncrypted(bSuccess);
		Message message = builder.build();
		FileTransferMessage ftm = new FileTransferMessage(message);
		// Precedence is file, then sticker, then image, and a plain draft when none is found; the
		// file element is matched by tag name in any namespace.
		Element fileElement = (Element) root.getElementsByTagName("file").item(0);
		if (fileElement != null) {
			chatItem = parseFile(ftm, fileElement);
		}
		else {
			Element stickerElement = (Element)root.getElementsByTagNameNS("http://mangga.me/protocol/sticker", "sticker").item(0);
			if ( stickerElement != null) {
				chatItem = parseSticker(ftm, stickerElement);
			}
			else {
				Element imageElement = (Element)root.getElementsByTagNameNS("http://mangga.me/protocol/image", "image").item(0);
				if (imageElement != null) {
					chatItem = parseImage(ftm, imageElement);
				}
				else {
					chatItem = new MessageDraft(ftm);
				}
			}
		}
		
		return chatItem;
	}
	
	/**
	 * Checks the required file attributes and builds a transfer record; each failed check throws
	 * IllegalArgumentException out of parseMessage.
	 */
	private static FileTransferRecord parseFile(FileTransferMessage message, Element element){
		String name = element.getAttribute("name");
		String length = element.getAttribute("length");
		String type = element.getAttribute("type");
		String uri = element.getAttribute("uri");
		if(StringUtils.isEmpty(name)){
			throw new IllegalArgumentException("XMLParserUtil::constructFileTransferModel - File Name is required");
		}
		if(StringUtils.isEmpty(length)){
			throw new IllegalArgumentException("XMLParserUtil::constructFileTransferModel - Length is required");
		}
		if(StringUtils.isEmpty(type)){
			throw new IllegalArgumentException("XMLParserUtil::constructFileTransferModel - Mime Type is required");
		}
		// The uri may be empty only when the message's getFrom value is non-empty.
		if(StringUtils.isEmpty(uri) && StringUtils.isEmpty(message.getFrom())){
			throw new IllegalArgumentException("XMLParserUtil::constructFileTransferModel - URI is required");
		}
		return new FileTransferRecord(5, name, length, type, uri, false, message);
	}

	/**
	 * A sticker needs a uri unless the message's getFrom value is non-empty; the uri is passed
	 * through unchanged and decryptFields handles any encrypted form.
	 */
	private static EditableMessage parseSticker(FileTransferMessage message, Element element){
		String uri = element.getAttribute("uri");
		if(StringUtils.isEmpty(uri) && StringUtils.isEmpty(message.getFrom())){
			Log2.debug("XMLParserUtil:;constructStickerModel - sticker uri is missing");
			throw new IllegalArgumentException("XMLParserUtil:;constructStickerModel - sticker uri is missing");
		}
		return new EditableMessage(uri, message);
	}
	
	private static ImageMessageModel parseImage(FileTransferMessage message, Element element){
		// The element text is the base64 image payload, possibly still encrypted, and is decoded
		// to raw bytes here.
		String node = element.getTextContent();
		byte[] decodedBytes = Base642.decode(node);
		return new ImageMessageModel(message, decodedBytes, 0, 0);
	}
	
	/**
	 * Reads presence headers, status, show, priority, nickname and avatar photo hash into a
	 * Presence.
	 */
	private static Presence parsePresence(Element root) {
		String id = root.getAttribute("id");
		Presence.PresenceType presenceType = Presence.PresenceType.fromValue(root.getAttribute("type"));
		String to = root.getAttribute("to");
		String from = root.getAttribute("from");
		Jid toJid = null, fromJid = null;
		try {
			toJid = new Jid(to);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		try {
			fromJid = new Jid(from);
		}
		catch (IllegalArgumentException ex) {
			// jid is invalid so treat as null
		}
		String status = getTextByTag(root, "", "status");
		Presence.Show show = Presence.Show.fromValue(getTextByTag(root, "", "show"));
		// Priority stays 0 when the element is missing or not a number, because getTextByTag
		// returns "" and parseInt then throws.
		int priority = 0;
		try {
			priority = Integer.parseInt(getTextByTag(root, "", "priority"));
		}
		catch(NumberFormatException nfe) {}
		catch(IllegalArgumentException iae) {}
		
		String nick = getTextByTag(root, "http://jabber.org/protocol/nick", "nick");
		// The update element is looked up only in the vcard-temp:x:update namespace, and its photo
		// child supplies the hash.
		Element xElement = (Element)root.getElementsByTagNameNS("vcard-temp:x:update", "x").item(0);
		String photoHash = "";
		Node node = null;
		if (xElement != null) {
			
			if (xElement.getNamespaceURI().equals("jabber:x:avatar")) {
				node = xElement.getElementsByTagName("hash").item(0);
			} else if (xElement.getNamespaceURI().equals("vcard-temp:x:update")) {
				node = xElement.getElementsByTagName("photo").item(0);
			}
			if (node != null)
				photoHash = node.getTextContent();
		}
		
		
		Presence pres = new Presence(id, presenceType, toJid, fromJid, status, show, priority, nick, photoHash);
		
		// Available is true when there is no update element or when it has no child nodes.
		if ( xElement != null ) {
			pres.setAvailable(!xElement.hasChildNodes());
		}
		else {
			pres.setAvailable(true);
		}
		return pres;
	}
	
	/**
	 * Encodes with no chat tag and no key store, so no field is encrypted and the checked
	 * exception cannot arise from encryption.
	 */
	public static String encodeMessage(ChatItem chatItem) {
		String xmlMsg = null;
		try {
			xmlMsg = encodeMessage(chatItem, null, null);
		}
		catch (GeneralSecurityException gse) { /* not thrown */}
		return xmlMsg;
	}
	
	/**
	 * Writes the message element first and then at most one attachment element; a chatTag of
	 * exactly 16 bytes turns on AES-EAX encryption of sticker and image fields.
	 */
	public static String encodeMessage(ChatItem chatItem, byte[]chatTag, ChatKeyStore keyStore) throws GeneralSecurityException {
		
		Document doc = newDocument();
		// This must come first because the attachment helpers append to doc.getFirstChild(), which
		// is the message element created here.
		addMessageElements(doc, chatItem.getEntry());
		// The instanceof checks run in this order, so an item matching several types gets only the
		// first matching attachment.
		if(chatItem instanceof FileTransferModel){
			FileTransferModel ftm = (FileTransferModel)chatItem;
			addFileElement(doc, ftm);
		}
		else if (chatItem instanceof MessageItem) {
			MessageItem mi = (MessageItem) chatItem;
			addStickerElement(doc, mi, chatTag);
		}
		else if (chatItem instanceof ChatMessageModel2) {
			ChatMessageModel2 cmm = (ChatMessageModel2)chatItem;
			addImageElement(doc, cmm, chatTag, keyStore);
		}

		return documentToString(doc);
	}
	
	/**
	 * Adds nothing when there is no transfer info; otherwise writes name, length, uri and type,
	 * skipping empty values.
	 */
	private static void addFileElement(Document doc, FileTransferModel ftm){
		if(ftm.getTransferInfo() != null){
			FileAttachment fileInfo = ftm.getTransferInfo();
			Element fileEl = doc.createElementNS("http://mangga.me/protocol/file", "file");
			setAttributeIfPresent(fileEl, "name", fileInfo.fileName);
			// String.valueOf never yields an empty string, so length is written whenever transfer
			// info exists.
			setAttributeIfPresent(fileEl, "length", String.valueOf(fileInfo.fileSize));
			setAttributeIfPresent(fileEl, "uri", ftm.getFileName());
			setAttributeIfPresent(fileEl, "type", fileInfo.mimeType);
			doc.getFirstChild().appendChild(fileEl);
		}
	}
	
	/**
	 * Adds a sticker element only when the item has a sticker uri; the uri is encrypted first when
	 * a 16-byte tag is given.
	 */
	private static void addStickerElement(Document doc, MessageItem mi, byte[] chatTag) throws GeneralSecurityException{
		if(!StringUtils.isEmpty(mi.getStickerUri())){
			Element stickerEl = doc.createElementNS("http://mangga.me/protocol/sticker", "sticker");
			setAttributeIfPresent(stickerEl, "uri", encryptField(mi.getStickerUri(), chatTag));
			doc.getFirstChild().appendChild(stickerEl);
		}
	}
	
	/**
	 * Adds an image element whose text is base64 image bytes, encrypted with AES-EAX when the chat
	 * tag is 16 bytes long.
	 */
	private static void addImageElement(Document doc, ChatMessageModel2 cmm, byte[] chatTag, ChatKeyStore keyStore) throws GeneralSecurityException {
		Element imageEl = doc.createElementNS("http://mangga.me/protocol/image", "image");
		Message message = cmm.getEntry();
        byte[] data = null;
        // A key store value saved under the sender Jid and message id takes precedence over the
        // model's own bytes; null falls back to getData.
        if ( keyStore != null ) {
        	data = keyStore.loadKey(message.getFromJid(), message.getId());
        }
        if ( data == null )
        	data = cmm.getData();
		// Any other tag length, or a null tag, sends the bytes unencrypted.
		if(chatTag != null && chatTag.length == 16){
			SecretKeySpec macKeySpec = new SecretKeySpec(chatTag, "AES");
			DataEncryptor key = new DataEncryptor(macKeySpec);
			CipherResult dataResult = key.encryptEax(data);
			data = dataResult.getBytes();
		}
		// The type attribute is always JPEG, and it is encrypted with the same tag as the data.
		imageEl.setAttribute("type", encryptField(MediaType.JPEG.toString(), chatTag));
		imageEl.setTextContent(Base642.encode(data));
		doc.getFirstChild().appendChild(imageEl);
	}
	
	/**
	 * With a 16-byte tag the string's default-charset bytes are AES-EAX encrypted and base64
	 * encoded; otherwise the input is returned unchanged.
	 */
	private static String encryptField(String input, byte[] chatTag) throws GeneralSecurityException{
		String result = input;
		if(chatTag != null && chatTag.length == 16){
			SecretKeySpec macKeySpec = new SecretKeySpec(chatTag, "AES");
			DataEncryptor key = new DataEncryptor(macKeySpec);
			CipherResult inputResult = key.encryptEax(input.getBytes());
			result = Base642.encode(inputResult.getBytes());
		}
		return result;
	}
	
	/**
	 * Builds the message element and its standard children; the first matching receipt branch
	 * below is the only receipt element written.
	 */
	private static void addMessageElements(Document doc, Message message) {
		Element el = doc.createElementNS(message.getNamespace(), "message");
		setAttributeIfPresent(el, "id", message.getId());
		setAttributeIfPresent(el, "xml:lang", message.getSubject());
		setAttributeIfPresent(el, "to", message.getFromJid().toString());
		// The from attribute is a fixed literal rather than a value taken from the message, and
		// the other encoders in this class write the same literal.
		setAttributeIfPresent(el, "from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");
		setAttributeIfPresent(el, "type", message.getMessageType().toString());
		doc.appendChild(el);
		
		appendTextElement(doc, el, "", "subject", message.getBody());
		appendTextElement(doc, el, "", "body", message.getSender());
		appendTextElement(doc, el, "", "thread", message.getThread());
		
		Long startTime = message.getStartTime();
		// A start time of -1 gives an empty value, and appendElement then omits the burn element
		// entirely.
		appendElement(doc, el, "http://mangga.me/protocol/burn", "burn", "timeTillBurn", (startTime != -1 ? String.valueOf(startTime) : ""), false);
		
		
		// Receipt elements are exclusive: an encrypted message gets a receipt request, otherwise
		// the first non-empty of sent, received and read receipt ids is written.
		if ( message.isEncrypted()) {
			el.appendChild(doc.createElementNS("urn:xmpp:receipts", "request"));
		}
		else if ( !StringUtils.isEmpty(message.getSentReceiptId()) ) {
			appendElement(doc, el, "urn:xmpp:sentreceipts", "sent", "id", message.getSentReceiptId(), false);
		}
		else if ( !StringUtils.isEmpty(message.getReceivedReceiptId()) ) {
			appendElement(doc, el, "urn:xmpp:receipts", "received", "id", message.getReceivedReceiptId(), false);
		}
		else if ( !StringUtils.isEmpty(message.getReadReceiptId()) ) {
			appendElement(doc, el, "urn:xmpp:readreceipts", "read", "id", message.getReadReceiptId(), false);
			// The burnAt element is written only alongside a read receipt, and only when the
			// expiry is below Long.MAX_VALUE.
			Long expireTime = message.getExpireTime();
			appendElement(doc, el, "http://mangga.me/protocol/burn", "burn", "burnAt", (expireTime < Long.MAX_VALUE ? String.valueOf(expireTime) : ""), false);
		}
		
		// Chat messages without received or read receipts carry a chat-state element: the
		// message's own state when getTo is empty, otherwise active.
		if ( message.getMessageType() == Message.MessageType.CHAT ) {
			if (StringUtils.isEmpty(message.getReceivedReceiptId()) && StringUtils.isEmpty(message.getReadReceiptId())) {
				el.appendChild((StringUtils.isEmpty(message.getTo())) ? 
						doc.createElementNS("http://jabber.org/protocol/chatstates", message.getChatState().toString()) :
							doc.createElementNS("http://jabber.org/protocol/chatstates", Message.ChatState.ACTIVE.toString()));
			}
		}
		else if ( message.getMessageType() == Message.MessageType.NORMAL 
				&& !StringUtils.isEmpty(message.getHtml())) {
			Element nick = doc.createElementNS("http://jabber.org/protocol/nick", "nick");
				nick.setTextContent(message.getHtml());
			el.appendChild(nick);
		}
	}
	
	/**
	 * Builds a presence element with show, status, priority, the avatar update element and
	 * nickname, each omitted when empty.
	 */
	public static String presenceToXml(Presence presence) {
		Document doc = newDocument();
		Element el = doc.createElementNS(presence.getNamespace(), "presence");
		setAttributeIfPresent(el, "id", presence.getPacketId());
		setAttributeIfPresent(el, "to", presence.getFrom().toString());
		// The from literal is written only when getTo is not the null Jid; otherwise an empty
		// value makes setAttributeIfPresent skip it.
		setAttributeIfPresent(el, "from", presence.getTo().equals(Jid.nullJid()) ? "" : "4f31162e3bcb29c5cc5841bbc4ecc4f4");
		setAttributeIfPresent(el, "type", presence.getPresenceType().toString());
		doc.appendChild(el);

		appendTextElement(doc, el, "", "show", presence.getShow().toString());
		appendTextElement(doc, el, "", "status", presence.getStatus());
		// Integer.MIN_VALUE marks an unset priority and omits the element.
		appendTextElement(doc, el, "", "priority", presence.getPriority() != Integer.MIN_VALUE ? String.valueOf(presence.getPriority()) : "");
		// The update element is written with a photo child when the value is non-empty, and as an
		// empty element when it is empty but the presence is available.
		appendSubElement(doc, el, "vcard-temp:x:update", "x", "photo", presence.getNickname(), presence.isAvailable()); 
		appendTextElement(doc, el, "http://jabber.org/protocol/nick", "nick", presence.getLanguage());
		return documentToString(doc);
	}
	
	/**
	 * Builds a vCard iq with nickname, an optional photo and an optional telephone number.
	 */
	public static String vCardToXml(VCardIq vcard) {
		Document doc = newDocument();
		Element el = doc.createElementNS("jabber:client","iq");
		doc.appendChild(el);
		
		setAttributeIfPresent(el, "id", vcard.getPacketId());
		setAttributeIfPresent(el, "type", vcard.getType().toString());
		setAttributeIfPresent(el, "to", vcard.getTo().toString());
		setAttributeIfPresent(el, "from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");
		
		// insertIfEmpty true makes the vCard element appear even with no attribute, so an empty
		// vCard is still sent.
		Element vElem = appendElement(doc, el, "vcard-temp", "vCard", "", "", true);
		
		appendTextElement(doc, vElem, "", "NICKNAME", vcard.getName());
		
		MediaType nS = vcard.getNamespace();
		String body = StringUtils.nullToEmpty(vcard.getBody());
		// PHOTO is written only for JPEG or PNG with non-empty base64 data.
		if (((nS.equals(MediaType.JPEG)) || (nS.equals(MediaType.PNG)))
				&& (body.length() > 0)) {
			// PHOTO is created without a namespace and gets TYPE and BINVAL children.
			Element photoElem = doc.createElement("PHOTO");
			vElem.appendChild(photoElem);
			appendTextElement(doc, photoElem, "", "TYPE",
					nS.toString());
			appendTextElement(doc, photoElem, "", "BINVAL", body);
		}
		if ( !StringUtils.isEmpty(vcard.getSid()) ) {
			// The number is written with a "tel:" prefix that parseVCard strips again.
			appendSubElement(doc, vElem, "", "TEL",
				"TEXT", "tel:" + vcard.getSid(), false);
		}
		return documentToString(doc);
	}
	
	/**
	 * Writes only the iq header attributes and no child element.
	 */
	public static String iqToXml(Iq iq) {
		Document doc = newDocument();
		Element el = doc.createElementNS("jabber:client","iq");
		doc.appendChild(el);
		
		setAttributeIfPresent(el, "id", iq.getPacketId());
		setAttributeIfPresent(el, "type", iq.getType().toString());
		setAttributeIfPresent(el, "to", iq.getTo().toString());
		setAttributeIfPresent(el, "from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");		
		
		return documentToString(doc);
	}
	
	/**
	 * Builds a last-activity iq with an empty query element.
	 */
	public static String lastToXml(TimedIq time) {
		Document doc = newDocument();
		// The iq element is created without a namespace, unlike the jabber:client iq elements
		// built by the other encoders.
		Element el = doc.createElement("iq");
		doc.appendChild(el);
		
		setAttributeIfPresent(el, "id", time.getPacketId());
		setAttributeIfPresent(el, "type", time.getType().toString());
		setAttributeIfPresent(el, "to", time.getTo().toString());
		setAttributeIfPresent(el, "from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");
		
		// The query is inserted even though it has no attribute or content, because insertIfEmpty
		// is true.
		appendElement(doc, el, "jabber:iq:last", "query", "", "", true);
		
		return documentToString(doc);
	}
	

	/**
	 * Converts a privacy model to an XMPP privacy list stanza.
	 * 
	 * @param privacyModel
	 * @return
	 */
	public static String privacyToXml(BlockListIq privacyModel) {
		String packetType = privacyModel.getType().toString();
		Document doc = newDocument();
		Element el = doc.createElement("iq");
		doc.appendChild(el);
		
		setAttributeIfPresent(el, "id", privacyModel.getPacketId());
		setAttributeIfPresent(el, "type", packetType);
		setAttributeIfPresent(el, "from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");
		
		Element qry = doc.createElementNS("jabber:iq:privacy","query");
		el.appendChild(qry);
		
		// An unblock request writes a default element instead of list, and the list name goes on
		// whichever element was created.
		Element lst = doc.createElement(privacyModel.isUnblock() ? "default" : "list");
		qry.appendChild(lst);		
		
		setAttributeIfPresent(lst, "name", privacyModel.getTag());

		// Set writes one deny item per blocked Jid; get writes only the name; any other type
		// throws.
		if (privacyModel.getType().equals(Iq.IqType.SET)) {
			// Orders count up from 1; for example two blocked Jids get orders 1 and 2, and the
			// trailing allow item gets 3.
			int order = 1;
			Jid bareJid;
			for (Jid j : (Set<Jid>) privacyModel.getBlockedJids()) {
				bareJid = j;
				Element item = doc.createElement("item");
				lst.appendChild(item);
				
				setAttributeIfPresent(item,"type", "jid");
				// Items carry the bare Jid, so resources on the blocked Jids are dropped.
				setAttributeIfPresent(item,"value", bareJid.getBareJid());
				setAttributeIfPresent(item,"action", "deny");
				setAttributeIfPresent(item,"order", String.valueOf(order++));
				
			}
			
			// The final allow item, ordered after every deny item, is written only when not
			// unblocking.
			if ( !privacyModel.isUnblock() ) {
				Element item = doc.createElement("item");
				lst.appendChild(item);
				
				setAttributeIfPresent(item, "action", "allow");
				setAttributeIfPresent(item, "order", String.valueOf(order));
			}
			
		} else if (!privacyModel.getType().equals(Iq.IqType.GET)) {
			// Result and error privacy models cannot be encoded and raise
			// IllegalArgumentException.
			throw new IllegalArgumentException("Unsupported PrivacyModel type: "
					+ packetType);
		}
		return documentToString(doc);
	}
	
	/**
	 * Converts a roster model to an XMPP roster stanza.
	 * 
	 * @param rosterModel
	 * @return
	 */
	public static String rosterToXml(RosterIq rosterModel) {
		Document doc = newDocument();
        final Element el = doc.createElementNS("jabber:client","iq");
        doc.appendChild(el);
        
        setAttributeIfPresent(el,"id", rosterModel.getPacketId());
        setAttributeIfPresent(el,"type", rosterModel.getType().toString());
        setAttributeIfPresent(el,"to", rosterModel.getTo().toString());
        setAttributeIfPresent(el,"from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");
    		
        Element query = doc.createElementNS("jabber:iq:roster","query");
        String version = rosterModel.getVersion();
        // A "not set" version still writes ver as an empty attribute, which setAttributeIfPresent
        // would otherwise skip.
        if ( "not set".equals(version)) {
        	query.setAttribute("ver", "");
        }
        else {
        	setAttributeIfPresent(query, "ver", rosterModel.getVersion());
        }
        el.appendChild(query);
        
        // Items are appended in list order; empty name, subscription or ask values are left out.
        for(RosterItem item : (List<RosterItem>) rosterModel.getItems2()) {
        	Element item_elem = doc.createElement("item");
        	
        	setAttributeIfPresent(item_elem, "jid", item.getJid().toString());
        	setAttributeIfPresent(item_elem, "name", item.getName());
        	setAttributeIfPresent(item_elem, "subscription", item.getSubscription().toString());
        	setAttributeIfPresent(item_elem, "ask", item.getAsk().toString());
        	
        	for ( String group : (List<String>) item.getGroups()) {
        		appendTextElement(doc, item_elem, "", "group", group);
        	}
        	query.appendChild(item_elem);
        }
	
		return documentToString(doc);
	}
	

	/**
	 * Builds a jingle iq with action, initiator, responder and session id, then either one content
	 * block or a terminate reason, then any extra info elements.
	 */
	public static String jingleToXml(JingleIq j) {
		Document doc = newDocument();
		Element el = doc.createElementNS("jabber:client", "iq");
		doc.appendChild(el);
		
		setAttributeIfPresent(el,"id", j.getPacketId());
        setAttributeIfPresent(el,"type", j.getType().toString());
        setAttributeIfPresent(el,"to", j.getTo().toString());
        setAttributeIfPresent(el,"from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");
        
		Element jingleElement = doc.createElementNS("urn:xmpp:jingle:1", "jingle");
		setAttributeIfPresent(jingleElement, "action", j.action.toString());

		// A null-Jid initiator is written as the fixed from literal; a null initiator writes no
		// attribute.
		if (j.from2 != null) {
			setAttributeIfPresent(jingleElement, "initiator",
					j.from2.equals(Jid.nullJid()) ? "4f31162e3bcb29c5cc5841bbc4ecc4f4" : j.from2.toString());

		}
		if (j.to != null) {
			setAttributeIfPresent(jingleElement, "responder", j.to.toString());
		}
		setAttributeIfPresent(jingleElement, "sid", j.sid);

		// Content and reason are alternatives: a reason is written only for a terminate action
		// without content.
		if (j.hasContent()) {

			Element content = doc.createElement("content");
			setAttributeIfPresent(content, "creator", j.initiator);
			setAttributeIfPresent(content, "name", j.mode);

			// The description element is written only when at least one payload type exists.
			if (j.payloads.size() > 0) {

				Element description = doc.createElementNS(
						"urn:xmpp:jingle:apps:rtp:1", "description");
				setAttributeIfPresent(description, "media", j.media);
				for (JingleIq.PayloadType pt : (List<JingleIq.PayloadType>) j.payloads) {
					Element payloadType = doc.createElement("payload-type");
					setAttributeIfPresent(payloadType, "id", pt.getId());
					setAttributeIfPresent(payloadType, "name", pt.getName());
					setAttributeIfPresent(payloadType, "clockrate",
							String.valueOf(pt.getClockRate()));
					description.appendChild(payloadType);
				}

				content.appendChild(description);
			}
			// The token goes into a crypto child of a stealth element marked encrypted, mirroring
			// the stealth lookup in parseJingle.
			if (j.hasToken()) {
				Element stealth = doc.createElementNS(
						"urn:xmpp:jingle:apps:rtp:stealth:1", "stealth");
				setAttributeIfPresent(stealth, "encrypted", "1");
				Element crypto = doc.createElement("crypto");
				crypto.setTextContent(j.token);
				stealth.appendChild(crypto);
				content.appendChild(stealth);
			}
			// Every content block gets a transport element with pwd and ufrag from the group and
			// title fields, even with no candidates.
			Element transport = doc.createElementNS(
					"urn:xmpp:jingle:transports:ice-udp:1", "transport");
			setAttributeIfPresent(transport, "pwd", j.group);
			setAttributeIfPresent(transport, "ufrag", j.title);
			if (j.candidates.size() > 0) {
				for (IceCandidate ic : (List<IceCandidate>) j.candidates) {
					Element candidate = doc.createElement("candidate");
					setAttributeIfPresent(candidate, "component",
							String.valueOf(ic.getComponentId()));
					setAttributeIfPresent(candidate, "foundation",
							String.valueOf(ic.getNetworkId()));
					setAttributeIfPresent(candidate, "generation",
							String.valueOf(ic.getGeneration()));
					setAttributeIfPresent(candidate, "ip",
							String.valueOf(ic.getIp()));
					setAttributeIfPresent(candidate, "network",
							String.valueOf(ic.getBasePriority()));
					setAttributeIfPresent(candidate, "port",
							String.valueOf(ic.getPort()));
					setAttributeIfPresent(candidate, "priority",
							String.valueOf(ic.getPriority()));
					setAttributeIfPresent(candidate, "protocol", ic.getProtocol());
					setAttributeIfPresent(candidate, "type", ic.getType()
							.toString());
					setAttributeIfPresent(candidate, "id",
							String.valueOf(ic.getPreference()));

					// Related address and port are written only for server-reflexive candidates.
					if (ic.getType() == IceCandidate.CandidateType.serverReflexive) {
						setAttributeIfPresent(candidate, "rel-addr",
								ic.getRelatedAddress());
						setAttributeIfPresent(candidate, "rel-port",
								String.valueOf(ic.getRelatedPort()));
					}
					transport.appendChild(candidate);
				}
			}
			content.appendChild(transport);
			jingleElement.appendChild(content);

		} else if (j.action == JingleIq.JingleAction.sessionTerminate) {
			// A terminate action without content needs a non-null reason, whose text becomes the
			// condition element name.
			Element reason = doc.createElement("reason");
			Element term = doc.createElement(j.reason.toString());
			reason.appendChild(term);
			jingleElement.appendChild(reason);
		}

		// Each extra string becomes an empty element with that name in the RTP info namespace,
		// appended after content or reason.
		for (String extra : (List<String>) j.extras) {
			Element child = doc.createElementNS(
					"urn:xmpp:jingle:apps:rtp:info:1", extra);
			jingleElement.appendChild(child);
		}

		el.appendChild(jingleElement);
		return documentToString(doc);
	}
	
	/**
	 * Builds a disco#info result with one feature element per feature string, in list order.
	 */
	public static String discoInfoToXml(RtpDescription i) {
		Document doc = newDocument();
		Element el = doc.createElementNS("jabber:client","iq");
		doc.appendChild(el);
		
		setAttributeIfPresent(el,"id", i.getPacketId());
        setAttributeIfPresent(el,"type", i.getType().toString());
        setAttributeIfPresent(el,"to", i.getTo().toString());
        setAttributeIfPresent(el,"from", "4f31162e3bcb29c5cc5841bbc4ecc4f4");

		Element queryElem = doc.createElementNS("http://jabber.org/protocol/disco#info", "query");

		for (String f : (List<String>) i.getFeatures()) {
			Element feat = doc.createElement("feature");
			setAttributeIfPresent(feat, "var", f);
			queryElem.appendChild(feat);
		}
		
		el.appendChild(queryElem);
		return documentToString(doc);
	}
	
	/**
	 * Decrypts, in place, what encryptField and addImageElement encrypted; a null tag leaves the
	 * item unchanged.
	 */
	public static void decryptFields(FileTransferView ftv, byte[] chatTag) throws GeneralSecurityException {
		if(chatTag != null){
			if(ftv instanceof EditableMessage){
				EditableMessage editableMessage = (EditableMessage)ftv;
				// The decrypted sticker uri is stored through setId on the same item.
				editableMessage.setId(decryptText(editableMessage.getStickerUri(), chatTag));
			}
			else if(ftv instanceof ImageMessageModel){
				ImageMessageModel imageModel = (ImageMessageModel)ftv;
				// Image bytes are decrypted only with a 16-byte tag; any other length leaves them
				// as received.
				if(chatTag.length == 16){
					byte[] data = imageModel.getData();
					SecretKeySpec macKeySpec = new SecretKeySpec(chatTag, "AES");
					DataEncryptor key = new DataEncryptor(macKeySpec);
					CipherResult dataResult = new CipherResult(data);
					data = key.decryptEax(dataResult);
					imageModel.setImageBytes(data);
				}
			}
		}
	}
	
	/**
	 * Reverses encryptField: base64 decode, AES-EAX decrypt and build a String with the default
	 * charset; without a 16-byte tag the input is returned as is.
	 */
	private static String decryptText(String message, byte[] chatTag) throws GeneralSecurityException {
		String result = message;
		if(chatTag != null && chatTag.length == 16){
			SecretKeySpec macKeySpec = new SecretKeySpec(chatTag, "AES");
			DataEncryptor key = new DataEncryptor(macKeySpec);
			CipherResult cipherResult = new CipherResult(Base642.decode(message));
			result = new String(key.decryptEax(cipherResult));
		}
		return result;
	}
	
	
	/**
	 * Returns an empty document, or null when the builder cannot be configured, after printing the
	 * stack trace.
	 */
	private static Document newDocument() {
		Document d = null;
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			d = dBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * Serializes without an XML declaration; on a transform failure the trace is printed and
	 * whatever was written so far is returned.
	 */
	private static String documentToString(Document d) {
		StringWriter writer = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Source source = new DOMSource(d);
			Result result = new StreamResult(writer);
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			transformer.transform(source, result);
		}
		catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return writer.getBuffer().toString();
	}
	
	/**
	 * Attributes whose value StringUtils.isEmpty reports as empty are not written, so optional
	 * fields drop out of the XML.
	 */
	private static void setAttributeIfPresent(Element el, String attribute,
			String value) {
		if (!StringUtils.isEmpty(value))
			el.setAttribute(attribute, value);
	}
	
	/**
	 * Returns the new element, or null when the value is empty and insertIfEmpty is false; an
	 * empty namespace creates an element with no namespace.
	 */
	private static Element appendElement(Document d, Element el,
			String namespace, String tag, String attr, String value, boolean insertIfEmpty) {
		Element el2 = null;
		if (!StringUtils.isEmpty(value) || insertIfEmpty) {
			el2 = StringUtils.isEmpty(namespace) ? d.createElement(tag) : d
					.createElementNS(namespace, tag);
			setAttributeIfPresent(el2, attr, value);
			el.appendChild(el2);
		}
		return el2;
	}
	
	/**
	 * Adds an element holding the given text only when the text is non-empty; subTag here is that
	 * text, not a tag name.
	 */
	private static void appendTextElement(Document d, Element el,
			String namespace, String tag, String subTag) {
		if (!StringUtils.isEmpty(subTag)) {
			Element el2 = StringUtils.isEmpty(namespace) ? d.createElement(tag) : d
					.createElementNS(namespace, tag);
			el2.setTextContent(subTag);
			el.appendChild(el2);
		}
	}
	
	/**
	 * Adds a wrapper element, with a child holding the text when the text is non-empty; an empty
	 * text adds a bare wrapper only when insertIfEmpty is set.
	 */
	private static void appendSubElement(Document d, Element el, String namespace,
			 String nsTag, String tag, String subTag, boolean insertIfEmpty) {
		boolean empty = StringUtils.isEmpty(subTag);
		if (!empty || insertIfEmpty) {
			Element nsEl = StringUtils.isEmpty(namespace) ? d.createElement(nsTag) : d.createElementNS(namespace, nsTag);
			if ( !empty ) {
				Element el2 = d.createElement(tag);
				el2.setTextContent(subTag);
				nsEl.appendChild(el2);
			}
			el.appendChild(nsEl);		
		}
	}
	
	/**
	 * Returns the text of the first matching descendant in document order, or "" when the element
	 * is null or nothing matches.
	 */
	private static String getTextByTag(Element el, String namespace, String tag) {
		String value = "";
		if ( el == null) return value;
		Node child = StringUtils.isEmpty(namespace) ? el.getElementsByTagName(tag).item(0) : el.getElementsByTagNameNS(namespace, tag).item(0);
		if ( child != null ) {
			value = child.getTextContent();
		}
		return value;
	}
	
	/**
	 * Callers in this class always pass a non-empty tag, so the namespaced lookup is the one
	 * taken; a missing element gives "".
	 */
	private static String getAttributeByTag(Element el, String namespace, String tag, String attribute) {
		String value = "";
		Node child = StringUtils.isEmpty(tag) ? el.getElementsByTagName(tag).item(0) : el.getElementsByTagNameNS(namespace, tag).item(0);
		if ( child != null ) {
			value = ((Element)child).getAttribute(attribute);
		}
		return value;
	}


}
