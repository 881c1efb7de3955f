/*
 * Declares the four plain commands a sign-in setup view accepts: sign in, skip, back and save.
 */
package com.tellevel.astrachat.views.setup.facebook;

import unnamed.Command;
import unnamed.ViewInterface;

public interface FacebookCommandTarget extends ViewInterface {

	void setSignInCommand(Command command);
	void setSkipCommand(Command command);
	void setBackCommand(Command command);
	void setSaveCommand(Command command);

}
