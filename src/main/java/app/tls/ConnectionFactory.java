package app.tls;

import app.files.FileConnection;

import net.jalvovia.FileUtil;

/**
 * Opens file:// connections; the mode is 1 for reading, 2 for writing, 3 for both.
 */
public class ConnectionFactory implements FileUtil {

    public Object open(String url) {
        return open(url, 3);
    }

    @Override
    public Object open(String url, int mode) {
        return new FileConnection(url, mode);
    }
}
