/*
 * Pairs a key with a value and gives the value for display, masked through StringUtils.mask when
 * the application supports screen lock.
 */
package xmpp.stream;

import unnamed.ApplicationControl;
import unnamed.ServiceLocator;
import util.StringUtils;

public class DisplayName {

	public final String key;
	public final String value;

	public DisplayName(String name, String domainPart) {
		key = name;
		value = domainPart;
	}

	public String getDisplayName() {
		try {
			ApplicationControl control = (ApplicationControl) ServiceLocator
					.create(ApplicationControl.class);
			if (!control.isSupportScreenLock()) {
				return value;
			}
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) {
		}

		// Also reached when the ApplicationControl service cannot be created, since both
		// exceptions are swallowed.
		return StringUtils.mask(value);
	}
}
