/*
 * Reacts to an end-of-chat action. When the view model has both an account and a contact, it
 * attaches a chat item carrying them. It then either navigates to the controller's target route at
 * once or, if an "alert" flag is set in the settings map, gives the view model a pending action
 * that navigates later. If either the account or the contact is missing, it goes straight to the
 * target route.
 */
package unnamed;

import util.SettingsMap;

/**
 * Command that reports the current account and contact, then shows the target route.
 */
class ContactActionCommand extends Command {
    final ChatViewController controller;

    ContactActionCommand(ChatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        final Account a = ((ChatViewContract) controller.viewModel).getAccount();
        final Contact c = ((ChatViewContract) controller.viewModel).getContact();

        if ((a == null) || (c == null)) {
            controller.applicationContext.attachView(controller.targetRoute);
        } else {
            final SettingsMap props = new SettingsMap();
            controller.applicationContext.attachView(new ChatItem2(Routes.CHAT, ActionKeys.END_CHAT, props.setValue("account", a).setValue("contact", c)));

            // Read after attachView returns, so the flag reflects whatever the map holds by then;
            // an absent flag counts as false.
            final boolean doPopup = props.getBooleanOr("alert", false);

            if (!doPopup) {
                controller.applicationContext.attachView(controller.targetRoute);
            } else {
                // defer the navigation until the view model runs this action
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs the runnable stored under "runnable" first, so the navigation below
                        // happens only after it.
                        Runnable rc = (Runnable) props.getValueOr("runnable", (Object) null);
                        rc.run();
                        // now lets push the route to the correct location
                        controller.applicationContext.attachView(controller.targetRoute);
                    }
                };
                ((ChatViewModel) controller.viewModel).setPendingAction(runnable);
            }
        }
    }

    @Override
    public boolean canExecute() {
        return true;
    }
}
