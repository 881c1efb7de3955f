package xmpp.listener;

import unnamed.Command;
import unnamed.Listener;

/**
 * Each callback receives the command concerned. Implementations are reached through the Listener
 * type they extend.
 */
public interface StreamEventListener extends Listener {
	void onCommandReceived(Command command);

	void onCommandStarted(Command command);

	void onCommandFinished(Command command);

	void onCommandFailed(Command command);
}
