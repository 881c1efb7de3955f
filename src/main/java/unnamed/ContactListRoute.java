/*
 * Presenter for the contact list view. It builds a NumberVerificationModel, treats it as a
 * MediaEntry and installs two commands. Select records the entry's jid and caption in the
 * account's session and then moves to the entry's source item; open moves to its target item. Each
 * execute first checks its own canExecute, so invoking a disabled command has no effect.
 */
package unnamed;

import com.tellevel.astrachat.views.contact.ContactListView;
import java.util.ArrayList;

public class ContactListRoute extends AbstractPresenter {

    private final Account account;
    private final ChatItem2 routeBack;

    public ContactListRoute(Account account, ChatItem2 routeBack) {
        this.account = account;
        this.routeBack = routeBack;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        return new NumberVerificationModel(account, routeBack);
    }

    @Override
    protected Class getViewClass() {
        return ContactListView.class;
    }

    @Override
    protected void onBindView() {
        ContactListView contactListView = (ContactListView) view;

        // This cast requires the model from createViewModel to be a MediaEntry; it is final so the
        // anonymous commands can capture it.
        final MediaEntry mediaEntry = (MediaEntry) viewModel;

        bindSelectAction(mediaEntry, contactListView);
        bindOpenAction(mediaEntry, contactListView);
    }

    private void bindOpenAction(final MediaEntry mediaEntry, ContactListView contactListView) {
        contactListView.setOpenCommand(new Command() {

            @Override
            public void execute() {
                // Navigation needs both visibility and a non-null target; a null target leaves the
                // current view in place.
                if (canExecute() && mediaEntry.getTargetItem() != null) {
                    applicationContext.attachView(mediaEntry.getTargetItem());
                }
            }

            @Override
            public boolean canExecute() {
                return mediaEntry.isVisible();
            }
        });
    }

    private void bindSelectAction(final MediaEntry mediaEntry, ContactListView contractListView) {
        contractListView.setSelectCommand(new Command() {

            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 selectRoute = mediaEntry.getSourceItem();
                    if (selectRoute != null) {
                        // add the contact
                        AccountManager.getSessionInfo(account).onMessagesReceived(mediaEntry.getJid(), mediaEntry.getCaption(), new ArrayList());
                        applicationContext.attachView(selectRoute);
                    }
                }
            }

            @Override
            public boolean canExecute() {
                return mediaEntry.isPlayable();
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
