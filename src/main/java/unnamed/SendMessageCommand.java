/*
 * Pauses the controller, then attaches a chat item with the edit action. The item carries the
 * typed text together with the view model's current account and contact in a settings map.
 */
package unnamed;

import util.SettingsMap;

/**
 * Send message command. This command is executed when the send button is
 * pressed.
 *
 */
class SendMessageCommand extends ArgumentCommand {

    final ChatViewController controller;

    SendMessageCommand(ChatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute(ValueProvider valueProvider) {
        if (valueProvider == null) {
            throw new NullPointerException(
                    "attempt to pass a Null modelBoundObject into sendCommand"
                            + " in ChatViewController");
        }

        Object modelBoundObject = valueProvider.getValue();
        // Defaults to empty, so a null or non-String value still produces a chat item with an
        // empty message.
        String message = "";

        if (modelBoundObject != null && modelBoundObject instanceof String) {
            message = (String) modelBoundObject;
        }

        controller.pause();

        SettingsMap props = new SettingsMap();
        controller.applicationContext.attachView(new ChatItem2(Routes.CHAT, ActionKeys.EDIT_CHAT,
                props.setString("message", message).setValue("account",
                        ((ChatViewContract) controller.viewModel).getAccount()).setValue(
                        "contact",
                        ((ChatViewContract) controller.viewModel).getContact())));
    }

    @Override
    public boolean canExecute(ValueProvider valueProvider) {
        // Always true; the null provider check happens in execute.
        return true;
    }
}
