package xmlpull;

import java.io.OutputStream;

public abstract class SerializerFactory {

	/**
	 * Protected constructor to prevent instantiation except by subclasses.
	 */
	protected SerializerFactory() {
	}

	public abstract void setFeature(String name, Object value)
		throws IllegalArgumentException;

	public abstract Serializer newSerializer(OutputStream out) throws XmlPullParserException2;
}
