/*
 * Turns XML pull events from the given parser into whole stanzas while the socket stays connected,
 * rebuilding each stanza's elements and text in a UTF-8 buffer. A depth count finds each stanza's
 * end, and the stanza's root element picks the listener callback. setListener must be called
 * before the loop can exit, since the finally block reads the listener reference.
 */
package xmpp.stream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Log2;
import xmlpull.PullParser;
import xmlpull.Serializer;
import xmlpull.SerializerFactory;
import xmlpull.XmlPullParserException2;
import xmlstream.SerializerFactoryImpl;

class StanzaParserThread extends Thread {
	private final Socket socket;

	private final PullParser reader;

	/**
	 * Weak so this thread does not keep the listener alive; each callback is skipped once the
	 * listener has been collected.
	 */
	private WeakReference listener;

	private int depth = 0;

	/**
	 * Null between stanzas; the next start tag creates a new one, which is how a stanza's root
	 * element is recognised.
	 */
	private Serializer writer;

	private ByteArrayOutputStream buffer;

	private String stanzaId;

	private boolean isResult;

	private boolean isAckRequest;

	private String handledCount;

	public StanzaParserThread(Socket socket, PullParser reader) {
		this.socket = socket;
		this.reader = reader;
	}

	public void setListener(StanzaListener listener) {
		this.listener = new WeakReference(listener);
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted() && socket.isConnected()) {
				switch (reader.next()) {
				case 1: // start tag
					handleStart(reader.getLocalName(), reader.getNamespace(),
							reader.getPrefix(), readAttributes(reader));
					break;
				case 2: // end tag
					handleEnd(reader.getLocalName(), reader.getNamespace(),
							reader.getPrefix());
					break;
				case 4: // text
					int start = reader.getTextStart();
					int length = reader.getTextLength();
					handleText(reader.getTextCharacters(), start, length);
					break;
				}
			}
		} catch (java.io.EOFException ex) {
			// normal exit
		} catch (Exception ex) {
		} finally {
			// onConnected is called on every exit from the loop: EOF, any other exception,
			// interruption or disconnection.
			StanzaListener listener = (StanzaListener) this.listener.get();
			if (listener != null)
				listener.onConnected(this);
		}
	}

	/**
	 * Handles a start element from the server stream. The first element of a
	 * stanza opens a new serializer; every element is written to it.
	 */
	private void handleStart(String tagname, String namespace, String prefix,
			Map attributes) throws XmlPullParserException2 {
		// no existing element, create one
		if (writer == null) {
			SerializerFactory factory = new SerializerFactoryImpl();
			factory.setFeature(
					"edu.usf.cutr.javax.xml.stream.isRepairingNamespaces",
					Boolean.valueOf(true));
			buffer = new ByteArrayOutputStream();
			writer = factory.newSerializer(buffer);

			stanzaId = (String) attributes.get("id");
			if (stanzaId == null)
				stanzaId = "";

			isResult = false;
			isAckRequest = false;
			// Only the root element is classified; a nested element named a or r does not change
			// these flags.
			if (tagname.equals("iq") && "result".equals(attributes.get("type"))) {
				isResult = true;
			} else if (tagname.equals("a")) {
				// Left unchanged for other roots and cleared only once an a stanza completes; it
				// is null when the a element has no h attribute.
				handledCount = (String) attributes.get("h");
			} else if (tagname.equals("r")
					&& "urn:xmpp:sm:3".equals(namespace)) {
				isAckRequest = true;
			}
		}

		// write start tag
		++depth;
		// Depth grows before writing, so <iq><query/></iq> goes 1, 2, back to 1 at </query>, then
		// 0 at </iq>, which completes the stanza.
		writer.writeStartElement(prefix, tagname, namespace);

		if (attributes != null) {
			Iterator it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				String attrib = (String) entry.getValue();
				writer.writeAttribute(key, attrib);
			}
		}
	}

	private void handleEnd(String tagname, String namespace, String prefix)
			throws XmlPullParserException2, UnsupportedEncodingException,
			EOFException {
		// A closing stream:stream tag outside any stanza ends reading; run treats the EOFException
		// as a normal exit.
		if (writer == null && "stream".equals(tagname)
				&& "stream".equals(prefix)) {
			System.out.println("Server closed stream");
			throw new java.io.EOFException();
		}

		writer.writeEndElement();

		this.depth--;
		if (this.depth <= 0) {
			// the stanza is complete
			writer.writeEndDocument();
			writer.flush();
			writer = null;

			// results with an id, ack requests and acks are reported on their
			// own; any other stanza is handed over as a whole
			boolean handled = false;
			StanzaListener listener = (StanzaListener) this.listener.get();
			// Checked in order: result with an id, ack request, then an h count; a result is still
			// passed whole to onStreamEnd because handled stays false.
			if (isResult && stanzaId.length() > 0) {
				if (listener != null)
					listener.onStanzaComplete(this, stanzaId);
			} else if (isAckRequest) {
				if (listener != null)
					listener.onResume(this);
				handled = true;
			} else if (handledCount != null) {
				if (listener != null) {
					try {
						// An unparseable h value is only logged, and the stanza still counts as
						// handled.
						listener.onAck(this, Integer.parseInt(handledCount));
					} catch (java.lang.NumberFormatException ex) {
						Log2.error("Failed to parse h attribute '"
								+ handledCount + "' from <a/> stanza");
					}
				}
				handledCount = null;
				handled = true;
			}
			// The buffer is decoded as UTF-8; the id is empty when the root element had none.
			if (listener != null && !handled)
				listener.onStreamEnd(this, stanzaId, new String(
						buffer.toByteArray(), "utf-8"));
		}
	}

	private void handleText(char[] textCharacters, int start, int length)
			throws XmlPullParserException2 {
		// Text arriving between stanzas, such as whitespace, is dropped because no writer is open.
		if (writer != null)
			writer.writeCharacters(textCharacters, start, length);
	}

	private Map readAttributes(PullParser reader) {
		Map attributes = new LinkedHashMap();
		for (int i = 0; i < reader.getAttributeCount(); ++i) {
			String name = reader.getAttributeName(i);
			String value = reader.getAttributeValue(i);
			attributes.put(name, value);
		}
		return attributes;
	}

	/**
	 * Every callback runs on the parser thread and receives that thread as its first argument.
	 */
	public interface StanzaListener {
		void onConnected(StanzaParserThread thread);

		void onAck(StanzaParserThread thread, int handledCount);

		void onStanzaComplete(StanzaParserThread thread, String id);

		void onStreamEnd(StanzaParserThread thread, String id, String streamEnd);

		void onResume(StanzaParserThread thread);
	}
}
