package xmlpull.api;

import xmlpull.Serializer;

/**
 * 
 * A serializer interface used by bindings.
 * 
 */
public interface SerializerApi extends Serializer {
}
