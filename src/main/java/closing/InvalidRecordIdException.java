package closing;

/**
 * Thrown for a record id that the store does not hold (the J2ME InvalidRecordIDException).
 */
public class InvalidRecordIdException extends RecordStoreException {
	public InvalidRecordIdException(final String message) {
		super(message);
	}
}
