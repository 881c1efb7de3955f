/*
 * Decides the first setup screen at startup. Saved account names from the file cache are joined
 * into one name, or an empty string is used when there are none. applyLockSetting stores the
 * decoded name as the signature, turns message notifications on or off to match, and saves the
 * config. It then signals ResultCallback and attaches a setup route chosen by whether primary-type
 * accounts already exist.
 */
package app.route;

import app.services.FileCacheLocator;

import java.util.Vector;

import unnamed.ActionKeys;
import unnamed.AccountTypes;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.ResultCallback;
import unnamed.RouteDelegate;
import unnamed.RouteException;
import unnamed.Routes;
import unnamed.ServiceLocator;
import util.SettingsMap;
import util.StringUtils;

public class StartupRouteDelegate implements RouteDelegate {

	@Override
	public void start(ApplicationControl appControl) throws RouteException {
		
		// check for existing saved accounts.
		Vector accountNames = new Vector();
		
		String[] files = FileCacheLocator.getFileCache().listNames();
		for (String fileName : files) {
			accountNames.addElement(fileName);
		}
		
		// existing account found
		if (accountNames.size() > 0) {
			
			String matchedFileName = FileCacheLocator.getFileCache()
					.joinNames(accountNames);
			
			applyLockSetting(matchedFileName, appControl);
		} else {	// no account found
		
			// An empty name clears the log root and turns file logging off.
			applyLockSetting("", appControl);
		}
		
	}
	
	private void applyLockSetting (String fileName, ApplicationControl appControl) {
		
		AppConfig config = AppConfig.getInstance();

		if (!StringUtils.isEmpty(fileName)) {
			config.setSignature(FileCacheLocator.getFileCache().decodeName(fileName));
			config.setNotifyOnMessage(true);
		} else {
			config.setSignature("");
			config.setNotifyOnMessage(false);
		}
		
		config.save();
		
		// A failure to create the ResultCallback aborts startup with an Error instead of
		// continuing to the next route.
		try {
			((ResultCallback)ServiceLocator.create(ResultCallback.class)).onComplete();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new Error("IDiagnosticsManager not registered in container.");
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new Error("IDiagnosticsManager not registered in container.");
		}


		// Existing primary-type accounts lead to the setup action for existing accounts. Otherwise
		// the screen depends on PRIMARY_TYPE: 1 opens service-account setup, and any other value
		// opens the account-type chooser.
		ChatItem2 nextItem = null;

		// accounts of the primary type are already set up
		if (AppConfig.getInstance().getRoster().getAccountsByType(
				AccountTypes.PRIMARY_TYPE).size() != 0) {
			nextItem = new ChatItem2(
					Routes.SETUP, ActionKeys.FACEBOOK_SETUP, new SettingsMap());

		} else
		{
				
			if (AccountTypes.PRIMARY_TYPE == 1) {
				nextItem = new ChatItem2(
						Routes.SETUP, ActionKeys.SETUP_SERVICE_ACCOUNT, new SettingsMap());
			} else {
				nextItem = new ChatItem2(
					Routes.SETUP, ActionKeys.ACCOUNT_TYPE, new SettingsMap());
			}
		}

		appControl.attachView(nextItem);
		
	}
	
}
