/*
 * Registration screen that mirrors a RegistrationModel into a ViewFlipper, input fields and
 * dialogs, and routes user actions into injected Command objects. The model and commands come in
 * through setters and must be set before updateViewFromModel runs, because it and the text
 * watchers call into them. On its first call updateViewFromModel binds views and watchers. On
 * every call it copies country code and phone number from the model into the fields, then runs
 * handleStateChanged only when the integer model state differs from the last one handled. Watchers
 * write edits back into the model and restyle buttons from each command's canExecute.
 */
package com.tellevel.astrachat.views.setup.mangga;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;

import util.StringUtils;

import com.melreno.mangga.R;
import com.tellevel.astrachat.views.ViewActivityBase;

import animation.ViewAnimationHelper;

import unnamed.ApplicationControl;
import unnamed.Command;
import unnamed.AnalyticsTracker;
import unnamed.RegistrationModel;
import unnamed.ServiceLocator;

public class ManggaSetupViewActivity extends ViewActivityBase implements TextWatcher {
    /**
     * Child indexes passed to ViewFlipper.setDisplayedChild, so each value must match the position
     * of the matching child in the content layout's flipper.
     */
    private final static int ENTER_PHONENUMBER_VIEW = 0;
    private final static int DID_NOT_RECIEVE_SMS_VIEW = 1;
    private final static int SERVER_UNREACHABLE_VIEW = 2;
    private final static int WAITING_FOR_SMS_VIEW = 3;
    private final static int MANGGA_SPLASH_VIEW = 4;

    // Flipper for user, cellular data required
    private final static int CELULAR_DATA_REQUIRED_VIEW = 5;


    protected RegistrationModel model;
    private Command saveCommand;
    private Command retryCommand;

    private Command backCommand;
    private Command cancelCommand;
    private Command selectCountryCodeCommand;
    private Command requestSmsVerificationCommand;
    private Command checkCodeCommand;
    private Command checkPersistentDataCommand;

    /**
     * Last state handed to handleStateChanged. It starts at 0, so a model whose first state is 0
     * gets no state handling.
     */
    private int previousModelState;

    /**
     * Guards the one-time view lookup and listener registration in updateViewFromModel.
     */
    private boolean initialized;

    private Button countryCodeButton;
    private EditText countryCodeField;
    private EditText phoneNumberField;
    private Button nextButton;
    private Button submitCodeFailureButton;
    private TextView codeInvalidManual;
    private TextView phoneNumber;
    private TextView detailError;
    private TextView remainingTime;
    private ProgressBar remainingTimeProgress;
    private TextView editNumber;

    private ViewFlipper viewFlipper;

    private EditText failureEnterCodeField;
    /**
     * Kept in a field so onDestroy can remove the same watcher instance it added.
     */
    private TextWatcher watcherCodeFailure;

    /**
     * Countdown shown while waiting for the SMS. Only one runs at a time: state 8 cancels the old
     * one before starting another.
     */
    private CountDownTimer remainingTimeTimer;


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops further onTick calls writing into views of a destroyed activity.
        if(remainingTimeTimer != null) {
            remainingTimeTimer.cancel();
            remainingTimeTimer = null;
        }

        // Detaching the watchers stops text events from reaching a model that is nulled just
        // below.
        if(failureEnterCodeField != null) {
            failureEnterCodeField.removeTextChangedListener(watcherCodeFailure);
        }

        if(phoneNumberField != null) {
            phoneNumberField.removeTextChangedListener(this);
        }

        // Ensure that this object gets cleaned up by the garbage collector.
        backCommand = null;
        cancelCommand = null;
        checkCodeCommand = null;
        requestSmsVerificationCommand = null;
        model = null;
        retryCommand = null;
        saveCommand = null;
        selectCountryCodeCommand = null;
    }

    /**
     * Called to push model data into the UI. The first call binds every view, so the field null
     * checks further down only matter if binding found no view.
     */
    protected void updateViewFromModel() {
        if(!initialized) {

            getSupportActionBar().show();
            getSupportActionBar().setTitle(R.string.title_registration);


            viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
            countryCodeButton = (Button) findViewById(R.id.country_code_button);
            phoneNumberField = (EditText) findViewById(R.id.phone_field);
            nextButton = (Button)findViewById(R.id.next_button);
            submitCodeFailureButton = (Button) findViewById(R.id.btnSubmitCodeFailure);

            // The activity itself is the phone watcher: its onTextChanged stores each edit with
            // model.setPhoneNumber and refreshes the next button.
            phoneNumberField.addTextChangedListener(this);

            failureEnterCodeField = (EditText) findViewById(R.id.code_failure);
            detailError = (TextView) findViewById(R.id.txtDetailError);
            countryCodeField = (EditText) findViewById(R.id.country_code_field);

            // The country code is written to the model on afterTextChanged, after the edit is
            // applied, and then the next button is restyled.
            countryCodeField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {  }
                @Override
                public void afterTextChanged(Editable s) {
                    model.setCountryCode(s.toString());
                    updateNextButton();
                }
            });
            // Each edit to the manual code field becomes the model's activation code, and the
            // submit button's clickable state and alpha follow checkCodeCommand.canExecute.
            watcherCodeFailure = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    model.setActivationCode(s.toString());
                    setFailureEnterCodeState();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) {  }

            };
            failureEnterCodeField.addTextChangedListener(watcherCodeFailure);
            // Sets the submit button's initial look before anything is typed, so checkCodeCommand
            // must already be set.
            setFailureEnterCodeState();

            phoneNumber = (TextView) findViewById(R.id.phone_label);
            remainingTime = (TextView) findViewById(R.id.remaining_time);
            remainingTimeProgress = (ProgressBar) findViewById(R.id.remaining_time_progress);
            editNumber = (TextView) findViewById(R.id.edit_number);
            editNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel(null);
                }
            });

            codeInvalidManual = (TextView) findViewById(R.id.code_invalid_manual);

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // State 6 is the one handleStateChanged shows with the phone entry view. Focus is
            // posted so it is requested after the current UI pass rather than during setup.
            if(model.getState() == 6) {
                phoneNumberField.post(new Runnable() {
                    @Override
                    public void run() {
                        phoneNumberField.requestFocus();
                    }
                });
            }

            initialized = true;
        }

        String phoneNumberText = model.getPhoneNumber();
        String countryCode = model.getCountryCode();
        String countryName = model.getCountryName();

        if(
                (countryCodeButton != null) && //Don't update the text if it's already set correctly, otherwise it will move the selection to the end.
                !(countryCodeButton.getText().toString().equals(countryCode))
        ) {
            countryCodeButton.setText(countryName);
        }
        if(countryCodeField != null 	//only update position if called for the first time, but not like for example when item is selected
                && StringUtils.isEmpty(countryCodeField.getText().toString())) {
            // setText fires the country watcher, so the same code is written back into the model
            // and the next button is restyled.
            countryCodeField.setText(countryCode);
            countryCodeField.setSelection(countryCode.length());
        }

        if(
                phoneNumberField != null &&
                        phoneNumberText != null && //Don't update the text if it's already set correctly, otherwise it will move the selection to the end.
                        !phoneNumberText.equals(phoneNumberField.getText().toString())
        ) {
            // setText also fires this activity's onTextChanged, which writes the same number back
            // into the model.
            phoneNumberField.setText(phoneNumberText);
            phoneNumberField.setSelection(phoneNumberText.length());
        } else if(
                phoneNumberText == null &&
                        phoneNumberField != null
        ) {
            // Clearing the field fires onTextChanged with an empty string, so a null phone number
            // in the model becomes "" after this update.
            phoneNumberField.setText("");
            phoneNumberField.setSelection(0);
        }

        int state = model.getState();
        //To prevent processing being done multiple times, check for actual state change before handling events.
        if(previousModelState != state) {
            // Recorded before handling, so if handling leads to another update the nested call
            // sees the same state and does not handle it twice.
            previousModelState = state;
            handleStateChanged(state);
        }
    }

    /**
     * Maps each model state to a screen, dialog or command. Unlisted states get only the reset
     * done in the first two lines.
     */
    private void handleStateChanged(int state) {
        // Every transition starts by hiding the invalid-code hint and passing null to setDialog
        // before a case may set its own dialog.
        codeInvalidManual.setVisibility(View.INVISIBLE);
        setDialog(null);

        switch(state) {
            case 1:
                // Celular Data Required
                flipToView(CELULAR_DATA_REQUIRED_VIEW);
                break;
            case 6:
                flipToView(ENTER_PHONENUMBER_VIEW);

                // The toast appears only when the model reports ready on arrival at the phone
                // entry screen.
                if(model.isReady()) {
                    Toast.makeText(
                            this,
                            getString(R.string.message_sms_lookup_failed),
                            Toast.LENGTH_SHORT
                    ).show();
                }

                updateNextButton();

                break;


            case 7:
                // Non-cancelable confirmation showing the international number. Send runs the SMS
                // request unless the activity is finishing, and Edit runs backCommand.
                setDialog(
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.title_confirm_phone_verification_code)
                                .setCancelable(false)
                                .setMessage(
                                        String.format(
                                                getString(R.string.message_send_verification_code_to),
                                                model.getInternationalPhoneNumber()
                                        )
                                )
                                .setPositiveButton(
                                        R.string.menu_send,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!isFinishing()) {
                                                    setDialog(null);
                                                    requestSmsVerificationCommand.execute();
                                                }
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        R.string.menu_edit,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setDialog(null);
                                                backCommand.execute();
                                            }
                                        }
                                ).show()
                );
                break;
            case 8: {
                codeInvalidManual.setVisibility(View.INVISIBLE);
                // The waiting screen shows the formatted number with a leading "+".
                phoneNumber.setText(
                        "+" + model.formatPhoneNumber()
                );
                flipToView(WAITING_FOR_SMS_VIEW);

                AsyncOperation asyncOperation = model.getPendingTask();

                // Re-entering state 8 cancels the old countdown so two timers never write to the
                // same label.
                if (remainingTimeTimer != null) {
                    remainingTimeTimer.cancel();
                    remainingTimeTimer = null;
                }

                // With no pending task no countdown starts, and the label and bar keep whatever
                // they showed before.
                if (asyncOperation != null) {
                    remainingTimeProgress.setMax(60);

                    // Ticks once per second for the task's remaining time. Example: 45000 ms left
                    // gives 45000/60000 = 0 minutes and 45000%60000/1000 = 45 seconds, so "0:45"
                    // is shown and progress is 60 - 45 = 15 of 60.
                    final CountDownTimer timer = new CountDownTimer(asyncOperation.getRemainingTime(), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            remainingTime.setText(String.format(
                                    "%01d:%02d",
                                    (int) (millisUntilFinished / 60000d),
                                    (int) ((millisUntilFinished % 60000) / 1000d))
                            );
                            remainingTimeProgress.setProgress(
                                    (int) (60 - (millisUntilFinished / 1000))
                            );
                        }

                        @Override
                        public void onFinish() {
                            //NOOP
                        }
                    };

                    // When the pending task completes the countdown is stopped, even if time
                    // remains.
                    asyncOperation.addListener(new ProgressListener() {
                        @Override
                        public void onProgress(int currentProgress, String message) {

                        }

                        @Override
                        public void onComplete() {
                            timer.cancel();
                        }
                    });

                    remainingTimeTimer = timer;
                    timer.start();
                }

                break;
            }
            case 10:
                // States 10, 11 and 9 share one view and differ only in the detail text. State 9
                // sets none and keeps the previous text.
                detailError.setText(getResources().getString(R.string.message_smsFailed));
                flipToView(SERVER_UNREACHABLE_VIEW);
                break;

            case 11:
                detailError.setText(R.string.message_smsErrorServerUnreachable);
                flipToView(SERVER_UNREACHABLE_VIEW);
                break;


            case 9:
                flipToView(SERVER_UNREACHABLE_VIEW);
                break;

            case 12:
                flipToView(DID_NOT_RECIEVE_SMS_VIEW);
                break;


            case 13:
                // Indeterminate progress dialog (last argument true) shown while registering. It
                // stays until the next state change resets the dialog.
                setDialog(ProgressDialog.show(
                        this,
                        null,
                        getResources().getString(R.string.registering),
                        true
                ));
                break;

            case 15:
                // Yes dismisses and runs retryCommand. No dismisses and resets the application
                // through ServiceLocator, where creation errors are only printed.
                setDialog(
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.message_registrationNotComplete)
                                .setPositiveButton(
                                        R.string.button_yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                dialog.dismiss();
                                                retryCommand.execute();
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        R.string.button_no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                dialog.dismiss();
                                                try {
                                                    ((ApplicationControl) ServiceLocator.create(ApplicationControl.class)).reset();
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (InstantiationException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                )
                                .show()
                );
                break;


            case 16:
                // This state has no UI of its own and runs saveCommand directly.
                saveCommand.execute();
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.mangga_setup;
    }


    public void setModel(RegistrationModel model) {
        this.model = model;
    }

    public void onSubmitPhone(View view) {
        // Runs without a canExecute check. updateNextButton makes the button non-clickable
        // whenever the command cannot execute.
        this.checkPersistentDataCommand.execute();
    }

    /**
     * After running checkCodeCommand, an unchanged model state is taken as a rejected code and
     * shows the invalid-code hint. This relies on the command changing the state synchronously
     * when it accepts.
     */
    public void onSubmitCode(View view) {
        if(!isFinishing()) {
            if(checkCodeCommand.canExecute()) {
                codeInvalidManual.setVisibility(View.INVISIBLE);

                int state = model.getState();
                checkCodeCommand.execute();
                if(state == model.getState()) {
                    codeInvalidManual.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onSelectCountryCode(View view) {
        if(!isFinishing()) {
            //Don't check for execute, always this one
            this.selectCountryCodeCommand.execute();
        }
    }

    /**
     * In states 12 and 8 going back asks for confirmation first, and otherwise it runs at once.
     */
    public void onBack(View view) {
        if(!isFinishing()) {
            if(backCommand.canExecute()) {

                if ((model.getState() == 12) || (model.getState() == 8)) {
                    showConfirmationForRestart(backCommand);
                } else {
                    backCommand.execute();
                }
            }
        }
    }

    /**
     * Yes runs the given command unless the activity is finishing, and No only clears the dialog.
     * Neither button can be bypassed because the dialog is non-cancelable.
     */
    private void showConfirmationForRestart(final Command command) {
        setDialog(
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_dialog_confirm)
                        .setCancelable(false)
                        .setMessage(R.string.cancel_registration_warning)
                        .setPositiveButton(
                                R.string.button_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!isFinishing()) {
                                            setDialog(null);
                                            command.execute();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(
                                R.string.button_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        setDialog(null);
                                    }
                                }
                        ).show()
        );
    }

    /**
     * Also reached from the edit-number link with a null view. It uses the same confirmation rule
     * as onBack.
     */
    public void onCancel(View view) {
        if(!isFinishing()) {
            if(cancelCommand.canExecute()) {

                if ((model.getState() == 12) || (model.getState() == 8)) {
                    showConfirmationForRestart(cancelCommand);
                } else {
                    cancelCommand.execute();
                }
            }
        }
    }

    /**
     * Unlike onBack, exit never asks for confirmation.
     */
    public void onExit(View view) {
        if(!isFinishing()) {
            if(backCommand.canExecute()) {
                backCommand.execute();
            }
        }
    }

    public void setCancelCommand(Command cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    public void setNextCommand(Command nextCommand) {

    }

    public void setSaveCommand(Command saveCommand) {
        this.saveCommand = saveCommand;
    }

    public void setRetryCommand(Command retryCommand) {
        this.retryCommand = retryCommand;
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setSelectCountryCodeCommand(Command selectCountryCodeCommand) {
        this.selectCountryCodeCommand = selectCountryCodeCommand;
    }

    public void setRequestSmsVerificationCommand(Command requestSmsVerificationCommand) {
        this.requestSmsVerificationCommand = requestSmsVerificationCommand;
    }

    public void setCheckCodeCommand(Command checkCodeCommand) {
        this.checkCodeCommand = checkCodeCommand;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Stores every phone edit in the model, including edits made by setText in
     * updateViewFromModel, and skips this while the activity is finishing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!isFinishing()) {
            this.model.setPhoneNumber(s.toString());
            updateNextButton();
        }
    }

    /**
     * Clickable state and a 200 ms fade to full or half opacity both follow
     * checkPersistentDataCommand.canExecute, so a disabled button is dimmed rather than hidden.
     */
    private void updateNextButton() {
        if(checkPersistentDataCommand.canExecute()) {
            nextButton.setClickable(true);
            ViewAnimationHelper
                    .animate(nextButton)
                    .setDuration(200)
                    .alpha(1);
        } else {
            nextButton.setClickable(false);
            ViewAnimationHelper
                    .animate(nextButton)
                    .setDuration(200)
                    .alpha(0.5f);
        }
    }

    /**
     * Same pattern as updateNextButton, driven by checkCodeCommand for the manual code submit
     * button.
     */
    private void setFailureEnterCodeState() {
        if(checkCodeCommand.canExecute()) {
            submitCodeFailureButton.setClickable(true);
            ViewAnimationHelper
                    .animate(submitCodeFailureButton)
                    .setDuration(200)
                    .alpha(1);
        } else {
            submitCodeFailureButton.setClickable(false);
            ViewAnimationHelper
                    .animate(submitCodeFailureButton)
                    .setDuration(200)
                    .alpha(0.5f);
        }
    }

    @Override
    public void onBackPressed() {
        // On the phone entry state the system back leaves the screen. Otherwise the first command
        // that can execute is used, in order back, cancel (always confirmed), then retry, before
        // falling back to the default.
        if(model.getState() == 6) {
            super.onBackPressed();
        } else if(backCommand.canExecute()) {
            if ((model.getState() == 12) || (model.getState() == 8)) {
                showConfirmationForRestart(backCommand);
            } else {
                backCommand.execute();
            }
        } else if(cancelCommand.canExecute()) {
            showConfirmationForRestart(cancelCommand);
        } else if(retryCommand.canExecute()) {
            retryCommand.execute();
        } else {
            super.onBackPressed();
        }
    }

    /*
     * Arg - provide int with the view flipper you want to flip to
     * ex flipToView(SERVER_UNREACHABLE_VIEW)
     */
    private void flipToView( int newView) {
        viewFlipper.setDisplayedChild(newView);
        // The analytics screen name comes from the id of the child actually shown, with the
        // fallback label kept when no known id matches.
        int id = viewFlipper.getCurrentView().getId();
        String screenName = "Screens not properly set";

        if(id == R.id.enter_phone_number_view) {
            screenName = "Enter Phone Number View";
        } else if(id == R.id.did_not_recieve_text_view) {
            screenName = "Did not Recieve Text View";
        } else if(id == R.id.server_unreachable_view) {
            screenName = "Server Unreachable View";
        } else if(id == R.id.waiting_for_sms_view) {
            screenName = "Waiting For SMS View";
        } else if(id == R.id.mangga_splash_view) {
            screenName = "Mangga Splash View";
        } else if(id == R.id.celular_data_required_view) {
            screenName = "Cellular Data Required View";
        }

        getAnalyticTracker().trackEvent("Screen", "view", screenName, null);
    }

    protected AnalyticsTracker getAnalyticTracker() {
        // Looked up on each call. If creation fails the stack trace is printed and null is
        // returned.
        try {
            return (AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must be set before the first update, since the phone and country watchers call
     * updateNextButton, which queries this command.
     */
    public void setCheckPersistentDataCommand(Command checkPersistentDataCommand) {
        this.checkPersistentDataCommand = checkPersistentDataCommand;
    }
}
