/*
 * Command that opens the account route from the presenter's ContactRouteModel, but only while
 * account relaying is allowed; if the view model is not a ContactRouteModel, both methods throw on
 * the cast.
 */
package unnamed;

class ForwardRouteAction extends Command {
    final ChatListPresenter controller;

    ForwardRouteAction(final ChatListPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void execute() {
        if (this.canExecute()) {
            final ChatItem2 accountRoute = ((ContactRouteModel) this.controller.viewModel).buildAccountRoute();
            if (accountRoute != null) {
                this.controller.applicationContext.attachView(accountRoute);
            }
        }
    }

    @Override
    public boolean canExecute() {
        return ((ContactRouteModel) this.controller.viewModel).canRelayAccount();
    }
}
