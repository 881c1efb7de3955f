package net.jalvovia;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open socket whose streams count their bytes into the connection parameters, if any.
 */
public class Socket {

	private final java.net.Socket socket;
	private final ConnectionParams params;

	public Socket(java.net.Socket socket, ConnectionParams params) {
		this.socket = socket;
		this.params = params;
	}

	public InputStream getInputStream() throws IOException {
		if (params == null) {
			return socket.getInputStream();
		}
		// Unbuffered, so a stream taken again later misses no bytes.
		return new FilterInputStream(socket.getInputStream()) {
			public int read() throws IOException {
				int b = super.read();
				if (b != -1) {
					params.addReceivedBytes(1);
				}
				return b;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					params.addReceivedBytes(n);
				}
				return n;
			}
		};
	}

	public OutputStream getOutputStream() throws IOException {
		if (params == null) {
			return socket.getOutputStream();
		}
		return new FilterOutputStream(socket.getOutputStream()) {
			public void write(int b) throws IOException {
				out.write(b);
				params.addSentBytes(1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				params.addSentBytes(len);
			}
		};
	}

	public void close() throws IOException {
		socket.close();
	}

}
