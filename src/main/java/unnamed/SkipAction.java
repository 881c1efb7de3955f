/*
 * Command built by ChatTabRoute. It is enabled while the SetupModel reports back enabled, and it
 * attaches the model's back route, or does nothing when that route is null.
 */
package unnamed;

class SkipAction extends Command {

    final ChatTabRoute owner;

    SkipAction(ChatTabRoute owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {

        ChatItem2 backRoute = ((SetupModel) this.owner.viewModel).getBackRoute();
        if (backRoute != null) {
            this.owner.applicationContext.attachView(backRoute);

        }
    }

    @Override
    public boolean canExecute() {
        return ((SetupModel) this.owner.viewModel).isBackEnabled();
    }
}
