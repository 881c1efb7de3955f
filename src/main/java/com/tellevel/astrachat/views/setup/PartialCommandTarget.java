/*
 * Declares a view with two command slots: the first takes a Command or an ArgumentCommand, the
 * second only an ArgumentCommand.
 */
package com.tellevel.astrachat.views.setup;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

public interface PartialCommandTarget extends ViewInterface {
	void setFirstCommand(Command command);
	void setFirstCommand(ArgumentCommand command);
	
	void setSecondCommand(ArgumentCommand command);
}
