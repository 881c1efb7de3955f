package xmlpull;

/**
 *
 * A pull parser interface with the basic functionality to traverse an XML
 * document.
 */
public interface PullParser {

	/**
	 * Returns the namespace of the current element.
	 *
	 * @return The namespace of the current element.
	 */
	public String getNamespace();
	
	/**
	 * Returns the name of the current element.
	 *
	 * @return The local name of the current element.
	 */
	public String getName();

	/**
	 * Returns text data within a TEXT element.
	 *
	 * @return The text data.
	 */
	public String getText();
	
	/**
	 * Advances to the next parsing event.
	 *
	 * @return The next parsing event.
	 * @throws xmlpull.XmlPullParserException2 On bad syntax.
	 */
	public int next() throws XmlPullParserException2;
	
	/**
	 * Returns whether the current text is whitespace only.
	 *
	 * @return True if the text is whitespace only.
	 * @throws xmlpull.XmlPullParserException2 On bad syntax.
	 */
	public boolean isWhitespace() throws XmlPullParserException2;

	/**
	 * Returns the parsing start offset if the current parsing event is TEXT.
	 *
	 * @return The start offset.
	 */
	public int getTextStart();

	/**
	 * Returns the characters length if the current parsing event is TEXT.
	 *
	 * @return The characters length.
	 */
	public int getTextLength();

	/**
	 * Returns the name of an attribute.
	 *
	 * @param at Index in our element list of our requested attribute.
	 * @return The name of that attribute.
	 */
	public String getAttributeName(int at);

	/**
	 * Returns the value of this attribute.
	 *
	 * @param at Index in our element list of our requested attribute.
	 * @return The value of that attribute.
	 */
	public String getAttributeValue(int at);

	/**
	 * Returns the current parsing event.
	 *
	 * @return The current parsing event.
	 */
	public int getEventType();

	/**
	 * Switch to the next parsing event without returning one.
	 *
	 * @throws xmlpull.XmlPullParserException2 On bad syntax.
	 */
	public void skip() throws XmlPullParserException2;
	
	/**
	 * Returns the characters if the current parsing event is TEXT.
	 *
	 * @return The character array.
	 */
	public char[] getTextCharacters();

}
