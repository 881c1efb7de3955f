/*
 * Marker interface that adds no methods to the bindings' parser API.
 */
package xmlpull.impl;

import xmlpull.api.ParserApi;

public interface ParserBinding extends ParserApi {}
