/*
 * A Command that, when its action reports itself available, attaches that action's route to the
 * host's application context; otherwise execute does nothing.
 */
package unnamed;

class ConditionalTask extends Command {
	final EditProfileController host;
	final ProfileAction action;

	ConditionalTask(final EditProfileController host, final ProfileAction action) {
		this.host = host;
		this.action = action;
	}

	@Override
	public void execute() {
		if(this.canExecute()) {
			host.applicationContext.attachView(action.getRoute());
		}
	}

	@Override
	public boolean canExecute() {
		return action.isAvailable();
	}
}
