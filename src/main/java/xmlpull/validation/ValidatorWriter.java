package xmlpull.validation;

import xmlpull.XmlPullParserException2;

/**
 * ValidatorWriter is the base class for writing out what a parse reports.
 */
public abstract class ValidatorWriter {

	/**
	 * Writes attribute information as appropriate to the specific writer.
	 * 
	 * @param namespace
	 * @param name
	 * @param value
	 * @throws XmlPullParserException2
	 */
	public abstract void writeAttribute(String namespace, String name, String value)
			throws XmlPullParserException2;

	/**
	 * Writes text data as appropriate to the specific writer.
	 * 
	 * @param data
	 * @param offset
	 * @param count
	 * @param cdata
	 * @throws XmlPullParserException2
	 */
	public abstract void writeText(char[] data, int offset, int count, boolean cdata)
			throws XmlPullParserException2;

	/**
	 * Resolves the position of an attribute.
	 * 
	 * @param namespace namespace of this attribute.
	 * @param name name of this attribute.
	 * @param defaultAttributeValue a string value to compare to the attribute entry.
	 * @return the position of the attribute.
	 * @throws XmlPullParserException2
	 */
	public abstract int findAttribute(String namespace, String name, String defaultAttributeValue)
			throws XmlPullParserException2;
}
