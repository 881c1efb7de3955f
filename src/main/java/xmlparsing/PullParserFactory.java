package xmlparsing;

import java.io.InputStream;

import xmlpull.PullParser;
import xmlpull.XmlPullParserException2;
import xmlpull.impl.AbstractPullFactory;

/**
 * Makes the readers of XMPP streams.
 */
public class PullParserFactory extends AbstractPullFactory {

	/**
	 * Returns a reader of the XML document arriving on the given stream. Nothing is read before
	 * the reader's first next().
	 */
	public PullParser newParser(InputStream in) throws XmlPullParserException2 {
		return new StreamReader(in);
	}
}
