/*
 * Command that takes the clipboard's current text and sets it as the alias on the controller's
 * view model.
 */
package unnamed;

class ChatLinkCopyCommand extends ArgumentCommand {
    final ChatViewController controller;

    ChatLinkCopyCommand(ChatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute(ValueProvider value) {
        String text = this.controller.getClipboardService().getText2();
        ((ChatViewContract) controller.viewModel).setAlias(text);
    }

    @Override
    public boolean canExecute(ValueProvider value) {
        // Enabled only while the clipboard holds text.
        return this.controller.getClipboardService().getText2() != null;
    }
}
