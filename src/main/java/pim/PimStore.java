package pim;

import android.content.Context;

/**
 * Opens the device's personal information lists; only the contact list (type 1) is there.
 */
public class PimStore {
	private static final PimStore instance = new PimStore();

	public static PimStore getInstance() {
		return instance;
	}

	public Object openList(Context context, int type, int mode) throws PimException {
		if (type != 1) {
			throw new PimException("no list of type " + type);
		}
		return new ContactList(context);
	}
}
