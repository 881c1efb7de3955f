package XmppClient;

import util.SettingsMap;

public interface Task {

	// Called when the task is cancelled, either while queued or while running.
	public void execute();

	/**
	 * Runs on a pool worker. settings is null when submitted without settings.
	 */
	public void execute(SettingsMap settings);

}
