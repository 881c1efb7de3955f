package app.route;

import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.MutableAccount;
import unnamed.RouteDelegate;

/**
 * Saves the settings' account and, when given, a second account, then goes on to the next route.
 */
public class AccountTransferRouteDelegate implements RouteDelegate {

	private MutableAccount account;
	private MutableAccount account2;
	private ChatItem2 nextRoute;

	public AccountTransferRouteDelegate(MutableAccount account, MutableAccount account2, ChatItem2 nextRoute) {
		this.account = account;
		this.account2 = account2;
		this.nextRoute = nextRoute;
	}

	@Override
	public void start(ApplicationControl applicationControl) {
		if (account != null) {
			AppConfig.getInstance().getRoster().saveAccount(account);
		}
		if (account2 != null) {
			AppConfig.getInstance().getRoster().saveAccount(account2);
		}
		if (nextRoute != null) {
			applicationControl.attachView(nextRoute);
		}
	}
}
