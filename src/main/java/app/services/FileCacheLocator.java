package app.services;

import io.StorageLocator;

/**
 * Holds the application's local file system helper (app.files.LocalFileSystem), set once at
 * start-up.
 */
public class FileCacheLocator {
	private static StorageLocator fileCache;

	public static StorageLocator getFileCache() {
		return fileCache;
	}

	public static void setFileCache(StorageLocator storage) {
		fileCache = storage;
	}
}
