/*
 * Shows a screen telling the user the screen lock is disabled, filling the account holder's
 * creation time into a localized label. The model and back command are injected through setters
 * and must be set before the view is updated or back is pressed; the text is written once, guarded
 * by a flag, and back defers to the command whenever it reports it can run.
 */
package com.tellevel.astrachat.views.setup;

import android.os.Bundle;
import android.widget.TextView;

import app.emoticon.MessageTimeFormat;
import app.resources.AppResources;
import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.AccountHolder;
import unnamed.Command;

/**
 * View informing the user that the screen lock is disabled.
 */
public class DisabledScreenLockViewActivity extends ViewActivityBase {
    private boolean initialized;
    private AccountHolder model;
    private Command backCommand;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(AppResources.StringIds.screen_lock));
    }

    @Override
    protected void updateViewFromModel() {
        if (!initialized) {
            TextView disabledData = (TextView) findViewById(AppResources.ViewIds.screen_lock_disabled);
            // The label string is a format pattern; its placeholder receives the creation
            // timestamp as rendered by MessageTimeFormat for this context.
            disabledData.setText(String.format(getString(AppResources.StringIds.label_screen_lock_disabled),
                    MessageTimeFormat.formatTime(model.getCreatedAt(), this)));
            initialized = true;
        }
    }

    @Override
    public int getContentViewId() {

        return AppResources.LayoutIds.screen_lock_disabled;
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setModel(AccountHolder m) {
        model = m;
    }

    @Override
    public void onBackPressed() {
        if (backCommand.canExecute()) {
            backCommand.execute();
        } else {
            super.onBackPressed();
        }
    }
}
