/*
 * Presenter that builds a CallController as the view model for a CallView and hooks nine of the
 * view's commands to it. createViewModel sets up the controller with the call engine for the auth
 * account, the contact, the chat item and the item list. It keeps the controller in the presenter
 * field, which onBindView passes to every binder. Two commands act only when a node is present and
 * navigate to the controller's resolved node; the rest each call one controller method.
 */
package unnamed;

import java.util.List;

/**
 * Binds the CallView commands to CallController calls whose names differ: reject calls
 * enableSpeaker, mute and unmute call startRingtone and stopRingtone, speaker and disable speaker
 * call stopRingback and startRingback.
 */
public class MessageListFragment extends AbstractPresenter {
    private ChatItem2 account;
    private Account authContact;
    private Contact contact;
    private List items;
    private boolean multiSelect;
    /**
     * Set only in createViewModel, so onBindView relies on that having run first; otherwise every
     * command would capture null.
     */
    private CallController presenter;

    public MessageListFragment(Contact contact, Account authContact, ChatItem2 account, List items, boolean multiSelect) {
        this.contact = contact;
        this.authContact = authContact;
        this.account = account;
        this.items = items;
        this.multiSelect = multiSelect;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        this.presenter = new CallController();
        // setEnabled runs again below with multiSelect, after the other setters.
        this.presenter.setEnabled(true);
        // The call engine comes from AccountManager for authContact, setContact also gets
        // authContact, and setSession gets the Contact.
        this.presenter.setCallEngine(AccountManager.getStream(this.authContact));
        this.presenter.setSession(this.contact);
        this.presenter.setContact(this.authContact);
        this.presenter.setNode(this.account);
        this.presenter.setItems(this.items);
        this.presenter.setEnabled(this.multiSelect);
        return this.presenter;
    }

    @Override
    protected Class getViewClass() {
        return CallView.class;
    }

    @Override
    protected void onBindView() {
        // The cast assumes the base class created a CallView from getViewClass.
        CallView view = (CallView) this.view;
        bindSaveAction(view, this.presenter);
        bindLoadAction(view, this.presenter);
        bindSendAction(view, this.presenter);
        bindShareAction(view, this.presenter);
        bindArchiveAction(view, this.presenter);
        bindCancelAction(view, this.presenter);
        bindDeleteAction(view, this.presenter);
        bindRetryAction(view, this.presenter);
        bindOpenAction(view, this.presenter);
    }

    /**
     * Despite its name, this binds the view's call command, and connect runs only while
     * getHomeRoute2 is false.
     */
    private void bindSaveAction(CallView view, final CallController presenter) {
        view.setCallCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    presenter.connect();
                }
            }

            @Override
            public boolean canExecute() {
                return !presenter.getHomeRoute2();
            }
        });
    }

    /**
     * Binds accept call. execute calls answer without consulting canExecute, which always returns
     * true here anyway.
     */
    private void bindLoadAction(CallView view, final CallController presenter) {
        view.setAcceptCallCommand(new Command() {
            @Override
            public void execute() {
                presenter.answer();
            }

            @Override
            public boolean canExecute() {
                return true;
            }
        });
    }

    /**
     * Terminate leaves for the resolved node without hanging up, unlike the end call command, and
     * does nothing when the controller has no node.
     */
    private void bindOpenAction(CallView view, final CallController presenter) {
        view.setTerminateCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 consoleNode = presenter.resolveNode();
                    // The guard in execute repeats canExecute, so a direct call without a node
                    // also does nothing.
                    MessageListFragment.this.applicationContext.attachView(consoleNode);
                }
            }

            @Override
            public boolean canExecute() {
                return presenter.hasNode();
            }
        });
    }

    /**
     * This binding and the next three differ only in the controller method they call. Their
     * canExecute always returns true, so the guard never blocks.
     */
    private void bindRetryAction(CallView view, final CallController presenter) {
        view.setDisableSpeakerCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    presenter.startRingback();
                }
            }

            @Override
            public boolean canExecute() {
                return true;
            }
        });
    }

    private void bindDeleteAction(CallView view, final CallController presenter) {
        view.setSpeakerCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    presenter.stopRingback();
                }
            }

            @Override
            public boolean canExecute() {
                return true;
            }
        });
    }

    private void bindCancelAction(CallView view, final CallController presenter) {
        view.setUnMuteCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    presenter.stopRingtone();
                }
            }

            @Override
            public boolean canExecute() {
                return true;
            }
        });
    }

    private void bindArchiveAction(CallView view, final CallController presenter) {
        view.setMuteCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    presenter.startRingtone();
                }
            }

            @Override
            public boolean canExecute() {
                return true;
            }
        });
    }

    private void bindShareAction(CallView view, final CallController presenter) {
        view.setRejectCallCommand(new Command() {
            @Override
            public void execute() {
                // Unlike most of the bindings, execute here skips the canExecute check.
                presenter.enableSpeaker();
            }

            @Override
            public boolean canExecute() {
                return true;
            }
        });
    }

    /**
     * End call runs hangUp before resolving the node and navigating, and skips both steps when the
     * controller has no node.
     */
    private void bindSendAction(CallView view, final CallController presenter) {
        view.setEndCallCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    presenter.hangUp();
                    ChatItem2 consoleNode = presenter.resolveNode();
                    MessageListFragment.this.applicationContext.attachView(consoleNode);
                }
            }

            @Override
            public boolean canExecute() {
                return presenter.hasNode();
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
