/*
 * While the registration model is in an error state, asks it to recover. execute itself does not
 * re-check canExecute.
 */
package unnamed;

class ConnectCommand extends Command {

    final ContactEditController controller;
    final RegistrationModel model;

    ConnectCommand(ContactEditController controller, RegistrationModel model) {
        this.controller = controller;
        this.model = model;
    }

    @Override
    public void execute() {
        model.recoverFromError();
    }

    @Override
    public boolean canExecute() {
        return model.isErrorState();
    }

}
