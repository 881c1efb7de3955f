package app.services;

import unnamed.TransferState;

/**
 * Holds the screen lock's stored state (com.tellevel.astrachat.android.os.PictureLockStore), set at
 * start-up.
 */
public class ScreenLockLocator {
	private static TransferState handler;

	public static TransferState getScreenLockHandler() {
		return handler;
	}

	public static void setScreenLockHandler(TransferState screenLock) {
		handler = screenLock;
	}
}
