package app.services;

import closing.RecordStoreFactory;

/**
 * Holds the application's record store factory, set once at start-up.
 */
public class RecordStoreFactoryLocator {
	private static RecordStoreFactory factory;

	public static void setRecordStoreFactory(final RecordStoreFactory recordStoreFactory) {
		factory = recordStoreFactory;
	}

	public static RecordStoreFactory getRecordStoreFactory() {
		return factory;
	}
}
