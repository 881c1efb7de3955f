/*
 * Presenter for a conversation screen. It keeps an editable account and three routes, builds a
 * ConversationModel from the account, and on binding hands send, attach, call and back commands to
 * the ConversationView. Each command is given this presenter; the route fields are
 * package-visible, and routeSkip is also open to subclasses.
 */
package unnamed;

public class ConversationRoute extends AbstractPresenter {

    MutableAccount account;
    ChatItem2 routeBack;
    ChatItem2 routeNext;
    protected ChatItem2 routeSkip;

    public ConversationRoute(MutableAccount account, ChatItem2 routeBack, ChatItem2 routeNext, ChatItem2 routeSkip) {
        this.account = account;
        this.routeBack = routeBack;
        this.routeNext = routeNext;
        this.routeSkip = routeSkip;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        return new ConversationModel(account);
    }

    @Override
    protected Class getViewClass() {
        return ConversationView.class;
    }

    @Override
    protected void onBindView() {
        ConversationView contactView = (ConversationView) view;

        contactView.setSendCommand(new SendCommand(this));

        contactView.setAttachCommand(new AttachCommand(this));

        contactView.setCallCommand(new AttachCommand(this));
        contactView.setBackCommand(new BackCommand(this));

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
