/*
 * Presenter for WelcomeView. Its model enables the feature only when AccountTypes.PRIMARY_TYPE
 * equals 1. Binding wires register, privacy, terms and skip to four command objects that receive
 * this presenter. All lifecycle hooks are empty.
 */
package unnamed;

public class LockSettingsController extends AbstractPresenter {

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        WelcomeViewModel model = new WelcomeViewModel();
        model.setFeatureEnabled(AccountTypes.PRIMARY_TYPE == 1);
        return model;
    }

    @Override
    protected Class getViewClass() {
        return WelcomeView.class;
    }

    @Override
    protected void onBindView() {
        WelcomeView v = (WelcomeView) view;
        v.setRegisterCommand(new OpenDiagnosticsAction(this));
        v.setPrivacyCommand(new RouteTask(this));
        v.setTosCommand(new RefreshAction(this));
        v.setSkipCommand(new ShutdownTask(this));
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
