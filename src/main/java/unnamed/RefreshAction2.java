/*
 * Command enabled once the chat screen has started. It unblocks the view model and resets the
 * screen's start and edit flags. It then refreshes itself and the open-target and edit commands so
 * they follow the new flags.
 */
package unnamed;

class RefreshAction2 extends Command {

    final ChatViewController screen;

    RefreshAction2(ChatViewController controller) {
        this.screen = controller;
    }

    @Override
    public void execute() {
        ((ChatViewContract) this.screen.viewModel).setBlocked(false);
        this.screen.canStart = true;
        this.screen.started = false;
        this.screen.canEdit = true;
        update();
        this.screen.openTargetCommand.update();
        this.screen.editCommand.update();
    }

    @Override
    public boolean canExecute() {
        return this.screen.started;
    }

}
