package net.jalvovia;

import java.io.IOException;

/**
 * Opens file connections by url; the mode is 1 for reading, 2 for writing, 3 for both.
 */
public interface FileUtil {

	public Object open(String url, int mode) throws IOException;

}
