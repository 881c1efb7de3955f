package app.services;

import app.tls.ConnectionFactory;

/**
 * Holds the application's opener of file connections, set once at start-up.
 */
public class FileServiceLocator {
	private static ConnectionFactory fileService;

	public static ConnectionFactory getFileService() {
		return fileService;
	}

	public static void setFileService(ConnectionFactory factory) {
		fileService = factory;
	}
}
