/*
 * Shows the subscription purchase screen by following a SubscriptionWizard's integer state. Each
 * state change picks one of three ViewFlipper pages (subscribed, packages, no packages), shows or
 * clears a progress or alert dialog, and logs a page name to analytics. The model and the back and
 * subscribe commands are injected through the setters, which must run before updateViewFromModel
 * first reads the model. Tapping a package runs the subscribe command with it, and the retry
 * button resets the model. Cancelling a progress dialog, the alert's OK button and the back key
 * all go through the back command.
 */
package com.tellevel.astrachat.views.subscription;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tellevel.astrachat.views.ViewActivityBase;

import app.resources.AppResources;
import app.wizard.SubscriptionWizard;
import unnamed.AnalyticsTracker;
import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.Result;
import unnamed.ServiceLocator;
import unnamed.ValueProvider;

public class PackageSubscriptionViewActivity extends ViewActivityBase {

    /**
     * Child indexes inside the subscription_flipper layout; their order must match the layout's
     * children.
     */
    private static final int SUBSCRIBED_VIEW = 0;
    private static final int PACKAGES_VIEW = 1;
    private static final int NO_PACKAGES_VIEW = 2;
    private SubscriptionWizard model;
    private TextView noPackagesViewDetail;
    private Button noPackagesViewRetry;
    private ViewFlipper viewFlipper;
    /**
     * Last state passed to handleStateChanged; it starts at 0, so the comparison alone could never
     * act on an initial state of 0.
     */
    private int previousModelState;
    private ListView packagesListView;
    private Command backCommand;
    private PackageAdapter adapter;
    private TextView subscriptionExpiresText;
    private ArgumentCommand subscribeCommand;
    private TextView subscriptionStatus;
    private boolean initialised = false;


    @Override
    protected void updateViewFromModel() {

        // Views and listeners are wired once, and the first handleStateChanged call here runs
        // unconditionally so that an initial state of 0, equal to the default previousModelState,
        // still starts loading.
        if (!initialised) {
            getSupportActionBar().setTitle(AppResources.StringIds.purchase_subscription);

            viewFlipper = (ViewFlipper) findViewById(AppResources.ViewIds.subscription_flipper);

            noPackagesViewDetail = (TextView) findViewById(AppResources.ViewIds.error_detail);

            subscriptionExpiresText = (TextView) findViewById(AppResources.ViewIds.subscription_expires);

            noPackagesViewRetry = (Button) findViewById(AppResources.ViewIds.button_retry);

            packagesListView = (ListView) findViewById(AppResources.ViewIds.pacakge_list);

            subscriptionStatus = (TextView) findViewById(AppResources.ViewIds.subscription_status);

            packagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final Result aPackage = (Result) packagesListView.getItemAtPosition(i);
                    subscribe(aPackage);
                }
            });

            noPackagesViewRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    model.reset();
                }
            });

            handleStateChanged(model.getState());

            initialised = true;
        }
        // Later calls act only when the model reports a state different from the one last handled,
        // so repeated refreshes in the same state do not recreate dialogs or adapters.
        final int newState = model.getState();
        if (newState != previousModelState) {
            handleStateChanged(newState);
        }


    }

    @Override
    public int getContentViewId() {
        return AppResources.LayoutIds.purchase_subscription;
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setSubscribeCommand(ArgumentCommand subscribeCommand) {
        this.subscribeCommand = subscribeCommand;
    }

    /**
     * Maps wizard state codes to screen changes: 0 starts loading the subscription and 2 resumes
     * the wizard. The running states 1, 4 and 8 show a cancelable progress dialog over the
     * packages page, and 3, 5, 7 and 10 show the error page with a reason. State 6 lists the
     * packages, 9 shows the current subscription and 11 confirms the request.
     */
    private void handleStateChanged(int newState) {
        // Recorded before acting, so updateViewFromModel skips this state on its next call.
        previousModelState = newState;
        String page = "";
        // Clears any dialog left from the previous state; states that need one set it again below,
        // and an unlisted code leaves the screen with no dialog and logs an empty page name.
        setDialog(null);
        switch (newState) {
            case 0:
                model.loadSubscription();
                page = "START";
                break;
            case 1:
                viewFlipper.setDisplayedChild(PACKAGES_VIEW);
                createDialogue(getText(AppResources.StringIds.label_subscription_retrieving_subscription));
                page = "RUNNING_MANGGA_ACCOUNT_RETRIEVAL";
                break;
            case 3:
                viewFlipper.setDisplayedChild(NO_PACKAGES_VIEW);
                noPackagesViewDetail.setText(AppResources.StringIds.label_subscription_account_unavailable);
                page = "ERROR_MANGGA_ACCOUNT_RETRIEVAL";
                break;
            case 2:

                model.resume();
                page = "SUCCESS_MANGGA_ACCOUNT_RETRIEVAL";
                break;

            case 4:
                viewFlipper.setDisplayedChild(PACKAGES_VIEW);
                createDialogue(getText(AppResources.StringIds.message_subscription_gettingPrices));
                page = "RUNNING_GET_PRICES";
                break;

            case 5:
                viewFlipper.setDisplayedChild(NO_PACKAGES_VIEW);
                noPackagesViewDetail.setText(AppResources.StringIds.message_subscription_noSubscriptions);
                page = "ERROR_GET_PRICES";
                break;

            case 6:
                viewFlipper.setDisplayedChild(PACKAGES_VIEW);

                // A fresh adapter is built each time state 6 is entered, so the list reflects the
                // wizard's package array at that moment.
                adapter = new PackageAdapter(this, android.R.layout.simple_list_item_1, model.getPackages());
                packagesListView.setAdapter(adapter);
                page = "GET_PRICES_PRICES_AVAILABLE";
                break;

            case 7:
                viewFlipper.setDisplayedChild(NO_PACKAGES_VIEW);
                noPackagesViewDetail.setText(AppResources.StringIds.message_subscription_noSubscriptions);
                page = "GET_PRICES_NO_PRICES_AVAILABLE";
                break;

            case 8:
                viewFlipper.setDisplayedChild(PACKAGES_VIEW);
                createDialogue(getText(AppResources.StringIds.message_subscription_subscribing));
                page = "RUNNING_SUBSCRIBE";
                break;

            case 10:
                viewFlipper.setDisplayedChild(NO_PACKAGES_VIEW);
                noPackagesViewDetail.setText(AppResources.StringIds.label_subscription_failed_subscription);
                page = "ERROR_SUBSCRIBE";
                break;

            case 9:
                viewFlipper.setDisplayedChild(SUBSCRIBED_VIEW);
                // Formats the remaining day count into the expiry label, and the expiry itself
                // with the default locale's short date and time format.
                subscriptionStatus.setText(String.format(getString(AppResources.StringIds.label_subscription_expires), model.getHomeRoute2().getRemainingDays()));
                subscriptionExpiresText.setText(java.text.DateFormat.getInstance().format(model.getHomeRoute2().getExpiry()));
                page = "SUBSCRIBED";
                break;

            case 11:
                page = "DONE_REQUEST";
                // The OK button runs the back command when it can execute; the alert is stored as
                // the current dialog so the next state change clears it.
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(AppResources.StringIds.purchase_subscription)
                        .setMessage(AppResources.StringIds.message_subscription_requestSend)
                        .setPositiveButton(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (backCommand.canExecute()) {
                                    backCommand.execute();
                                }
                            }
                        }).show();
                setDialog(dialog);
                break;


        }
        // Only failures to create the tracker are caught; they are printed and the state change
        // still completes.
        try {
            ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("PackageSubscriptionViewActivity", "State Change", page, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }


    private void createDialogue(CharSequence label) {

        // Indeterminate, cancelable progress dialog; cancelling it dismisses it and leaves the
        // screen through the back command if that can run.
        setDialog(ProgressDialog.show(this, null, label, true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (backCommand.canExecute()) {
                    backCommand.execute();
                }

            }

        }));
    }


    public void subscribe(final Result packageToSubscribe) {
        // The subscribe command takes its argument through a ValueProvider, so the chosen package
        // is wrapped and checked with canExecute before execute.
        ValueProvider parameter = new ValueProvider() {
            @Override
            public Object getValue() {
                return packageToSubscribe;
            }
        };

        if (subscribeCommand.canExecute(parameter)) {
            subscribeCommand.execute(parameter);
        }
    }

    public void setModel(SubscriptionWizard model) {
        this.model = model;
    }

    @Override
    public void onBackPressed() {
        // The back command takes precedence, and the default back action runs only when the
        // command cannot execute.
        if (backCommand.canExecute()) {
            backCommand.execute();
        } else {
            super.onBackPressed();
        }
    }
}
