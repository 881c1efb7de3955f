package unnamed;

class RouteCommand extends Command {
	final ChatViewController owner;
	
	RouteCommand(ChatViewController owner) {
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		if (canExecute()) {
			// Navigates only when the model reports that it has a route to build.
			Route routeRecord	= ((ChatViewContract)owner.viewModel).buildRoute();
			owner.applicationContext.navigate(routeRecord);
		}
	}

	@Override
	public boolean canExecute() {
		return ((ChatViewContract)owner.viewModel).hasRoute();
	}
}
