/*
 * Declares a view with a single slot that accepts only a plain Command.
 */
package com.tellevel.astrachat.views.setup;

import unnamed.Command;
import unnamed.ViewInterface;

public interface SingleCommandTarget extends ViewInterface {
	void setCommand(Command command);
}
