package xmlpull;

/**
 *
 * Writes XML to the output stream given to {@link SerializerFactory#newSerializer}.
 */
public interface Serializer {

	public void startDocument() throws XmlPullParserException2;

	public void startTag(String namespace) throws XmlPullParserException2;

	public void attribute(String namespace, String attribute, String value)
		throws XmlPullParserException2;
	
	public void text(char[] text, int offset, int len) throws XmlPullParserException2;

	public void endDocument() throws XmlPullParserException2;

	public void setPrefix(String prefix, String namespace)
	 throws XmlPullParserException2;

	public void flush() throws XmlPullParserException2;

	public void docdecl(final String data1, final String data2) throws XmlPullParserException2;
}
