/*
 * Asks for a passphrase to open the app lock, handing it to injected commands that decide whether
 * it is accepted. The model and commands must be set before updateViewFromModel, which once wires
 * the field, raises the keyboard and, when the model reports an active picture lock, turns part of
 * a hint text into a link. The link opens a dialog that checks the passphrase through a separate
 * command before switching to the picture lock. A rejected passphrase shows a retry toast and
 * shakes the field; back defers to its command when it can run.
 */
package com.tellevel.astrachat.views.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.AppResources;
import com.tellevel.astrachat.views.RevealablePasswordEditText;
import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.AppLockModel;
import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ValueProvider;

/**
 * View which asks for the passphrase to open the lock.
 */
public class OpenPassphraseLockViewActivity extends ViewActivityBase implements TextView.OnEditorActionListener {
    /**
     * Receives a provider of the typed passphrase when the lock is opened; its canExecute decides
     * whether the passphrase is accepted.
     */
    private ArgumentCommand nextCommand;
    private Command backCommand;
    private ArgumentCommand switchToPictureLockCommand;
    private RevealablePasswordEditText passphraseLock;
    private boolean initialized = false;
    private AppLockModel model;

    @Override
    protected void updateViewFromModel() {
        if (!initialized) {
            passphraseLock = (RevealablePasswordEditText) findViewById(AppResources.ViewIds.txtPassphraseLock);
            passphraseLock.setOnEditorActionListener(this);

            getSupportActionBar().setTitle(getString(AppResources.StringIds.open_passphrase_lock));

            // The keyboard is requested directly and through the window's soft input mode, then
            // focus moves to the passphrase field.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(passphraseLock, InputMethodManager.SHOW_IMPLICIT);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            passphraseLock.requestFocus();

            TextView switchToPictureLock = (TextView) findViewById(AppResources.ViewIds.switchToPictureLock);
            if (model.isPictureLockActive()) {
                switchToPictureLock.setMovementMethod(LinkMovementMethod.getInstance());
                Spannable str = (Spannable) switchToPictureLock.getText();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        passwordConfirmation();
                    }
                };
                // The link runs from where the here string occurs inside the
                // try_using_picture_unlock string to the end of the view's text; the start offset
                // is computed from that string, not from the view's own text.
                str.setSpan(clickableSpan, getString(AppResources.StringIds.try_using_picture_unlock).indexOf(getString(AppResources.StringIds.here)), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                switchToPictureLock.setVisibility(View.GONE);
            }

            initialized = true;
        }
    }

    /**
     * Builds and shows a new confirmation dialog on each link click. An accepted passphrase is
     * handed to the switch command; a rejected one leaves the dialog open with a toast and a
     * shake. Cancel or a touch outside dismisses it.
     */
    public void passwordConfirmation() {
        View dialogView = getLayoutInflater().inflate(AppResources.LayoutIds.password_confirmation, null);

        final RevealablePasswordEditText passphrase = (RevealablePasswordEditText) dialogView.findViewById(AppResources.ViewIds.dialogPassphraseLock);

        final Button ok = (Button) dialogView.findViewById(AppResources.ViewIds.buttonOK);
        Button cancel = (Button) dialogView.findViewById(AppResources.ViewIds.buttonCancel);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);

        final Dialog dialog = alert.create();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider reads the field only when asked, so canExecute and execute both see
                // the text present at the time of the click.
                ValueProvider provider = new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return passphrase.getText().toString();
                    }
                };

                if (switchToPictureLockCommand.canExecute(provider)) {
                    switchToPictureLockCommand.execute(provider);
                } else {
                    Toast.makeText(getApplicationContext(), getString(AppResources.StringIds.label_unlock_try_again), Toast.LENGTH_SHORT).show();
                    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), AppResources.AnimIds.shake);
                    passphrase.startAnimation(shake);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public int getContentViewId() {
        return AppResources.LayoutIds.open_passphrase_lock;
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setSwithToPictureLockCommand(ArgumentCommand switchToPictureLockCommand) {
        this.switchToPictureLockCommand = switchToPictureLockCommand;
    }

    public void setNextCommand(ArgumentCommand nextCommand) {
        this.nextCommand = nextCommand;
    }

    public void setModel(AppLockModel model) {
        this.model = model;
    }

    /**
     * Also called from the keyboard action with a null view; the parameter is never read.
     */
    public void openLock(View v) {
        ValueProvider provider = new ValueProvider() {
            @Override
            public Object getValue() {
                return passphraseLock.getText().toString();
            }
        };

        if (nextCommand.canExecute(provider)) {
            nextCommand.execute(provider);
        } else {
            Toast.makeText(this, getString(AppResources.StringIds.label_unlock_try_again), Toast.LENGTH_SHORT).show();
            Animation shake = AnimationUtils.loadAnimation(this, AppResources.AnimIds.shake);
            passphraseLock.startAnimation(shake);
        }
    }

    @Override
    public void onBackPressed() {
        if (backCommand.canExecute()) {
            backCommand.execute();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Consumes the Done action or an Enter key from the passphrase field by trying to open the
     * lock; other actions and views fall to default handling. Nothing happens while finishing or
     * before a model is set.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!isFinishing() && model != null && v == passphraseLock) {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                openLock(null);
                return true;
            }
        }

        return false;
    }
}
