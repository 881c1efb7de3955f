/*
 * Chooses which screen-lock setup view to open next, passing nextRoute along, and fails with
 * RouteException when no lock is configured.
 */
package app.route;

import unnamed.ActionKeys;
import unnamed.AppConfig;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.RouteDelegate;
import unnamed.RouteException;
import unnamed.Routes;
import util.SettingsMap;
import util.StringUtils;

public class ScreenLockRouteDelegate implements RouteDelegate {
	
	SettingsMap nextRoute;
	
	public ScreenLockRouteDelegate (SettingsMap nextRoute) {
		this.nextRoute = nextRoute;
	}

	@Override
	public void start(ApplicationControl appControl) throws RouteException {
		
		// A configured picture lock wins over a passphrase; the passphrase view opens only when
		// there are no extra contacts and the fallback text is non-empty.
		if (AppConfig.getInstance().getExtraContacts().size() > 0) {
			appControl.attachView(new ChatItem2(Routes.SETUP,
					ActionKeys.OPEN_PICTURE_LOCK, nextRoute));
		} else if (!StringUtils.isEmpty(AppConfig.getInstance()
				.getFallbackText())) 
		{
			appControl.attachView(new ChatItem2(Routes.SETUP,
					ActionKeys.OPEN_PASSPHRASE_LOCK, nextRoute));
		} else {
			throw new RouteException("No Screen Lock Configured");
		}

	}

}
