/*
 * Presenter for a setup view that offers a route-filter command and a send command.
 * createViewModel builds a PictureLockRoute from the three targets set beforehand. onBindView
 * wires both commands on the SetupCommandTarget view to the view model, used as a RouteProvider;
 * each command moves the application to a route the provider gives.
 */
package unnamed;

import com.tellevel.astrachat.views.setup.SetupCommandTarget;

import java.util.ArrayList;

public class ContactSetupController extends AbstractPresenter {
    private ChatItem2 secondTarget;
    private ChatItem2 firstTarget;
    private ChatItem2 thirdTarget;

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        // The targets are read only here, so setters called after the view model is built do not
        // change its routes.
        PictureLockRoute route = new PictureLockRoute();
        route.setSuccessRoute(this.secondTarget);
        route.setFailRoute(this.firstTarget);
        route.setBackRoute(this.thirdTarget);
        return route;
    }

    @Override
    protected Class getViewClass() {
        return SetupCommandTarget.class;
    }

    @Override
    protected void onBindView() {
        final RouteProvider provider = (RouteProvider) this.viewModel;
        final SetupCommandTarget target = (SetupCommandTarget) this.view;
        this.bindFilterAction(target, provider);
        this.bindSendAction(target, provider);
    }

    private void bindSendAction(final SetupCommandTarget target, final RouteProvider provider) {
        target.setCommand(new Command() {
            @Override
            public void execute() {
                // Sending attaches the home route only when the provider reports it is ready.
                if (this.canExecute()) {
                    ContactSetupController.this.applicationContext.attachView(provider.getHomeRoute2());
                }

            }

            @Override
            public boolean canExecute() {
                return provider.isReady();
            }
        });
    }

    private void bindFilterAction(SetupCommandTarget target, final RouteProvider provider) {
        target.setCommand(new ArgumentCommand() {
            @Override
            public void execute(ValueProvider value) {
                // execute does not repeat the canExecute check before attaching the next route.
                ContactSetupController.this.applicationContext.attachView(provider.nextRoute());
            }

            @Override
            public boolean canExecute(ValueProvider value) {
                // Checking also stores the routes: a value holding an ArrayList is passed to
                // setRoutes, and its result decides whether the command may run; any other value
                // disables the command.
                if (!(value.getValue() instanceof ArrayList)) {
                    return false;
                } else {
                    ArrayList routes = (ArrayList) value.getValue();
                    return provider.setRoutes(routes);
                }
            }
        });
    }

    public void setFirstTarget(ChatItem2 target) {
        this.firstTarget = target;
    }

    public void setSecondTarget(ChatItem2 target) {
        this.secondTarget = target;
    }

    public void setThirdTarget(ChatItem2 target) {
        this.thirdTarget = target;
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
