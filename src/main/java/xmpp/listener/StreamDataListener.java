/*
 * Callback contract, itself a ViewInterface, for receiving a command, its completion, and argument
 * commands.
 */
package xmpp.listener;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ViewInterface;

public interface StreamDataListener extends ViewInterface {
	void onCommand(Command command);

	void onCommandComplete(Command command);

	void onArgumentCommand(ArgumentCommand command);
}
