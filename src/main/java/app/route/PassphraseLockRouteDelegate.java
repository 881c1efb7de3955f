package app.route;

import app.services.ScreenLockLocator;

import util.StringUtils;

import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.ContactList;
import unnamed.RouteDelegate;
import unnamed.RouteException;

/**
 * This route will set a Passphrase screen lock
 */
public class PassphraseLockRouteDelegate implements RouteDelegate {
	
	// The passphrase to set
	String passphraseLock;
	
	// The route to take after this route runs
	ChatItem2 nextRoute;	
	
	public PassphraseLockRouteDelegate (String passphraseLock, ChatItem2 nextRoute) {
		
		// Rejects both null and empty passphrases.
		if (StringUtils.isEmpty(passphraseLock)) {
			throw new IllegalArgumentException("passphraseLock must not be null");
		}
		
		if (nextRoute == null) {
			throw new IllegalArgumentException("nextRoute must not be null");
		}
		
		this.passphraseLock = passphraseLock;
		this.nextRoute = nextRoute;
	}


	@Override
	public void start(ApplicationControl appControl) throws RouteException {

		// clear any existing picture lock
		AppConfig.getInstance().setExtraContacts(new ContactList());
		
		// reset the screen lock handler
		ScreenLockLocator.getScreenLockHandler().clear();
		
		// Enter passphrase as fallback text
		AppConfig.getInstance().setFallbackText(passphraseLock);
		// One save persists both the cleared picture lock and the new passphrase before moving on.
		AppConfig.getInstance().save();

		appControl.attachView(nextRoute);
	}


}
