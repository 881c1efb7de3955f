/*
 * Presenter that picks a view model by account type and wires navigation commands onto an
 * EventListenerRegistry view. The command classes reach back through owner.viewModel and cast it
 * to SetupModel, so the model built in createViewModel must support that cast when those commands
 * run.
 */
package unnamed;

import app.contacts.Contact;

public class ChatTabRoute extends AbstractPresenter {

    private final Account account;
    private final ChatItem2 routeBack;
    private ChatItem2 routeNext;

    public ChatTabRoute(Account account, ChatItem2 routeBack, ChatItem2 routeNext) {
        this.account = account;
        this.routeBack = routeBack;
        this.routeNext = routeNext;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        // Account type 1 gets an InviteContactModel with both routes; any other type gets a
        // NumberVerificationModel, which is not given routeNext.
        return this.account.getAccountType() == 1 ?
            new InviteContactModel(this.account, this.routeBack, routeNext) :
            new NumberVerificationModel(account, routeBack);
    }

    @Override
    protected Class getViewClass() {
        return EventListenerRegistry.class;
    }

    @Override
    protected void onBindView() {
        EventListenerRegistry container = (EventListenerRegistry) view;

        ContinueAction continueAction = new ContinueAction(this);
        // ContinueAction is attached to the model as well as registered in the view's command
        // slot.
        viewModel.attach(continueAction);
        container.addOnCommand(continueAction);


        container.addCommand(new BackAction(this));
        container.removeCommand(new SkipAction(this));

        container.addBackCommand(new OpenTargetCommand(this));

        container.addDoneCommand(new ProcessTask(this));

        container.addFilter(new ArgumentCommand() {

            @Override
            public void execute(ValueProvider value){
             
            }

            @Override
            public boolean canExecute(ValueProvider value){
                // Unlike the command classes, the filter checks the model's type first and reports
                // not executable for any other model.
                if(viewModel instanceof SetupModel){
                    return ((SetupModel) viewModel).isReady();
                }
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }
}
