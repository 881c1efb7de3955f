/*
 * Command that tells the RegistrationModel to go back; execute does nothing while canGoBack is
 * false.
 */
package unnamed;

class GoBackCommand extends Command {
    final ContactEditController owner;
    final RegistrationModel navigator;

    GoBackCommand(ContactEditController owner, RegistrationModel navigator) {
        this.owner = owner;
        this.navigator = navigator;
    }

    @Override
    public void execute() {
        if (canExecute()) {
            navigator.goBack();
        }
    }

    @Override
    public boolean canExecute() {
        return navigator.canGoBack();
    }
}
