package xmlparsing;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import stax.base.LocatedException;
import xmlpull.XmlPullParserException2;
import xmlpull.impl.ParserBinding;

/**
 * The platform's namespace-aware pull parser seen as the StAX-like reader of {@link xmlpull.PullParser}.
 * Each event is handed on as soon as the parser has read it, so an XMPP stream, one document that
 * ends only with the connection, is read stanza by stanza.
 */
final class StreamReader implements ParserBinding {

	/** StAX event codes of the org.xmlpull.v1 events START_DOCUMENT, END_DOCUMENT, START_TAG, END_TAG, TEXT. */
	private static final int[] EVENTS = { 7, 8, 1, 2, 4 };

	private final XmlPullParser parser;

	private int event = XmlPullParser.START_DOCUMENT;

	/** Offset and length of the current text in {@link #text}. */
	private final int[] textStartAndLength = new int[2];

	private char[] text;

	StreamReader(InputStream in) throws XmlPullParserException2 {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			// A Reader, unlike setInput(InputStream, null), is not read from to guess the encoding.
			// It stops at what has arrived once available() says 0; an inflating stream says 1
			// until its end, and the reader would wait for the next stanza to fill its buffer.
			parser.setInput(new InputStreamReader(new FilterInputStream(in) {
				public int available() {
					return 0;
				}
			}, StandardCharsets.UTF_8));
		} catch (XmlPullParserException e) {
			throw new LocatedException(e);
		}
	}

	/** Returns the namespace URI of the current element, "" for none. */
	public String getNamespace() {
		return parser.getNamespace();
	}

	/** Returns the prefix of the current element, null for none. */
	public String getPrefix() {
		return parser.getPrefix();
	}

	/** Returns the local name of the current element. */
	public String getLocalName() {
		return parser.getName();
	}

	/** Reads the next event: 1 start element, 2 end element, 4 characters, 8 end of document. */
	public int next() throws XmlPullParserException2 {
		try {
			event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT && parser.getDepth() > 0) {
				// The platform parser ends the document wherever the input ends; a stream that
				// stops inside an element is broken off.
				throw new LocatedException("Stream ended inside an element");
			}
			if (event == XmlPullParser.TEXT) {
				text = parser.getTextCharacters(textStartAndLength);
			}
			return EVENTS[event];
		} catch (XmlPullParserException e) {
			throw new LocatedException(e);
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/** Returns whether another event can follow: false once the document has ended. */
	public boolean hasNext() {
		return event != XmlPullParser.END_DOCUMENT;
	}

	/** Returns the length of the current text. */
	public int getTextLength() {
		return textStartAndLength[1];
	}

	/** Returns the offset of the current text in {@link #getTextCharacters()}. */
	public int getTextStart() {
		return textStartAndLength[0];
	}

	/**
	 * Returns the name of an attribute of the current start element: its local name, or with the
	 * xml prefix (xml:lang), the one prefix that a copy of the element needs no declaration for.
	 */
	public String getAttributeName(int at) {
		String name = parser.getAttributeName(at);
		return "xml".equals(parser.getAttributePrefix(at)) ? "xml:" + name : name;
	}

	public String getAttributeValue(int at) {
		return parser.getAttributeValue(at);
	}

	/** Returns the number of attributes of the current start element (namespace declarations aside). */
	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	/**
	 * Lets go of this reader when the stream restarts. The socket's stream stays open: the next
	 * document is read from it by a new reader.
	 */
	public void close() {
	}

	/** Returns the characters holding the current text. */
	public char[] getTextCharacters() {
		return text;
	}
}
