/*
 * Presenter for a StreamDataListener view that builds an AccountSelectionModel from the two chat
 * items and wires three view commands to it. One command changes the account type, one moves to
 * the secondary item, and one moves to the primary item carrying the chosen type. The setters must
 * be called before createViewModel, because it copies both items into the new model.
 */
package unnamed;

import xmpp.listener.StreamDataListener;

public class AccountSelectorFragment extends AbstractPresenter {
    private ChatItem2 primaryAccount;
    private ChatItem2 secondaryAccount;

    public void setPrimaryAccount(ChatItem2 primary) {
        this.primaryAccount = primary;
    }

    public void setSecondaryAccount(ChatItem2 secondary) {
        this.secondaryAccount = secondary;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        AccountSelectionModel selectionModel = new AccountSelectionModel();
        selectionModel.setPrimaryAccount(this.primaryAccount);
        selectionModel.setSecondaryAccount(this.secondaryAccount);
        return selectionModel;
    }

    @Override
    protected Class getViewClass() {
        return StreamDataListener.class;
    }

    @Override
    protected void onBindView() {
        // The casts assume the base class supplied a StreamDataListener view and the model made by
        // createViewModel.
        StreamDataListener boxView = (StreamDataListener) this.view;
        AccountSelectionModel accountSelectionModel = (AccountSelectionModel) this.viewModel;
        bindAccountTypeListener(boxView, accountSelectionModel);
        bindPrimaryAction(boxView, accountSelectionModel);
        bindSecondaryAction(boxView, accountSelectionModel);
    }

    /**
     * Bound to onCommand, this navigates to the secondary item, since the model's getHomeRoute2
     * returns secondaryAccount. Nothing happens when no secondary item was set.
     */
    private void bindPrimaryAction(StreamDataListener boxView, final AccountSelectionModel model) {
        boxView.onCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 homeRoute2 = model.getHomeRoute2();
                    AccountSelectorFragment.this.applicationContext.attachView(homeRoute2);
                }
            }

            @Override
            public boolean canExecute() {
                return model.hasSecondaryAccount();
            }
        });
    }

    private void bindAccountTypeListener(StreamDataListener boxView, final AccountSelectionModel model) {
        boxView.onArgumentCommand(new ArgumentCommand() {
            @Override
            public void execute(ValueProvider provider) {
                if (canExecute(provider)) {
                    model.setAccountType(((Integer) provider.getValue()).intValue());
                }
            }

            @Override
            public boolean canExecute(ValueProvider val) {
                // The type check comes before the range check, so a non-Integer value is refused
                // here instead of failing the cast in execute. A value such as 4 is also refused,
                // which keeps setAccountType from throwing on this path.
                if (!(val.getValue() instanceof Integer)) {
                    return false;
                }
                return model.isAccountTypeValid(((Integer) val.getValue()).intValue());
            }
        });
    }

    private void bindSecondaryAction(StreamDataListener boxView, final AccountSelectionModel model) {
        // Navigates to the primary item after getAccountWithType stamps the current type on it. It
        // does nothing while no primary item is set.
        boxView.onCommandComplete(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 accountWithTypeSelected = model.getAccountWithType();
                    AccountSelectorFragment.this.applicationContext.attachView(accountWithTypeSelected);
                }
            }

            @Override
            public boolean canExecute() {
                return model.hasPrimaryAccount();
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
