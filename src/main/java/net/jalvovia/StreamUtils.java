package net.jalvovia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encapsulates useful stream helper functions
 *
 */
public class StreamUtils {
	
	
	/**
	 * Only CR ends a line, and the byte after it is dropped as its LF; a lone LF stays in the
	 * text. Returns null at end of stream before any byte. When an IOException occurs, returns the
	 * text read so far, or null if there is none.
	 */
	public static String readLine(InputStream is) throws IOException {
		String result = null;
		StringBuffer buf = new StringBuffer();
		
		try {
			int tmp = is.read();
			if (tmp >= 0) {
				while (true) {
					byte b = (byte) tmp;
					if (b == '\r') {
						// skip the line feed following the carriage return
						is.read();
					} else {
						buf.append((char) (b & 0xFF));
						tmp = is.read();
						if (tmp > -1)
							continue;
					}
					return buf.toString();
				}
			}
		} catch (IOException e) {
			if (buf.length() != 0) {
				result = buf.toString();
			}
		}

		return result;	
	}
	
	/**
	 * Returns the contents of the given <code>InputStream</code> as a byte[].
	 * @param is
	 */
	public static byte[] readAll(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[1024];
			int nread;
			// Stops on -1 or on a zero-length read. An IOException ends reading and returns the
			// bytes gathered so far.
			while ((nread = is.read(b)) > 0) {
				os.write(b, 0, nread);
			}
		} catch (IOException e) {
			// not much we can do about this, could do with logging here
		}
		return os.toByteArray();
	}
	
	/**
	 * Closes the given <code>InputStream</code>, ignoring any IOExceptions.
	 * @param is may be null in which case nothing happens
	 */
	public static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Closes the given <code>OutputStream</code>, ignoring any IOExceptions.
	 * @param os may be null in which case nothing happens
	 */
	public static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}
	
	
}
