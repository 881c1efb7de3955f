package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A resource whose content is read and written through streams.
 */
public interface ByteKey extends HttpResource {

	/**
	 * The length of the content, or -1 when it is not known.
	 */
	public long contentLength();

	public InputStream openInputStream() throws IOException;

	public OutputStream openOutputStream() throws IOException;

}
