/*
 * Marker interface that adds no methods to the bindings' serializer API.
 */
package xmlpull.impl;

import xmlpull.api.SerializerApi;

public interface SerializerBinding extends SerializerApi {}
