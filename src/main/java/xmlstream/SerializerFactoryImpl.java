package xmlstream;

import java.io.OutputStream;

import xmlpull.Serializer;
import xmlpull.XmlPullParserException2;
import xmlpull.impl.AbstractSerializerFactory;

/**
 * Makes the writers that copy elements read from an XMPP stream into a document of their own.
 */
public class SerializerFactoryImpl extends AbstractSerializerFactory {

	/** StAX's isRepairingNamespaces: the writer declares each element's namespace where needed. */
	private static final String IS_REPAIRING_NAMESPACES = "edu.usf.cutr.javax.xml.stream.isRepairingNamespaces";

	private boolean repairingNamespaces;

	public void setFeature(String name, Object value) throws IllegalArgumentException {
		if (!IS_REPAIRING_NAMESPACES.equals(name)) {
			throw new IllegalArgumentException("Unrecognized property '" + name + "'");
		}
		repairingNamespaces = Boolean.TRUE.equals(value);
	}

	public Serializer newSerializer(OutputStream out) throws XmlPullParserException2 {
		return new StreamWriter(out, repairingNamespaces);
	}
}
