package unnamed;

/**
 * Navigates to the route from getHomeRoute2, gated by canRelayContact. A null route is skipped.
 */
class RouteBackAction extends Command {
    final ChatListPresenter controller;

    RouteBackAction(final ChatListPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void execute() {
        if (this.canExecute()) {
            final ChatItem2 backRoute = ((ContactRouteModel) this.controller.viewModel).getHomeRoute2();
            if (backRoute != null) {
                this.controller.applicationContext.attachView(backRoute);
            }
        }
    }

    @Override
    public boolean canExecute() {
        return ((ContactRouteModel) this.controller.viewModel).canRelayContact();
    }
}
