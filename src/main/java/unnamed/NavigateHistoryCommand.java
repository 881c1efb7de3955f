/*
 * Command that calls getHomeRoute2 on the RegistrationModel, guarded by isCodeEntryReady; when
 * that is false execute does nothing.
 */
package unnamed;

class NavigateHistoryCommand extends Command {
    final ContactEditController owner;
    final RegistrationModel navigator;

    NavigateHistoryCommand(ContactEditController owner, RegistrationModel navigator) {
        this.owner = owner;
        this.navigator = navigator;
    }

    @Override
    public void execute() {
        if (canExecute()) {
            navigator.getHomeRoute2();
        }
    }

    @Override
    public boolean canExecute() {
        return navigator.isCodeEntryReady();
    }
}
