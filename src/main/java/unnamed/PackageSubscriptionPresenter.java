/*
 * Presents package subscription. It creates a SubscriptionWizard view model for the MSISDN, and on
 * binding it wires a back command that reattaches the originating chat item and a subscribe
 * command that passes the selected package to the wizard. The start, stop, pause and resume hooks
 * are empty.
 */
package unnamed;

import com.tellevel.astrachat.views.subscription.SubscriptionView;
import app.wizard.SubscriptionWizard;

public class PackageSubscriptionPresenter extends AbstractPresenter {

    private String      msisdn;

    private ChatItem2 action;

    /**
     * Only msisdn is required; action may be null, and then back does nothing.
     */
    public PackageSubscriptionPresenter(String msisdn, ChatItem2 action) {
        if (msisdn == null) {
            throw new IllegalArgumentException(
                    "MSISDN cannot be null fro subscription");
        }
        this.msisdn = msisdn;
        this.action = action;
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected ControllerModel createViewModel() {
        return new SubscriptionWizard(msisdn);
    }

    @Override
    protected Class getViewClass() {
        return SubscriptionView.class;
    }

    @Override
    protected void onBindView() {
        final SubscriptionView view = (SubscriptionView) this.view;
        final SubscriptionWizard viewModel = (SubscriptionWizard) this.viewModel;

        addPurchaseAction(view, viewModel);
        addSelectionListener(view, viewModel);
    }

    private void addPurchaseAction(final SubscriptionView view,
            final SubscriptionWizard viewModel) {
        // Back is always enabled; it reattaches the stored chat item through applicationContext.
        view.setBackCommand(new Command() {

            @Override
            public void execute() {
                if (action != null) {
                    applicationContext.attachView(action);
                }
            }

            @Override
            public boolean canExecute() {
                return true;

            }
        });
    }

    private void addSelectionListener(final SubscriptionView view,
            final SubscriptionWizard viewModel) {
        view.setSubscribeCommand(new ArgumentCommand() {

            @Override
            public void execute(ValueProvider selection) {
                // The cast expects a Result, which is what canExecute accepts.
                viewModel.subscribeToPackage((Result) selection.getValue());
            }

            @Override
            public boolean canExecute(ValueProvider selection) {
                // Enabled only for a non-null selection while the wizard is in state 6. In that
                // state a value that is not a Result throws IllegalArgumentException rather than
                // returning false; in any other state the value is not inspected.
                boolean accepts = false;
                if (selection != null && 
                        viewModel.getState() == 6) {
                    if (selection.getValue() instanceof Result) {
                        accepts = true;
                    } else {
                        throw new IllegalArgumentException(
                                "Expecting ManggaPacakge - PackageSubscriptionViewController");
                    }
                }
                return accepts;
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
