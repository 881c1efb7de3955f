/*
 * Presenter for a setup screen. The setters store four routes and an enabled flag, createViewModel
 * copies them into an AppLockModel, and onBindView installs commands on the PartialCommandTarget
 * that navigate to routes the model resolves. The setters must run before createViewModel, because
 * later changes do not reach the model.
 */
package unnamed;

import com.tellevel.astrachat.views.setup.PartialCommandTarget;

public class SetupScreenPresenter extends AbstractPresenter {


    private ChatItem2 homeRoute;
    private ChatItem2 contactRoute;
    private ChatItem2 backRoute;
    private ChatItem2 cancelRoute;
    private boolean enabled;


    @Override
    protected void onStart() {
    }

    public void setHomeRoute(ChatItem2 homeRoute) {
        this.homeRoute = homeRoute;
    }

    public void setContactRoute(ChatItem2 contactRoute) {
        this.contactRoute = contactRoute;
    }

    public void setBackRoute(ChatItem2 backRoute) {
        this.backRoute = backRoute;
    }

    public void setCancelRoute(ChatItem2 cancelRoute) {
        this.cancelRoute = cancelRoute;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected ControllerModel createViewModel() {
        AppLockModel appLockModel = new AppLockModel();
        // The slots are renamed on the way: contactRoute becomes the back route, homeRoute the
        // main route, backRoute the lock route and cancelRoute the picture-lock route.
        appLockModel.setBackRoute(contactRoute);
        appLockModel.setMainRoute(homeRoute);
        appLockModel.setLockRoute(backRoute);
        appLockModel.setPictureLockEnabled(enabled);
        appLockModel.setPictureLockRoute(cancelRoute);
        return appLockModel;
    }

    @Override
    protected Class getViewClass() {
        return PartialCommandTarget.class;
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onBindView() {
        final AppLockModel appLockModel = (AppLockModel)viewModel;
        final PartialCommandTarget setupScreen = (PartialCommandTarget)view;

        // bindAddContact and bindContact both call setFirstCommand, in that order, and
        // bindPictureLock calls setSecondCommand.
        bindAddContact(setupScreen, appLockModel);
        bindContact(setupScreen, appLockModel);
        bindPictureLock(setupScreen, appLockModel);
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onStop() {
    }

    private void bindAddContact(PartialCommandTarget setupScreen, final AppLockModel model) {
        setupScreen.setFirstCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    // Navigates to the model's back route, which holds contactRoute, only when
                    // hasBackRoute is true.
                    applicationContext.attachView(model.getBackRoute());
                }
            }

            @Override
            public boolean canExecute() {
                return model.hasBackRoute();
            }
        });
    }

    private void bindPictureLock(PartialCommandTarget setupScreen, final AppLockModel model) {
        setupScreen.setSecondCommand(new ArgumentCommand() {
            @Override
            public void execute(ValueProvider vp) {
                // execute attaches the route from switchToPictureLock without calling canExecute
                // itself, so the caller decides whether the password check comes first.
                applicationContext.attachView(model.switchToPictureLock());
            }

            @Override
            public boolean canExecute(ValueProvider vp) {
                // Only String values are tested; anything else, null included, gives false.
                if (!(vp.getValue() instanceof String)) {
                    return false;
                }

                String password = (String)vp.getValue();
                return model.unlock(password);
            }
        });
    }

    private void bindContact(PartialCommandTarget setupScreen, final AppLockModel model) {
        setupScreen.setFirstCommand(new ArgumentCommand() {
            @Override
            public void execute(ValueProvider vp) {
                // Navigates to resolveMainRoute directly; the tryUnlock check happens only in
                // canExecute.
                applicationContext.attachView(model.resolveMainRoute());
            }

            @Override
            public boolean canExecute(ValueProvider vp) {
                if (!(vp.getValue() instanceof String)) {
                    return false;
                }

                String password = (String)vp.getValue();
                return model.tryUnlock(password);
            }
        });
    }
}
