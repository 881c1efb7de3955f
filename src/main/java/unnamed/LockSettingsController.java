package unnamed;

public class LockSettingsController extends AbstractPresenter {

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        LockSettingsViewModel model = new LockSettingsViewModel();
        model.setFeatureEnabled(AccountTypes.PRIMARY_TYPE == 1);
        return model;
    }

    @Override
    protected Class getViewClass() {
        return LockSettingsView.class;
    }

    @Override
    protected void onBindView() {
        LockSettingsView v = (LockSettingsView) view;
        v.setOpenDiagnosticsAction(new OpenDiagnosticsAction(this));
        v.setRouteTaskAction(new RouteTask(this));
        v.setRefreshAction(new RefreshAction(this));
        v.setShutdownAction(new ShutdownTask(this));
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
