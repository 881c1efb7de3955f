/*
 * Lets the user type a passphrase and then type it again to confirm. Every edit in either field is
 * sent through its ArgumentCommand. The PasswordEntryState model answers with the current texts
 * and a numeric state. updateViewFromModel writes text back only where it differs, and on a state
 * change calls handleState to fade or restore the OK button and lock or unlock the confirm field.
 * A tutorial overlay shown from onCreate disables the inputs until its OK is pressed. The model
 * and commands must be set before onCreate and the first update, since both use them without
 * checks.
 */
package com.tellevel.astrachat.views.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;

import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.ValueProvider;
import unnamed.PasswordEntryState;

import animation.ViewAnimationHelper;

public class SelectPassphraseLockViewActivity extends ViewActivityBase {
	private ArgumentCommand setPassphraseCommand;
	private Command backCommand;

	private PasswordEntryState model;

	private TextView instruction;

	private TextView instructionConfirm;

	private EditText passphraseLock;

	private EditText confirmPassphraseLock;

	private Button btnOK;
	private TextView btnOKTutorial;

	private Command savePassphraseLockCommand;
	private ArgumentCommand setConfirmPassphraseLockCommand;

	/**
	 * Starts at -1 so the first model state read in updateViewFromModel differs and handleState
	 * runs.
	 */
	private int state = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instruction = (TextView) findViewById(ViewIds.lblInstruction);
		instructionConfirm = (TextView) findViewById(ViewIds.lblInstructionConfirm);
		passphraseLock = (EditText) findViewById(ViewIds.txtPassphraseLock);
		confirmPassphraseLock = (EditText) findViewById(ViewIds.txtConfirmPassphraseLock);
		btnOK = (Button) findViewById(ViewIds.btnOK);
		btnOKTutorial = (TextView) findViewById(ViewIds.btn_ok_tutorial);
		getSupportActionBar().setTitle(getString(StringIds.select_passphrase_lock));

		passphraseLock.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				// Runs on every change, including those made by setText in updateViewFromModel, so
				// the model always sees the field's final text.
				setPassphraseCommand.execute(new ValueProvider() {
					@Override
					public Object getValue() {
						return editable.toString();
					}
				});
			}
		});

		confirmPassphraseLock.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				setConfirmPassphraseLockCommand.execute(new ValueProvider() {
					@Override
					public Object getValue() {
						return editable.toString();
					}
				});
			}
		});

		enableTutorial();
	}

	@Override
	protected void updateViewFromModel() {
		// Writing only when the texts differ stops a loop: setText would fire afterTextChanged,
		// which sends the text back to the model and causes another update.
		if(!model.getLock().equals(passphraseLock.getText().toString())) passphraseLock.setText(model.getLock());
		if(!model.getRequiredLock().equals(confirmPassphraseLock.getText().toString())) confirmPassphraseLock.setText(model.getRequiredLock());

		// Only a change of state number redraws the controls; text edits that keep the same state
		// skip handleState.
		if(state != model.getState()) {
			state = model.getState();
			handleState();
		}
	}

	private void handleState() {
		// States 1, 2 and 4 fade the OK button and lock the confirm field. State 2 shows the
		// minimum length and 4 the maximum. State 3 enables both. Any other value only clears the
		// confirm error and redraws the button.
		instructionConfirm.setText("");
		switch (state) {
			case 1:
				updateButtonUI(btnOK, false, 0.5f);
				confirmPassphraseLock.setEnabled(false);
				instruction.setText("");
				break;

			case 3:
				updateButtonUI(btnOK, true, 1f);
				confirmPassphraseLock.setEnabled(true);
				instruction.setText("");
				break;

			case 2:
				updateButtonUI(btnOK, false, 0.5f);
				// The localized template gets the model's minimum length; with a minimum of 8 the
				// message shows 8.
				instruction.setText(String.format(getString(StringIds.label_passphrase_lock_less), model.getMinLength()));
				confirmPassphraseLock.setEnabled(false);
				break;

			case 4:
				updateButtonUI(btnOK, false, 0.5f);
				instruction.setText(String.format(getString(StringIds.label_passphrase_lock_more), model.getMaxLength()));
				confirmPassphraseLock.setEnabled(false);
				break;

			case 5:
				// The button's alpha and clickability are left as the previous state set them.
				instructionConfirm.setText(getString(StringIds.label_error_passphrase_lock));
				confirmPassphraseLock.setEnabled(true);
				break;
		}

		// Forces a redraw of the button after its clickable flag and alpha were changed.
		btnOK.invalidate();
	}

	private void enableTutorial() {
		// All three controls stay disabled while the overlay is up, so no text reaches the
		// commands before the tutorial is closed.
		btnOK.setEnabled(false);
		passphraseLock.setEnabled(false);
		confirmPassphraseLock.setEnabled(false);

		findViewById(ViewIds.tutorial_layout).setVisibility(View.VISIBLE);

		btnOKTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				disableTutorial();
			}
		});
	}

	private void disableTutorial() {
		// Enables all three controls without looking at state; handleState applies its settings
		// again only on the next state change. The enabled flag here is separate from the
		// clickable flag set in updateButtonUI.
		btnOK.setEnabled(true);
		passphraseLock.setEnabled(true);
		confirmPassphraseLock.setEnabled(true);
		findViewById(ViewIds.tutorial_layout).setVisibility(View.GONE);
	}

	/**
	 * Both branches animate alpha over 200 ms and differ only in the clickable flag; for example,
	 * states 1, 2 and 4 give a non-clickable button at half opacity.
	 */
	private void updateButtonUI(Button button, boolean active, float alpha) {
		if(active) {
			button.setClickable(true);
			ViewAnimationHelper.animate(button).setDuration(200L).alpha(alpha);
		} else {
			button.setClickable(false);
			ViewAnimationHelper.animate(button).setDuration(200L).alpha(alpha);
		}
	}

	@Override
	public int getContentViewId() {
		return LayoutIds.select_passphrase_lock;
	}

	public void setBackCommand(Command back_command1) {
		this.backCommand = back_command1;
	}

	public void setSetPassphraseCommand(ArgumentCommand set_lock_pass_command1) {
		this.setPassphraseCommand = set_lock_pass_command1;
	}

	public void setModel(PasswordEntryState model) {
		this.model = model;
	}

	@Override
	public void onBackPressed() {
		// Unlike the picture screens, back goes straight to backCommand without calling
		// closeCustomMenu.
		backCommand.execute();
	}

	/**
	 * The View parameter gives this the shape of an onClick handler; it saves without checking
	 * state, relying on the button being non-clickable in the other states.
	 */
	public void confirm(View view) {
		savePassphraseLockCommand.execute();
	}

	public void setSavePassphraseLockCommand(Command set_save_passphrase_lock_command1) {
		this.savePassphraseLockCommand = set_save_passphrase_lock_command1;
	}

	public void setSetConfirmPassphraseLockCommand(ArgumentCommand set_confirm_passphrase_lock_command1) {
		this.setConfirmPassphraseLockCommand = set_confirm_passphrase_lock_command1;
	}
}
