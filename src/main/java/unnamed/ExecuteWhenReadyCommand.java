/*
 * Only while the model is confirming the phone, asks it to verify the network and send the SMS.
 * execute re-checks this and otherwise does nothing.
 */
package unnamed;

class ExecuteWhenReadyCommand extends Command {

    final ContactEditController controller;
    final RegistrationModel model;

    ExecuteWhenReadyCommand(ContactEditController controller, RegistrationModel model) {
        this.controller = controller;
        this.model = model;
    }

    @Override
    public void execute() {
        if (canExecute())
            model.verifyNetworkAndSendSms();
    }

    @Override
    public boolean canExecute() {
        return model.isConfirmingPhone();
    }

}
