/*
 * Runs the phone-number registration screens. A ViewFlipper shows one page per model state, text
 * watchers write the phone number, country code and activation code into the RegistrationModel,
 * and buttons run Command objects passed in through the setters. updateViewFromModel is the
 * driver: on its first call it finds the widgets and installs the watchers, and on every call it
 * copies model values into the fields. When the model's integer state differs from the last one
 * seen, it calls handleStateChanged to flip pages, show dialogs or run commands. The model and the
 * commands must be set before the first update, because the watchers and state handlers use them
 * without null checks.
 */
package com.tellevel.astrachat.views.setup.mangga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;

import util.StringUtils;

import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;

import animation.ViewAnimationHelper;

import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.ApplicationControl;
import unnamed.Command;
import unnamed.AnalyticsTracker;
import unnamed.RegistrationModel;
import unnamed.ServiceLocator;

public class SetupViewActivity extends ViewActivityBase implements TextWatcher {
    /**
     * Both watchers are kept in fields so onDestroy can remove exactly the instances that were
     * added.
     */
    private TextWatcher watcherCodeFailure;
    private TextWatcher watcherCodeWaiting;
    /**
     * These are child indexes passed straight to setDisplayedChild, so they must follow the child
     * order in the layout. The analytics name in flipToView comes from the shown child's id, not
     * from this number.
     */
    private static int ENTER_PHONENUMBER_VIEW = 0;
    private static int DID_NOT_RECIEVE_SMS_VIEW = 1;
    private static int SERVER_UNREACHABLE_VIEW = 2;
    private static int WAITING_FOR_SMS_VIEW = 3;
    private static int MANGGA_SPLASH_VIEW = 4;
    private static int CELULAR_DATA_REQUIRED_VIEW = 5;

    private Command checkCodeCommand;
    private Command selectCountryCodeCommand;
    private Command requestSmsVerificationCommand;
    protected RegistrationModel model;
    private Command backCommand;
    private Command cancelCommand;
    private Command saveCommand;
    private Command retryCommand;
    private Command checkPersistentDataCommand;

    private EditText phoneNumberField;
    private EditText waitingEnterCodeField;
    private TextView remainingTime;
    private TextView detailError;
    private TextView phoneNumber;
    private EditText countryCodeField;
    private EditText failureEnterCodeField;

    private Button countryCodeButton;
    private Button nextButton;
    private Button submitCodeFailureButton;
    private Button submitCodeWaitingButton;

    private ViewFlipper viewFlipper;

    private TextView codeInvalidManual;
    private TextView codeInvalidAuto;

    /**
     * The field starts at 0, so on the first update any nonzero model state runs
     * handleStateChanged, while a state of 0 does not.
     */
    private int previousModelState;
    private boolean initialized;
    /**
     * Holds the countdown for state 8. It is replaced each time that state is entered and
     * cancelled in onDestroy so onTick stops writing to remainingTime.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null checks cover a destroy that happens before updateViewFromModel ever ran, when
        // no widgets or watchers exist yet.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (failureEnterCodeField != null) {
            failureEnterCodeField.removeTextChangedListener(watcherCodeFailure);
        }

        if (waitingEnterCodeField != null) {
            waitingEnterCodeField.removeTextChangedListener(watcherCodeWaiting);
        }
        if (phoneNumberField != null) {
            phoneNumberField.removeTextChangedListener(this);
        }

        this.backCommand = null;
        this.cancelCommand = null;
        this.checkCodeCommand = null;
        this.requestSmsVerificationCommand = null;
        this.model = null;
        this.retryCommand = null;
        this.saveCommand = null;
        this.selectCountryCodeCommand = null;
    }


    @Override
    protected void updateViewFromModel() {
        // Runs once: finds the widgets and attaches the watchers. The watchers call model and
        // command methods as soon as text changes, so both must already be set.
        if (!initialized) {
            getSupportActionBar().show();
            getSupportActionBar().setTitle(StringIds.title_registration);
            viewFlipper = (ViewFlipper) findViewById(ViewIds.view_flipper);
            countryCodeButton = (Button) findViewById(ViewIds.country_code_button);
            phoneNumberField = (EditText) findViewById(ViewIds.phone_field);
            nextButton = (Button) findViewById(ViewIds.next_button);
            submitCodeFailureButton = (Button) findViewById(ViewIds.btnSubmitCodeFailure);
            submitCodeWaitingButton = (Button) findViewById(ViewIds.btnSubmitCodeWaiting);
            // The activity itself is the phone watcher; its onTextChanged stores each edit in the
            // model.
            phoneNumberField.addTextChangedListener(this);
            waitingEnterCodeField = (EditText) findViewById(ViewIds.code_waiting);
            failureEnterCodeField = (EditText) findViewById(ViewIds.code_failure);
            detailError = (TextView) findViewById(ViewIds.txtDetailError);
            countryCodeField = (EditText) findViewById(ViewIds.country_code_field);

            // Each edit stores the whole field text as the country code and rechecks whether the
            // next button can be used.
            countryCodeField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    model.setCountryCode(text);
                    updateNextButton();
                }
            });

            // The failure and waiting fields both write the same activation code into the model,
            // so the last field edited decides its value.
            watcherCodeFailure = new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    model.setActivationCode(s.toString());
                    setFailureEnterCodeState();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            };

            failureEnterCodeField.addTextChangedListener(watcherCodeFailure);
            // Called once right away so the submit button starts in the correct clickable state
            // and alpha before anything is typed.
            setFailureEnterCodeState();

            watcherCodeWaiting = new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    model.setActivationCode(s.toString());
                    setWaitingEnterCodeState();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            };
            waitingEnterCodeField.addTextChangedListener(watcherCodeWaiting);
            setWaitingEnterCodeState();

            phoneNumber = (TextView) findViewById(ViewIds.phone_label);
            remainingTime = (TextView) findViewById(ViewIds.remaining_time);
            codeInvalidManual = (TextView) findViewById(ViewIds.code_invalid_manual);
            codeInvalidAuto = (TextView) findViewById(ViewIds.code_invalid_auto);

            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Posting the request defers the focus change to the view's message queue, so it runs
            // after the current update.
            phoneNumberField.post(new Runnable() {
                @Override
                public void run() {
                    phoneNumberField.requestFocus();
                }
            });

            initialized = true;
        }

        String phone = model.getPhoneNumber();
        String countryCode = model.getCountryCode();
        String countryName = model.getCountryName();

        if (countryCodeButton != null && !countryCodeButton.getText().toString().equals(countryCode)) {
            countryCodeButton.setText(countryName);
        }

        // The country code is copied in only while the field is empty, so the model never
        // overwrites what the user typed. For example, with an empty field and code "49", the text
        // becomes "49" and the cursor moves to 2. This setText also fires the country watcher,
        // which stores the value back and refreshes the next button.
        if (countryCodeField != null && StringUtils.isEmpty(countryCodeField.getText().toString())) {
            countryCodeField.setText(countryCode);
            countryCodeField.setSelection(countryCode.length());
        }

        // The field is rewritten only when it differs from the model, so text the user just typed,
        // which the watcher already stored, is left alone. A null phone clears the field; that
        // setText fires onTextChanged, which stores "" in the model unless the activity is
        // finishing.
        if (phoneNumberField != null && phone != null && !phone.equals(phoneNumberField.getText().toString())) {
            phoneNumberField.setText(phone);
            phoneNumberField.setSelection(phone.length());
        } else if (phone == null && phoneNumberField != null) {
            phoneNumberField.setText("");
            phoneNumberField.setSelection(0);
        }

        int state = model.getState();
        if (previousModelState != state) {

            // Leaving state 8 clears the code typed on the waiting screen, except when moving to
            // state 12, which copies that code.
            if (previousModelState == 8) {
                if (state != 12) {
                    waitingEnterCodeField.setText("");
                }
            } else if (previousModelState == 7 && state == 6) {
                phoneNumberField.post(new Runnable() {
                    @Override
                    public void run() {
                        phoneNumberField.requestFocus();
                    }
                });
            }

            // The state is recorded before the handler runs, so later updates with the same state
            // skip handleStateChanged.
            previousModelState = state;
            handleStateChanged(state);
        }
    }


    /**
     * Each change first hides both invalid-code labels and calls setDialog(null). States without a
     * case below, such as 2 to 5 or 14, do only this.
     */
    private void handleStateChanged(final int state) {
        codeInvalidManual.setVisibility(View.INVISIBLE);
        codeInvalidAuto.setVisibility(View.INVISIBLE);
        setDialog(null);

        switch (state) {
            case 1:
                flipToView(CELULAR_DATA_REQUIRED_VIEW);
                break;

            case 6:
                flipToView(ENTER_PHONENUMBER_VIEW);
                // The lookup-failed toast appears only if the model reports isReady when it
                // returns to phone entry.
                if (model.isReady()) {
                    Toast.makeText(this, getString(StringIds.message_sms_lookup_failed), Toast.LENGTH_SHORT).show();
                }
                updateNextButton();
                break;



            // Asks the user to confirm the international number. Send requests the SMS only if the
            // activity is not finishing, and Edit runs the back command. The dialog is passed to
            // setDialog so the next state change can replace it.
            case 7:

                    Dialog dialog = (Dialog) new AlertDialog.Builder(this)
                            .setTitle(StringIds.title_confirm_phone_verification_code)
                            .setMessage(String.format(
                                    getString(StringIds.message_send_verification_code_to),
                                    model.getInternationalPhoneNumber()))
                            .setPositiveButton(StringIds.menu_send,
                                    new Dialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            if (!isFinishing()) {
                                                setDialog(null);
                                                requestSmsVerificationCommand.execute();
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(StringIds.menu_edit,
                                    new Dialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            setDialog(null);
                                            backCommand.execute();
                                        }
                                    }
                            )
                            .show();            setDialog(dialog);
                break;

            case 8:
                codeInvalidManual.setVisibility(View.INVISIBLE);
                codeInvalidAuto.setVisibility(View.INVISIBLE);
                phoneNumber.setText("+" + model.formatPhoneNumber());
                flipToView(WAITING_FOR_SMS_VIEW);
                // Without a pending task no timer starts, and remainingTime keeps whatever text it
                // had before.
                AsyncOperation pendingTask = model.getPendingTask();
                if (pendingTask != null) {
                    // The old timer is cancelled first so only one countdown writes remainingTime.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Counts down the task's remaining time with a tick every 1000 ms. The minutes
                    // come from integer division and the seconds from the remainder: 125000 ms
                    // gives 2 and 5000/1000 = 5, which shows as "2:05".
                    final CountDownTimer timer = new CountDownTimer(pendingTask.getRemainingTime(), 1000) {

                        public void onTick(long millisUntilFinished) {
                            remainingTime.setText(String.format("%01d:%02d", (int) (millisUntilFinished / 60000.0), (int) ((millisUntilFinished % 60000) / 1000.0)));
                        }

                        public void onFinish() {
                        }
                    };

                    // The countdown stops as soon as the pending task reports that it is complete.
                    pendingTask.addListener(new ProgressListener() {

                        @Override
                        public void onProgress(int total, String taskName) {
                        }

                        @Override
                        public void onComplete() {
                            timer.cancel();
                        }
                    });
                    timer.start();
                    countDownTimer = timer;
                }
                break;

            // States 9, 10 and 11 share the unreachable page. Only 10 and 11 set detailError, so
            // state 9 shows whatever text it held before.
            case 9:
                flipToView(SERVER_UNREACHABLE_VIEW);
                break;

            case 10:
                detailError.setText(getResources().getString(StringIds.message_smsFailed));
                flipToView(SERVER_UNREACHABLE_VIEW);
                break;

            case 11:
                detailError.setText(StringIds.message_smsErrorServerUnreachable);
                flipToView(SERVER_UNREACHABLE_VIEW);
                break;

            case 12:
                // Carries the code typed on the waiting page over to the failure page. This
                // setText fires watcherCodeFailure, which stores the code in the model and
                // refreshes that page's submit button.
                failureEnterCodeField.setText(waitingEnterCodeField.getText());
                flipToView(DID_NOT_RECIEVE_SMS_VIEW);
                break;

            case 13:
                // An indeterminate progress dialog with no title, which the next state change
                // replaces through setDialog.
                ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getString(StringIds.registering),
                        true);
                setDialog(progressDialog);
                break;

            case 16:
                // Saving starts as soon as this state is reached, with no change to the UI.
                saveCommand.execute();
                break;

            case 15:
                // prompt the user to retry registration as the save operation failed
                Dialog saveFailed = (Dialog) new AlertDialog.Builder(this)
                        .setMessage(StringIds.message_registrationNotComplete)
                        .setPositiveButton(StringIds.button_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                retryCommand.execute();
                            }
                        })
                        .setNegativeButton(StringIds.button_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Declining the retry resets the application through
                                // ServiceLocator. If creating the ApplicationControl throws, only
                                // the stack trace is printed and nothing is reset.
                                ApplicationControl control;
                                try {
                                    control = (ApplicationControl) ServiceLocator.create(ApplicationControl.class);
                                    control.reset();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
                setDialog(saveFailed);
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return LayoutIds.mangga_setup;
    }

    public void setModel(RegistrationModel model) {
        this.model = model;
    }

    public void onSubmitPhone(View view) {
        // There is no canExecute check here; updateNextButton keeps the next button unclickable
        // while the command cannot run.
        checkPersistentDataCommand.execute();
    }

    public void onSubmitCode(View view) {
        // Treats an unchanged model state after execute as a rejected code and shows both
        // invalid-code labels. This holds only if execute changes the state before it returns.
        if (!isFinishing() && checkCodeCommand.canExecute()) {
            codeInvalidManual.setVisibility(View.INVISIBLE);
            codeInvalidAuto.setVisibility(View.INVISIBLE);
            int state = model.getState();
            checkCodeCommand.execute();
            if (state == model.getState()) {
                codeInvalidManual.setVisibility(View.VISIBLE);
                codeInvalidAuto.setVisibility(View.VISIBLE);
            }
        }
    }


    public void onSelectCountryCode(View view) {
        if (!isFinishing()) {
            selectCountryCodeCommand.execute();
        }
    }

    public void onBack(View view) {
        if (!isFinishing() && backCommand.canExecute()) {
            backCommand.execute();
        }
    }

    public void onCancel(View view) {
        if (!isFinishing() && cancelCommand.canExecute()) {
            cancelCommand.execute();
        }
    }

    /**
     * Runs the same back command with the same checks as onBack.
     */
    public void onExit(View view) {
        if (!isFinishing() && backCommand.canExecute()) {
            backCommand.execute();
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
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Each edit stores the whole phone text in the model and rechecks the next button. This is
     * skipped while the activity is finishing.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!isFinishing()) {
            String text = charSequence.toString();
            model.setPhoneNumber(text);
            updateNextButton();
        }
    }

    /**
     * The button stays visible in both cases. It fades over 200 ms to full alpha when
     * checkPersistentDataCommand can execute, and to half alpha, unclickable, when it cannot.
     */
    private void updateNextButton() {
        if (checkPersistentDataCommand.canExecute()) {
            nextButton.setClickable(true);
            ViewAnimationHelper.animate(nextButton).setDuration(200).alpha(1);
        } else {
            nextButton.setClickable(false);
            ViewAnimationHelper.animate(nextButton).setDuration(200).alpha((float) .5);
        }
    }

    /**
     * Both code-submit buttons follow checkCodeCommand.canExecute, because both code fields feed
     * the same activation code in the model.
     */
    private void setWaitingEnterCodeState(){
        if (checkCodeCommand.canExecute()) {
            submitCodeWaitingButton.setClickable(true);
            ViewAnimationHelper.animate(submitCodeWaitingButton).setDuration(200).alpha(1);
        } else {
            submitCodeWaitingButton.setClickable(false);
            ViewAnimationHelper.animate(submitCodeWaitingButton).setDuration(200).alpha((float) .5);
        }
    }

    private void setFailureEnterCodeState(){
        if (checkCodeCommand.canExecute()) {
            submitCodeFailureButton.setClickable(true);
            ViewAnimationHelper.animate(submitCodeFailureButton).setDuration(200).alpha(1);
        } else {
            submitCodeFailureButton.setClickable(false);
            ViewAnimationHelper.animate(submitCodeFailureButton).setDuration(200).alpha((float) .5);
        }
    }

    public void onBackPressed() {
        // In phone entry, state 6, the default back behaviour runs. In other states the back,
        // cancel and retry commands are tried in that order and the first that can execute runs;
        // if none can, the default behaviour runs.
        int state = model.getState();
        if (state == 6) {
            super.onBackPressed();
        } else if (this.backCommand.canExecute()) {
            this.backCommand.execute();
        } else if (this.cancelCommand.canExecute()) {
            this.cancelCommand.execute();
        } else if (this.retryCommand.canExecute()) {
            this.retryCommand.execute();
        } else {
            super.onBackPressed();
        }
    }

    private void flipToView(int viewName){
        viewFlipper.setDisplayedChild(viewName);

        // The screen name comes from the id of the child that is actually shown. An id not in this
        // list is logged as "Screens not properly set".
        int viewId = viewFlipper.getCurrentView().getId();
        String screenName;
        if(viewId == ViewIds.enter_phone_number_view)
            screenName = "Enter Phone Number View";
        else if(viewId == ViewIds.did_not_recieve_text_view)
            screenName = "Did not Recieve Text View";
        else if(viewId == ViewIds.server_unreachable_view)
            screenName = "Server Unreachable View";
        else if(viewId == ViewIds.waiting_for_sms_view)
            screenName = "Waiting For SMS View";
        else if(viewId == ViewIds.mangga_splash_view)
            screenName = "Mangga Splash View";
        else if(viewId == ViewIds.celular_data_required_view)
            screenName = "Cellular Data Required View";
        else
            screenName = "Screens not properly set";

        getAnalyticTracker().trackScreenView(screenName);
    }

    /**
     * Calls ServiceLocator.create on every use. If that throws, it prints the stack trace and
     * returns null.
     */
    protected AnalyticsTracker getAnalyticTracker() {
        try {
            return (AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setCheckPersistentDataCommand(Command checkPersistentDataCommand) {
        this.checkPersistentDataCommand = checkPersistentDataCommand;
    }

    public Command getCheckPersistentDataCommand() {
        return checkPersistentDataCommand;
    }
}
