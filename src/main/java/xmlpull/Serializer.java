/*
 * Declares the write calls of an XML serializer, and each call can fail with
 * XmlPullParserException2.
 */
package xmlpull;

/**
 *
 * Writes XML to the output stream given to {@link SerializerFactory#newSerializer}.
 */
public interface Serializer {

	public void flush() throws XmlPullParserException2;

	public void setDefaultNamespace(String namespace) throws XmlPullParserException2;

	public void writeStartElement(String prefix, String localName, String namespace)
		throws XmlPullParserException2;
	
	/**
	 * Writes len characters of text, starting at offset.
	 */
	public void writeCharacters(char[] text, int offset, int len) throws XmlPullParserException2;

	public void writeEndDocument() throws XmlPullParserException2;

	public void setPrefix(String prefix, String namespace)
	 throws XmlPullParserException2;

	public void writeEndElement() throws XmlPullParserException2;

	/**
	 * Takes only a name and a value, with no prefix or namespace argument, unlike
	 * writeStartElement.
	 */
	public void writeAttribute(String name, String value) throws XmlPullParserException2;
}
