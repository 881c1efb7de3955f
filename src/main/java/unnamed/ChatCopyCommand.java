/*
 * Command that copies a chat message's text to the controller's clipboard; it can always run.
 */
package unnamed;

class ChatCopyCommand extends ArgumentCommand {
    final ChatViewController controller;

    ChatCopyCommand(ChatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute(ValueProvider value) {
        // A missing value is rejected up front with a NullPointerException.
        if (value == null) {
            throw new NullPointerException("modelBoundObject null in ChatViewController's copy command.");
        } else {
            ChatMessageModel message = (ChatMessageModel) value.getValue();
            String text = message.getText();
            // A message without text copies an empty string rather than null.
            if (text == null) {
                text = "";
            }

            this.controller.getClipboardService().setText2(text);
        }
    }

    @Override
    public boolean canExecute(ValueProvider value) {
        return true;
    }
}
