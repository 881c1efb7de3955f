package unnamed;

import codec.barcode.Picture;
import otr.DataEncryptor;

/**
 * Keeps the thumbnails of received files, keyed by the file's uri.
 */
public interface ContactResolver {

	void putContact(String id, Picture thumbnail);

	/**
	 * Returns null when no thumbnail is kept under the id.
	 */
	Picture getContact(String id);

	/**
	 * Sets the encryptor the thumbnails are kept with.
	 */
	void setStatus(DataEncryptor encryptor);
}
