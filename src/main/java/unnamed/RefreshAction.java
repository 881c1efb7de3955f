/*
 * Command that opens the setup route's terms view, enabled only while the screen's
 * WelcomeViewModel allows viewing the terms.
 */
package unnamed;

class RefreshAction extends Command {
    final LockSettingsController screen;

    RefreshAction(LockSettingsController screen) {
        this.screen = screen;
    }

    @Override
    public void execute() {
        this.screen.applicationContext.attachView(new ChatItem2(Routes.SETUP, ActionKeys.VIEW_TOS, null));
    }

    @Override
    public boolean canExecute() {
        return ((WelcomeViewModel) this.screen.viewModel).canViewTerms();
    }
}
