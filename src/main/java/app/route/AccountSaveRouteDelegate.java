/*
 * Saves an account to the roster, binds it to its connection, then moves to the next route if one
 * was given. A null account skips saving and binding, but nextRoute is still attached.
 */
package app.route;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.Log2;
import unnamed.MutableAccount;
import unnamed.PresenceHandler;
import unnamed.RouteDelegate;
import unnamed.RouteException;

public class AccountSaveRouteDelegate implements RouteDelegate {
	
	private MutableAccount account;
	private ChatItem2 nextRoute;
	
	public AccountSaveRouteDelegate (MutableAccount account, ChatItem2 nextRoute) {
		this.account = account;
		this.nextRoute = nextRoute;
	}
	
	@Override
	public void start(ApplicationControl applicationControl)
			throws RouteException {
		
		if (account != null) {
			AppConfig.getInstance().getRoster().saveAccount(account);
			
			// Binding happens after saving. If no connection appears in time, getRouteWithRetry
			// can throw IllegalArgumentException out of start.
			getRouteWithRetry().bindModel(account);
			
		} else {
			Log2.trace("AccountSaveRouteDelegate run with null account.");
		}
		
		// go to next route
		if (nextRoute != null) {
			applicationControl.attachView(nextRoute);
		}
		
	}
	
	// retries for up to three seconds while the connection is not yet available
	private PresenceHandler getRouteWithRetry() {
		// Tries every 10 ms. After the deadline, or if the sleep is interrupted, the exception
		// from the last attempt is rethrown.
		long end       = System.currentTimeMillis() + 3000;
		PresenceHandler c = null;
		
		while (true) {
			try {
				c = AccountManager.getConnection(account);
				break;
			} catch (IllegalArgumentException e) {
				if (end < System.currentTimeMillis()) {
					throw e;
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException x) {
						throw e;
					}
				}
			}
		}
		
		return c;
	}

}
