package com.tellevel.astrachat.views.options;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

/**
 * The security options screen, bound by OptionsScreen: save and go on, choose the screen lock, and
 * the burn time and encryption timeout, each given as a Long.
 */
public interface OptionsView extends ViewInterface {
	void setFirstCommand(Command command);

	void setSecondCommand(Command command);

	void setFirstToggleCommand(ArgumentCommand command);

	void setSecondToggleCommand(ArgumentCommand command);
}
