package com.tellevel.astrachat.views.options;

import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The notification settings screen: it goes back to the settings.
 */
public interface NotificationPresenterContract extends ViewInterface {
	void setBackCommand(Command command);
}
