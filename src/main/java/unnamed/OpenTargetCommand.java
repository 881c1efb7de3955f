/*
 * A Command on a ChatTabRoute whose SetupModel enables "done"; executing attaches the model's
 * cancel route when one exists.
 */
package unnamed;

class OpenTargetCommand extends Command {

	final ChatTabRoute owner;

	OpenTargetCommand(ChatTabRoute route) {
		super();
		owner = route;
	}

	@Override
	public void execute() {
		ChatItem2 route = ((SetupModel) owner.viewModel).getCancelRoute();
		if(route != null) {
			owner.applicationContext.attachView(route);
		}
	}

	@Override
	public boolean canExecute() {
		return ((SetupModel) owner.viewModel).isDoneEnabled();
	}

}
