package xmlstream;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import stax.base.LocatedException;
import xmlpull.XmlPullParserException2;
import xmlpull.impl.SerializerBinding;

/**
 * The platform's XmlSerializer seen as the StAX-like writer of {@link xmlpull.Serializer}. It writes
 * UTF-8 without an XML declaration.
 */
final class StreamWriter implements SerializerBinding {

	private final XmlSerializer out;

	private final boolean repairingNamespaces;

	/** The default namespace set for the next element, until that element is written. */
	private String defaultNamespace;

	StreamWriter(OutputStream stream, boolean repairingNamespaces) throws XmlPullParserException2 {
		this.repairingNamespaces = repairingNamespaces;
		try {
			out = XmlPullParserFactory.newInstance().newSerializer();
			out.setOutput(stream, "UTF-8");
		} catch (XmlPullParserException e) {
			throw new LocatedException(e);
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/** Sets the default namespace: it is declared on the next element unless that element sets its own. */
	public void setDefaultNamespace(String namespace) {
		defaultNamespace = namespace;
	}

	/**
	 * Binds a prefix to a namespace; it is declared on the next element. When repairing
	 * namespaces the elements declare their own prefixes, so nothing is bound here.
	 */
	public void setPrefix(String prefix, String namespace) throws XmlPullParserException2 {
		if (repairingNamespaces) {
			return;
		}
		try {
			out.setPrefix(prefix, namespace);
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/**
	 * Opens an element. When repairing namespaces, its prefix is declared for its namespace unless
	 * already bound to it.
	 */
	public void writeStartElement(String prefix, String localName, String namespace) throws XmlPullParserException2 {
		if (prefix == null) {
			prefix = "";
		}
		if (namespace == null) {
			namespace = "";
		}
		try {
			if (defaultNamespace != null) {
				if (prefix.length() > 0 || !repairingNamespaces) {
					out.setPrefix("", defaultNamespace);
				}
				defaultNamespace = null;
			}
			if (repairingNamespaces) {
				out.setPrefix(prefix, namespace);
			}
			out.startTag(namespace, localName);
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/** Adds an attribute, in no namespace, to the element just opened. */
	public void writeAttribute(String name, String value) throws XmlPullParserException2 {
		try {
			out.attribute(null, name, value);
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/** Writes text, escaped, into the open element. */
	public void writeCharacters(char[] text, int offset, int len) throws XmlPullParserException2 {
		try {
			out.text(text, offset, len);
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/** Closes the innermost open element. */
	public void writeEndElement() throws XmlPullParserException2 {
		try {
			out.endTag(out.getNamespace(), out.getName());
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/** Closes every element still open and flushes. */
	public void writeEndDocument() throws XmlPullParserException2 {
		try {
			out.endDocument();
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}

	/** Flushes all that was written to the stream, which stays open. */
	public void flush() throws XmlPullParserException2 {
		try {
			out.flush();
		} catch (IOException e) {
			throw new LocatedException(e);
		}
	}
}
