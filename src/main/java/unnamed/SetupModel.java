/*
 * View-model contract for a setup screen: route getters for each destination, flags saying which
 * actions are enabled, and an overall readiness check.
 */
package unnamed;

public  interface SetupModel  extends ControllerModel  {
	public ChatItem2 getPictureLockRoute();
	public boolean isReady();
	public ChatItem2 getHomeRoute();
	public ChatItem2 getContactRoute();
	public ChatItem2 getBackRoute();
	public ChatItem2 getCancelRoute();
	public boolean isPictureLockEnabled();
	public boolean isContactEnabled();
	public boolean isSendEnabled();
	public boolean isBackEnabled();
	public boolean isDoneEnabled();
}
