package ba;

import com.android.org.kxml2.io.KXmlParser;

/**
 * The pull parser (org.xmlpull.v1.XmlPullParser) that reads the key server's answers: the
 * platform's own kXML parser under the name its caller uses.
 */
public class PullParser extends KXmlParser {
}
