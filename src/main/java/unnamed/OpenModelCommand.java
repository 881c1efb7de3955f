/*
 * Initializes a chat view model once from an AccountContact value. canExecute checks the value's
 * type and that the view model has neither an account nor a contact. execute then passes the
 * account's roster, the account and the contact to init.
 */
package unnamed;

import app.contacts3.AccountContact;

/**
 * Command that initializes the view model from the provided account and contact,
 * if the view model has none yet.
 */
class OpenModelCommand extends ArgumentCommand {

    final ChatViewController controller;

    OpenModelCommand(ChatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute(ValueProvider valueProvider) {
        // When canExecute is false, execute returns silently, so calling it again on an
        // initialized model changes nothing.
        if (canExecute(valueProvider)) {
            if ((valueProvider.getValue()) instanceof AccountContact) {
                final AccountContact ach = ((AccountContact) valueProvider
                        .getValue());
                ((ChatViewModel) controller.viewModel).init(
                        AccountManager.getRoster(ach.getAccount()),
                        ach.getAccount(), ach.getContact());
            } else {
                throw new IllegalArgumentException(
                        "model from modelBoundObject of wrong type.");
            }
        }
    }

    @Override
    public boolean canExecute(ValueProvider valueProvider) {
        if (valueProvider == null
                || !(valueProvider.getValue() instanceof AccountContact)) {
            return false;
        }

        // Both must be null; a model holding only one of them is not reinitialized.
        return (((ChatViewModel) controller.viewModel).getAccount() == null
                && ((ChatViewModel) controller.viewModel).getContact() == null);
    }
}
