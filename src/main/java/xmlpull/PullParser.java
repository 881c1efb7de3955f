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
	 * Returns the prefix of the current element.
	 *
	 * @return The prefix of the current element, null or "" for none.
	 */
	public String getPrefix();

	/**
	 * Returns the local name of the current element.
	 *
	 * @return The local name.
	 */
	public String getLocalName();
	
	/**
	 * Advances to the next parsing event.
	 *
	 * @return The next parsing event: 1 start element, 2 end element, 4 text, 8 end of document.
	 * @throws xmlpull.XmlPullParserException2 On bad syntax, a broken stream or one that ends inside an element.
	 */
	public int next() throws XmlPullParserException2;
	
	/**
	 * Returns whether another parsing event can follow.
	 *
	 * @return False once the end of the document was read.
	 * @throws xmlpull.XmlPullParserException2 On bad syntax.
	 */
	public boolean hasNext() throws XmlPullParserException2;

	/**
	 * Returns the characters length if the current parsing event is TEXT.
	 *
	 * @return The characters length.
	 */
	public int getTextLength();

	/**
	 * Returns the start offset in {@link #getTextCharacters()} if the current parsing event is TEXT.
	 *
	 * @return The start offset.
	 */
	public int getTextStart();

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
	 * Returns the number of attributes of the current start element.
	 *
	 * @return The attribute count.
	 */
	public int getAttributeCount();

	/**
	 * Releases this parser before the stream restarts; the underlying input stream stays open.
	 *
	 * @throws xmlpull.XmlPullParserException2 On bad syntax.
	 */
	public void close() throws XmlPullParserException2;
	
	/**
	 * Returns the characters if the current parsing event is TEXT.
	 *
	 * @return The character array.
	 */
	public char[] getTextCharacters();

}
