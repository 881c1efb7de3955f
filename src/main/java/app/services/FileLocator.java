package app.services;

import app.tls.SocketFactoryProvider;

/**
 * Holds the application's provider of TLS socket factories.
 */
public class FileLocator {
	private static final SocketFactoryProvider handler = new SocketFactoryProvider();

	public static SocketFactoryProvider getFileHandler() {
		return handler;
	}
}
