package net.jalvovia;

import java.io.IOException;

/**
 * A connection to a resource, network or file, that is closed when done with.
 */
public interface HttpResource {

	public void close() throws IOException;

}
