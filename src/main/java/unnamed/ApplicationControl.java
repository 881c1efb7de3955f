/*
 * Contract for controlling the running application: attaching views, screen lock and pause,
 * killing the process, wiping data and an encryption flag.
 */
package unnamed;

public interface ApplicationControl {

	void reset();

	void attachView(ChatItem2 route);

	ViewPresenter getPresenter();

	boolean isSupportScreenLock();

	void pauseApplication();

	void unlockApplication();

	void killProcess();

	boolean wipeData();

	Object getIApplicationContext();

	boolean getIsEncrypted();

	void setEncrypted(boolean b);

}
