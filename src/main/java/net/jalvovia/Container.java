package net.jalvovia;

import java.io.IOException;

/**
 * Provides the sockets that connections run over.
 */
public interface Container {

	/**
	 * Opens a socket to the url's host and port; for a secure url a TLS socket that trusts the
	 * server whose public key holds serverKey (the platform's trust when serverKey is null).
	 * Traffic is counted into params when it is not null.
	 */
	public Socket openSocket(HttpUrl url, byte[] serverKey, ConnectionParams params) throws IOException;

}
