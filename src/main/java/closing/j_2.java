package closing;

/**
 * Thrown when a record store handle is used or closed after it was closed as often as it was
 * opened (the J2ME RecordStoreNotOpenException).
 */
public class j_2 extends RecordStoreException {
	public j_2(final String message) {
		super(message);
	}
}
