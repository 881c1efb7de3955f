/*
 * Command that, when the registration model reports a verification session, attaches that session
 * through the owning controller's applicationContext; otherwise execute does nothing.
 */
package unnamed;

class GuardedAction extends Command
{
    final ContactEditController owner;
    final RegistrationModel presenter;

    GuardedAction(ContactEditController owner, RegistrationModel presenter)
    {
        this.owner = owner;
        this.presenter = presenter;
    }

    @Override
    public void execute()
    {
        if (canExecute())
        {
            owner.applicationContext.attachView(presenter.getVerificationSession());
        }
    }

    @Override
    public boolean canExecute()
    {
        return presenter.hasVerificationSession();
    }
}
