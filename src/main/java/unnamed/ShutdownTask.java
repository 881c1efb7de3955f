/*
 * Command that ends the application process through its owner's context; always executable.
 */
package unnamed;

class ShutdownTask extends Command {

  final LockSettingsController owner;

  ShutdownTask(LockSettingsController c) {
    super();
    this.owner = c;
  }

  @Override
  public void execute() {
    owner.applicationContext.killProcess();
  }

  @Override
  public boolean canExecute() {
    return true;
  }
}
