package com.tellevel.astrachat.views.setup;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ControllerView;

/**
 * Like the dual target, except the second slot only takes an ArgumentCommand.
 */
public interface PartialCommandTarget extends ControllerView {
	void setFirstCommand(Command command);
	void setFirstCommand(ArgumentCommand command);
	
	void setSecondCommand(ArgumentCommand command);
}
