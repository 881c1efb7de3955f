/*
 * Declares a view with one command slot that accepts a Command or an ArgumentCommand.
 */
package com.tellevel.astrachat.views.setup;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

public interface SetupCommandTarget extends ViewInterface {
	void setCommand(Command command);
	void setCommand(ArgumentCommand command);
}
