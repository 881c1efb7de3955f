/*
 * Presenter for notification options. createViewModel builds a PreferenceStore holding the route
 * given to setRoute, and onBindView installs a back command on the view that navigates to the
 * model's home route. setRoute must be called before the model is created for the route to reach
 * it.
 */
package unnamed;

import app.session.PreferenceSource;
import app.session.PreferenceStore;

import com.tellevel.astrachat.views.options.NotificationPresenterContract;

public class OptionsPresenter3 extends AbstractPresenter {

    private ChatItem2 route;

    public OptionsPresenter3(){
        
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {

        PreferenceStore model = new PreferenceStore();
        // Holds whatever setRoute stored before this call, null if it was never called.
        model.setRoute(route);

        return model;
    }

    @Override
    protected Class getViewClass() {
        return NotificationPresenterContract.class;
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onBindView() {

        // The PreferenceStore created above must implement PreferenceSource, or this cast
        // fails.
        PreferenceSource model = (PreferenceSource)viewModel;
        NotificationPresenterContract presenter = (NotificationPresenterContract)view;

        bindButtons(presenter, model);
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onStop() {
    }



    private void bindButtons(NotificationPresenterContract presenter, final PreferenceSource model) {
        // The back command does nothing unless the model reports a route; otherwise it attaches
        // the view for getHomeRoute2.
        presenter.setBackCommand(new Command() {
            @Override
            public void execute() {
                if (canExecute()) {
                    ChatItem2 route = model.getHomeRoute2();
                    applicationContext.attachView(route);
                }
            }

            @Override
            public boolean canExecute() {
                return model.hasRoute();
            }
        });
    }

    public void setRoute(ChatItem2 chatItem2) {
        this.route = chatItem2;
    }
}
