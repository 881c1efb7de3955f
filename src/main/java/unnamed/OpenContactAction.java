/*
 * Command that opens the chat route, passing the view model's account and contact in a
 * SettingsMap, and then pauses the chat screen. It is enabled only while the view model reports
 * its typing indicator.
 */
package unnamed;

import util.SettingsMap;

class OpenContactAction extends Command {

    final ChatViewController screen;

    OpenContactAction(ChatViewController controller) {
        this.screen = controller;
    }

    @Override
    public void execute() {
        this.screen.applicationContext.attachView(
                new ChatItem2(Routes.CHAT, ActionKeys.SEND_FILE,
                        new SettingsMap().setValue("account", ((ChatViewContract) this.screen.viewModel).getAccount())
                                .setValue("contact", ((ChatViewContract) this.screen.viewModel).getContact())));
        this.screen.pause();
    }

    @Override
    public boolean canExecute() {
        return ((ChatViewContract) this.screen.viewModel).isTypingIndicator();
    }
}
