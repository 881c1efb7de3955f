package xmlpull.impl;

import xmlpull.SerializerFactory;

public abstract class AbstractSerializerFactory extends SerializerFactory {

	/**
	 * Protected constructor to prevent instantiation except by subclasses.
	 */
	protected AbstractSerializerFactory() {
	}
}
