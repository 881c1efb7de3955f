package com.tellevel.astrachat.views.setup;

import unnamed.Command;
import unnamed.ControllerView;

/**
 * View with a single slot that only takes a plain Command.
 */
public interface SingleCommandTarget extends ControllerView {
	void setCommand(Command command);
}
