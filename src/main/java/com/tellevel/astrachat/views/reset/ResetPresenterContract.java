package com.tellevel.astrachat.views.reset;

import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The reset screen: it wipes the application's data.
 */
public interface ResetPresenterContract extends ViewInterface {
	void setWipeCommand(Command command);
}
