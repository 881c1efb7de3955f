/*
 * Chat navigation command: when the view model reports a route, executing it builds that route
 * from the model and attaches its view.
 */
package unnamed;

class RouteCommand extends Command {
	final ChatViewController owner;
	
	RouteCommand(ChatViewController owner) {
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		if (canExecute()) {
			ChatItem2 routeRecord	= ((ChatViewContract)owner.viewModel).buildRoute();
			owner.applicationContext.attachView(routeRecord);
		}
	}

	@Override
	public boolean canExecute() {
		return ((ChatViewContract)owner.viewModel).hasRoute();
	}
}
