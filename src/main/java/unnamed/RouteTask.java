package unnamed;

/**
 * Command that opens the privacy policy route.
 */
class RouteTask extends Command {
  /**
   * Owner of RouteTask.
   */
  final LockSettingsController owner;

  /**
   * Constructs a RouteTask for an owner.
   */
  RouteTask(final LockSettingsController owner) {
    this.owner = owner;
  }

  @Override
  public void execute() {
    owner.applicationContext.attachView(new ChatItem2(Routes.SETUP,
        ActionKeys.VIEW_PRIVACY_POLICY, null));
  }

  @Override
  public boolean canExecute() {
    // Runs only while the lock is enabled; the owner's view model must be a WelcomeViewModel or the
    // cast throws.
    return ((WelcomeViewModel) owner.viewModel).isLockEnabled();
  }
}
