package app.services;

import net.lorralin.ConnectionFactory;
import net.lorralin.ImageUtilHolder;

/**
 * Holds the application's HTTP connection factory, made on first use over the registered socket
 * provider.
 */
public class FileUtilLocator {
	private static ConnectionFactory factory;

	public static synchronized ConnectionFactory getFileUtil() {
		if (factory == null) {
			factory = new ConnectionFactory(ImageUtilHolder.getInstance());
		}
		return factory;
	}
}
