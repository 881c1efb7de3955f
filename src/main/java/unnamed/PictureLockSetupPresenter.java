/*
 * Presenter for a lock screen with two command slots. createViewModel builds a PasswordEntryState
 * from the three routes set beforehand, and onBindView installs commands on the DualCommandTarget
 * in the order back, picture-lock field, send SMS, done. The setters must run before the model is
 * created, since it copies the routes at that moment.
 */
package unnamed;

import com.tellevel.astrachat.views.setup.DualCommandTarget;

public class PictureLockSetupPresenter extends AbstractPresenter {

    private ChatItem2 nextRoute;
    private ChatItem2 cancelRoute;
    private ChatItem2 backRoute;


    @Override
    protected void onStart() {
    }

    public void setNextRoute(ChatItem2 nextRoute) {
        this.nextRoute = nextRoute;
    }

    @Override
    protected ControllerModel createViewModel() {

        PasswordEntryState model = new PasswordEntryState();
        // The routes go into differently named model slots: backRoute into setPendingRoute,
        // nextRoute into setRoute and cancelRoute into setNextRoute.
        model.setPendingRoute(backRoute);
        model.setRoute(nextRoute);
        model.setNextRoute(cancelRoute);

        return model;
    }

    @Override
    protected Class getViewClass() {
        return DualCommandTarget.class;
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onBindView() {
        // viewModel must also be a LockModel, so the PasswordEntryState from createViewModel must
        // implement it or this cast throws.
        final LockModel model = (LockModel)viewModel;
        DualCommandTarget lockScreen = (DualCommandTarget)view;

        bindBackButton(lockScreen, model);
        bindPictureLockField(lockScreen, model);
        bindSendSmsButton(lockScreen, model);
        bindDoneButton(lockScreen, model);
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onStop() {
    }

    public void setCancelRoute(ChatItem2 cancelRoute) {
        this.cancelRoute = cancelRoute;
    }

    private void bindBackButton(DualCommandTarget lockScreen, final LockModel model) {
        lockScreen.setSecondCommand(new Command() {
            @Override
            public void execute() {
                if(canExecute()) {
                    // Attaches the route that hasBackRoute returns, but only when getHomeRoute2
                    // reports true.
                    applicationContext.attachView(model.hasBackRoute());
                }
            }

            @Override
            public boolean canExecute() {
                return model.getHomeRoute2();
            }
        });
    }

    private void bindPictureLockField(DualCommandTarget lockScreen, final LockModel model) {
        // Takes a String value only; any other value makes canExecute false and execute a no-op.
        lockScreen.setFirstCommand(new ArgumentCommand() {
            @Override
            public void execute(ValueProvider vp) {
                if (canExecute(vp)) {
                    // The string has already passed unlock in canExecute before it is handed to
                    // tryUnlock.
                    String location = (String)vp.getValue();
                    model.tryUnlock(location);
                }
            }

            @Override
            public boolean canExecute(ValueProvider vp) {
                if(!(vp.getValue() instanceof String)) {
                    return false;
                }

                String location = (String)vp.getValue();
                return model.unlock(location);
            }
        });
    }

    private void bindSendSmsButton(DualCommandTarget lockScreen, final LockModel model) {
        lockScreen.setFirstCommand(new Command() {
            @Override
            public void execute() {
                if(canExecute()) {
                    ChatItem2 route = model.isPictureLockActive();
                    // isPictureLockActive may return null, and then no view is attached.
                    if(route != null) {
                        applicationContext.attachView(route);
                    }
                }
            }

            @Override
            public boolean canExecute() {
                return model.getBackRoute();
            }
        });
    }

    private void bindDoneButton(DualCommandTarget lockScreen, final LockModel model) {
        // Same String guard as the picture-lock field: a message that passes tryPasscode is then
        // stored with setMessage.
        lockScreen.setSecondCommand(new ArgumentCommand() {
            @Override
            public void execute(ValueProvider vp) {
                if (canExecute(vp)) {
                    String message = (String)vp.getValue();
                    model.setMessage(message);
                }
            }

            @Override
            public boolean canExecute(ValueProvider vp) {
                if (!(vp.getValue() instanceof String)) {
                    return false;
                }

                String message = (String)vp.getValue();
                return model.tryPasscode(message);
            }
        });
    }

    public void setBackRoute(ChatItem2 backRoute) {
        this.backRoute = backRoute;
    }
}
