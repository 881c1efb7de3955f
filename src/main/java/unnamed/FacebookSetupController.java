/*
 * Presenter for the Facebook sign-in step of setup. The account, the two routes and the two flags
 * set through the setters go into a FacebookLoginModel when the view model is built. onBindView
 * wires save, sign-in, skip and, when a first route exists, back commands on the
 * FacebookCommandTarget view to that model. Each command re-checks its own canExecute, asks the
 * model for the next route and attaches it only when one is returned.
 */
package unnamed;

import app.facebook.FacebookLoginModel;
import com.tellevel.astrachat.views.setup.facebook.FacebookCommandTarget;

public class FacebookSetupController extends AbstractPresenter {
    private MutableAccount account;
    private ChatItem2 firstRoute;
    private ChatItem2 secondRoute;
    private boolean facebookEnabled;
    private boolean chatEnabled;

    public FacebookSetupController(MutableAccount account, ChatItem2 firstRoute, ChatItem2 secondRoute) {
        this.account = account;
        this.firstRoute = firstRoute;
        this.secondRoute = secondRoute;
    }

    /**
     * Both flags are read only by createViewModel, so they must be set before the view model is
     * built to take effect.
     */
    public void setFacebookEnabled(boolean facebookEnabled) {
        this.facebookEnabled = facebookEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        FacebookLoginModel model = new FacebookLoginModel(this.account, this.firstRoute, this.secondRoute, this.facebookEnabled);
        // chatEnabled becomes the model's connected state, separate from the facebookEnabled value
        // passed to the constructor.
        model.setConnected(this.chatEnabled);
        return model;
    }


    @Override
    protected Class getViewClass() {
        return FacebookCommandTarget.class;
    }

    @Override
    protected void onBindView() {
        final FacebookCommandTarget target = (FacebookCommandTarget) this.view;
        final FacebookLoginModel model = (FacebookLoginModel) this.viewModel;
        // Save moves on to the model's success route once the model reports that the login
        // succeeded.
        target.setSaveCommand(new Command() {
            @Override
            public void execute() {
                if (this.canExecute()) {
                    ChatItem2 route = model.getSuccessRoute();
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
                }

            }

            @Override
            public boolean canExecute() {
                return model.isSucceeded();
            }
        });
        // Sign-in starts the login in the model and follows whatever route it returns, if any.
        target.setSignInCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 route = model.startLogin();
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
                }
            }

            @Override
            public boolean canExecute() {
                return model.canLogin();
            }
        });
        // Skip leaves for the finished route, allowed only while the model is idle.
        target.setSkipCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 route = model.getFinishedRoute();
                    if (route != null) {
                        applicationContext.attachView(route);
                    }
                }
            }

            @Override
            public boolean canExecute() {
                return model.isIdle();
            }
        });
        // The back command is only offered when there is a route to go back to.
        if (this.firstRoute != null) {
            // Back aborts the login and follows the returned route, allowed only while the model
            // is not logged in.
            target.setBackCommand(new Command() {
                @Override
                public void execute() {
                    if (this.canExecute()) {
                        ChatItem2 route = model.abortLogin();
                        if (route != null) {
                            applicationContext.attachView(route);
                        }
                    }
                }

                @Override
                public boolean canExecute() {
                    return model.isNotLoggedIn();
                }
            });
        }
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
