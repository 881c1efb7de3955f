/*
 * Builds a settings model from six injected routes and wires nine settings commands on the view.
 * Each command reads a route or a flag from the model through RouteProvider and opens the route
 * through the application context. The route setters must run before createViewModel, because the
 * model takes the field values at creation and later setter calls do not reach it. The start,
 * stop, pause and resume hooks do nothing.
 */
package unnamed;

import com.tellevel.astrachat.views.options.SettingsPresenterContract;
import app.session.RouteProvider;
import models.SettingsModel;

public class OptionsPresenter extends AbstractPresenter
{

	/**
	 * Route fields start null and change only through the public setters below; any that are still
	 * null are passed to the model as null.
	 */
	private ChatItem2 routeA;
	private ChatItem2 routeB;
	private ChatItem2 routeC;
	private ChatItem2 routeD;
	private ChatItem2 routeE;
	private ChatItem2 routeG;


    @Override
    protected void onStart()
    {
    }

    @Override
    protected ControllerModel createViewModel()
    {
        SettingsModel model = new SettingsModel();
        
        model.setRouteB(routeB);
        model.setRouteC(routeC);
        model.setRouteD(routeD);
        model.setRouteA(routeA);
        model.setRouteG(routeG);
        model.setRouteE(routeE);
        
        return model;
    }

    @Override
    protected Class getViewClass()
    {
        return SettingsPresenterContract.class;
    }

    @Override
    protected void onBindView()
    {
        SettingsPresenterContract contract = (SettingsPresenterContract)view;
        // The view model built above is read through the RouteProvider interface; if the model
        // does not implement it, the cast throws and no command is bound.
        RouteProvider routeProvider = (RouteProvider)viewModel;

        // Each helper installs its command through a different setter on the contract, so the
        // order of these calls does not affect which command ends up in which slot.
        bindFirstAction(contract, routeProvider);
        bindSecondAction(contract, routeProvider);
        bindThirdAction(contract, routeProvider);
        bindFourthAction(contract, routeProvider);
        bindFifthAction(contract, routeProvider);
        bindSixthAction(contract, routeProvider);
        bindSeventhAction(contract, routeProvider);
        bindEighthAction(contract, routeProvider);
        bindLastAction(contract, routeProvider);
    }

    private void bindLastAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // Unlike the first five commands, this one re-checks canExecute inside execute, so it
        // opens the error route only while a pending route exists; the route is attached without a
        // null check.
        contract.setChatSupportCommand(new Command() {

            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 route = routeProvider.getErrorRoute();
                    applicationContext.attachView(route);
                }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.hasPendingRoute();
            }
        });
    }

    private void bindFirstAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
    	// execute does not call canExecute itself, so a caller that skips canExecute still gets
    	// the home route opened whenever it is non-null.
    	contract.setSaveCommand(new Command() {
            @Override
            public void execute() {
                    ChatItem2 route = routeProvider.getHomeRoute();
                    
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.hasHomeRoute();
            }
        });
    }

    private void bindSecondAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // Same shape as the save command: the work route opens when it is non-null, and
        // hasWorkRoute is checked only by whoever calls canExecute.
        contract.setBackCommand(new Command() {
            @Override
            public void execute() {
                    ChatItem2 route = routeProvider.getWorkRoute();
                    
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.hasWorkRoute();
            }
        });
    }

    private void bindThirdAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // Opens the login route when it is non-null; execute does not consult hasLoginRoute.
        contract.setSecurityOptionCommand(new Command() {
            @Override
            public void execute() {
                    ChatItem2 route = routeProvider.getLoginRoute();
                    
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.hasLoginRoute();
            }
        });
    }

    private void bindFourthAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // Opens the signup route when it is non-null; execute does not consult hasSignupRoute.
        contract.setEditAccountCommand(new Command() {
            @Override
            public void execute() {
                    ChatItem2 route = routeProvider.getSignupRoute();
                    
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.hasSignupRoute();
            }
        });
    }

    private void bindFifthAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // The enabling flag here is isSyncEnabled rather than a has-route check, and, as with the
        // four commands before it, execute ignores it.
        contract.setNotificationSettingCommand(new Command() {
            @Override
            public void execute() {
                    ChatItem2 route = routeProvider.getSyncRoute();
                    
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.isSyncEnabled();
            }
        });
    }

    private void bindSixthAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // Guarded by the offline flag: the recovery route is fetched and opened only while
        // isOffline is true and the route is non-null.
        contract.setAddFacebookCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 route = routeProvider.getRecoveryRoute();
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
                }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.isOffline();
            }
        });
    }

    private void bindEighthAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // Opens the fallback route only when the provider reports ready, passing it straight to
        // attachView without a null check.
        contract.setResetCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    applicationContext.attachView(routeProvider.getFallbackRoute());
                }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.isReady();
            }
        });
    }

    private void bindSeventhAction(SettingsPresenterContract contract, final RouteProvider routeProvider)
    {
        // Guarded by isEnabled; the pending route is opened only when that flag holds and the
        // route is non-null.
        contract.setResetFacebookPasswordCommand(new Command() {

            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 route = routeProvider.getPendingRoute();
                    
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
                }
            }

            @Override
            public boolean canExecute() {
                return routeProvider.isEnabled();
            }
        });
    }

    
    @Override
    protected void onStop()
    {
    }


    @Override
    protected void onPause()
    {
    }

    @Override
    protected void onResume()
    {
    }


    /**
     * Only createViewModel reads this field, so set it before the model is created.
     */
    public void setRouteC(ChatItem2 routeC)
    {
        this.routeC = routeC;
    }

    public void setRouteD(ChatItem2 routeD)
    {
        this.routeD = routeD;
    }

    public void setRouteA(ChatItem2 routeA)
    {
        this.routeA = routeA;
    }

    public void setRouteB(ChatItem2 routeB)
    {
        this.routeB = routeB;
    }

    public void setRouteG(ChatItem2 routeG)
    {
        this.routeG = routeG;
    }

    public void setRouteE(ChatItem2 routeE)
    {
        this.routeE = routeE;
    }


}
