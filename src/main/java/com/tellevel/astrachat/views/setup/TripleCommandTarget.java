/*
 * Declares a view that takes three commands, each slot overloaded to accept either a plain Command
 * or an ArgumentCommand.
 */
package com.tellevel.astrachat.views.setup;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

public interface TripleCommandTarget extends ViewInterface {
	void setFirstCommand(Command command);
	void setFirstCommand(ArgumentCommand command);
	
	void setSecondCommand(Command command);
	void setSecondCommand(ArgumentCommand command);
	
	void setThirdCommand(Command command);
	void setThirdCommand(ArgumentCommand command);
}
