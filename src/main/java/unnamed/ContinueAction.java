/*
 * Command bound by ChatTabRoute. It is enabled while the SetupModel's picture-lock flag is set,
 * and it attaches the model's home route, or does nothing if that route is null.
 */
package unnamed;

class ContinueAction extends Command {

    final ChatTabRoute owner;

    ContinueAction(ChatTabRoute owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {

        ChatItem2 homeRoute = ((SetupModel) owner.viewModel).getHomeRoute();
        if (homeRoute != null) {
            this.owner.applicationContext.attachView(homeRoute);
        }
    }

    @Override
    public boolean canExecute() {
        return ((SetupModel) this.owner.viewModel).isPictureLockEnabled();
    }
}
