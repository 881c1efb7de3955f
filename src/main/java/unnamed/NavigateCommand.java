/*
 * Once the registration model reports it is registered, navigates to the route returned by
 * getAccountSession. execute does not re-check canExecute.
 */
package unnamed;

class NavigateCommand extends Command {

    final ContactEditController controller;
    final RegistrationModel model;

    NavigateCommand(ContactEditController controller, RegistrationModel model) {
        this.controller = controller;
        this.model = model;
    }

    @Override
    public void execute() {
        controller.applicationContext.attachView(model.getAccountSession());
    }

    @Override
    public boolean canExecute() {
        return model.isRegistered();
    }

}
