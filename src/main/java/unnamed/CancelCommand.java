/*
 * Cancels the registration model's current operation. It is enabled only while the model reports
 * it is cancellable. execute re-checks this and otherwise does nothing.
 */
package unnamed;

class CancelCommand extends Command {

    final ContactEditController controller;
    final RegistrationModel model;

    CancelCommand(ContactEditController controller, RegistrationModel model) {
        this.controller = controller;
        this.model = model;
    }

    @Override
    public void execute() {
        if (canExecute())
            model.cancel();
    }

    @Override
    public boolean canExecute() {
        return model.isCancellable();
    }

}
