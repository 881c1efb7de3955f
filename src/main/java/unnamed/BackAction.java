/*
 * Command bound by ChatTabRoute. It is enabled while the SetupModel reports contact enabled, and
 * it attaches the model's contact route, doing nothing when that route is null.
 */
package unnamed;

class BackAction extends Command {

    final ChatTabRoute owner;

    BackAction(ChatTabRoute owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {

        ChatItem2 contactRoute = ((SetupModel) owner.viewModel).getContactRoute();
        if (contactRoute != null) {
            this.owner.applicationContext.attachView(contactRoute);
        }
    }

    @Override
    public boolean canExecute() {
        return ((SetupModel) this.owner.viewModel).isContactEnabled();
    }
}
