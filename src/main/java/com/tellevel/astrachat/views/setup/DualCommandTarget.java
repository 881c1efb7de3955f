/*
 * Declares a view that takes two commands, each slot accepting either a plain Command or an
 * ArgumentCommand.
 */
package com.tellevel.astrachat.views.setup;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

public interface DualCommandTarget extends ViewInterface {
	void setFirstCommand(Command command);
	void setFirstCommand(ArgumentCommand command);
	
	void setSecondCommand(Command command);
	void setSecondCommand(ArgumentCommand command);
}
