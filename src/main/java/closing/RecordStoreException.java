package closing;

/**
 * Thrown when a record store operation fails (the J2ME RecordStoreException).
 */
public class RecordStoreException extends Exception {
	public RecordStoreException(final String message) {
		super(message);
	}
}
