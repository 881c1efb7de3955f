/*
 * A command that attaches a new setup-route view keyed by DIAGNOSTIC_SETUP to the owner's
 * application context; canExecute returns true every time.
 */
package unnamed;

class OpenDiagnosticsAction extends Command {
    final LockSettingsController owner;

    OpenDiagnosticsAction(LockSettingsController owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        this.owner.applicationContext.attachView(new ChatItem2(Routes.SETUP, ActionKeys.DIAGNOSTIC_SETUP, null));
    }

    @Override
    public boolean canExecute() {
        return true;
    }
}
