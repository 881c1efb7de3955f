package app.inflate;

import java.io.IOException;

/**
 * Callback to read raw input.
 */
public interface ByteReader {
	/**
	 * @param	maxNumberOfBits	number of bits requested
	 * @return	the value read
	 * @throws	IOException		error reading from the source
	 */
	public int readBits(int maxNumberOfBits) throws IOException;
}
