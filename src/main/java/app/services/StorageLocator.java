package app.services;

import unnamed.ThumbnailProvider;

/**
 * Holds the provider of file attachments and their thumbnails, set once at start-up.
 */
public class StorageLocator {
	private static ThumbnailProvider storage;

	public static ThumbnailProvider getStorage() {
		return storage;
	}

	public static void setStorage(ThumbnailProvider provider) {
		storage = provider;
	}
}
