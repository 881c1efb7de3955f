/*
 * Declares a controller model that locks and checks pictures by string key or in lists, reports
 * lock state, resets locks and returns a ChatItem2 on save.
 */
package unnamed;

import java.util.ArrayList;

public abstract interface PictureLockModel extends ControllerModel {
	public abstract boolean isLockConfirmed();
	public abstract boolean isAllowed(ArrayList paramArrayList);
	public abstract void setPicture(String paramString);
	public abstract void setPictureLock(ArrayList paramArrayList);
	public abstract boolean isPictureLocked(String paramString);
	public abstract boolean isAnyLocked(ArrayList paramArrayList);
	public abstract void applyLock(ArrayList paramArrayList);
	public abstract boolean isLockAvailable();
	public abstract void resetPictureLock();
	public abstract boolean isLocked();
	public abstract ChatItem2 save();
	public abstract ChatItem2 getPictureLockModel();


}
