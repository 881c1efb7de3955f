package xmlpull.api;

import xmlpull.PullParser;

/**
 * 
 * A pull parser interface used by bindings.
 * 
 */
public interface ParserApi extends PullParser {
}
