package xmpp.listener;

import unnamed.Command;
import unnamed.ViewInterface;

/**
 * Each callback receives the command concerned. Implementations are reached through the ViewInterface
 * type they extend.
 */
public interface StreamEventListener extends ViewInterface {
	void onCommandReceived(Command command);

	void onCommandStarted(Command command);

	void onCommandFinished(Command command);

	void onCommandFailed(Command command);
}
