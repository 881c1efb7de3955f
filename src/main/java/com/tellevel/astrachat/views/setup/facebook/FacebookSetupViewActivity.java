/*
 * Runs the sign-in setup screen. On its first call, updateViewFromModel wires the fields so that
 * username and password edits flow into the model, and it sets focus and the keyboard once. Each
 * call re-evaluates the sign-in button and reacts when the model's state value changes: state 1
 * opens a progress dialog, state 4 shows a failure dialog and state 5 runs save. The model and
 * commands must come through the setters before the first update, because the watchers and
 * handlers read them directly.
 */
package com.tellevel.astrachat.views.setup.facebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import animation.ViewAnimationHelper;
import app.facebook.FacebookLoginModel;
import app.resources.AppResources;

import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.Command;

public class FacebookSetupViewActivity extends ViewActivityBase {
	
	private FacebookLoginModel model;
	private Command signInCommand;
	private Command skipCommand;
	private Command backCommand;
	private Command saveCommand;
	private EditText usernameField;
	private EditText passwordField;
	private TextWatcher userNameWatcher;
	private TextWatcher passwordWatcher;
	private Button signInButton;
	private Button skipButton;
	/**
	 * Set true after the first keyboard and focus setup, so that setup runs only once per activity
	 * instance.
	 */
	private boolean isInitial = false;
	/**
	 * Starts at 0, so a state of 0 on the first update triggers no handler; any other value does.
	 */
	private int previousModelState;
	private int loginFailCount = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.signInButton = null;
		this.skipButton = null;
		this.backCommand = null;
		this.saveCommand = null;
		this.model = null;
	}
	
	@Override
	protected void updateViewFromModel() {
		// A null usernameField marks that the views and watchers are not wired yet, so this block
		// runs only on the first update.
		if (this.usernameField == null) {
			getSupportActionBar().show();
			getSupportActionBar().setTitle(AppResources.StringIds.signing_into_facebook);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setSubtitle(null);
			
			usernameField = (EditText)findViewById(AppResources.ViewIds.email_field);
			passwordField = (EditText)findViewById(AppResources.ViewIds.password_field);
			signInButton = (Button)findViewById(AppResources.ViewIds.btnSignInFacebook);
			skipButton = (Button)findViewById(AppResources.ViewIds.btnSkip);
			userNameWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					model.setUsername(s.toString());
					updateSignInButtonState();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			// The watcher is attached before setText, so filling in the bare username also passes
			// it to model.setUsername and refreshes the button, which is already looked up by
			// then.
			usernameField.addTextChangedListener(userNameWatcher);
			usernameField.setText(this.model.getBareUsername());
			
			passwordWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					model.setPassword(s.toString());
					updateSignInButtonState();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			passwordField.addTextChangedListener(passwordWatcher);
		}
		// The skip button is only ever hidden here and never shown again.
		if (!this.model.isKeepCredentials()) {
			this.skipButton.setVisibility(View.GONE);
		}
		
		if (!isInitial) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// When the model is connected, the username field is locked and focus goes to the
			// password field; otherwise the username field is enabled and focused.
			if (this.model.isConnected()) {
	        	inputManager.showSoftInput(passwordField, 1);
	        	usernameField.setEnabled(false);
	        	passwordField.requestFocus();
	        } else {
	        	inputManager.showSoftInput(usernameField, 1);
	        	usernameField.setEnabled(true);
	        	usernameField.requestFocus();
	        }
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			isInitial = true;
		}
		
		updateSignInButtonState();
		
		// handleStateChanged runs only when the state differs from the last one seen, so repeated
		// updates in the same state do not reopen dialogs or run save again.
		int currentModelState = model.getHomeRoute2();
		if (currentModelState != previousModelState) {
			handleStateChanged(currentModelState);
			previousModelState = currentModelState;
		}
	}
	
	/**
	 * Called on each keystroke and each update. The button is clickable at full opacity only when
	 * a sign-in command exists and can execute; otherwise it is unclickable at half opacity, with
	 * each fade lasting 200 ms.
	 */
	private void updateSignInButtonState() {
		if (signInCommand != null && signInCommand.canExecute()) {
			signInButton.setClickable(true);
			ViewAnimationHelper.animate(signInButton).setDuration(200).alpha(1);
		} else {
			signInButton.setClickable(false);
			ViewAnimationHelper.animate(signInButton).setDuration(200).alpha(0.5f);
		}
	}
	
	private void handleStateChanged(int newState) {
		// The dialog is cleared before every state change; states other than 1 and 4 leave no
		// dialog set.
		setDialog(null);
		switch (newState) {
		// signing in
		case 1:
			// Indeterminate and cancelable; cancelling runs backCommand if one is set, and
			// otherwise cancels the login on the model.
			ProgressDialog connecting = ProgressDialog.show(this, this.getResources().getString(AppResources.StringIds.please_wait), this.getResources().getString(AppResources.StringIds.signing_into_facebook), true, true, new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (backCommand != null) {
						backCommand.execute();
					} else {
						model.cancelLogin();
					}
				}
			});
			setDialog(connecting);
			break;
			
		// signed in, ready to save
		case 5:
			// Needs saveCommand to have been set by this point.
			saveCommand.execute();
			break;
			
		// sign-in failed
		case 4:
			String message = "";
			// Failures with count 0, 1 and 2 show the unknown-username text; from the fourth
			// failure on, the multiple-failure text shows. For example, at count 2 the unknown
			// text shows and the count becomes 3, so the next failure shows the other text.
			if (loginFailCount<3) {
				message = getString(AppResources.StringIds.error_facebookUsernameUnknown);
			} else {
				message = getString(AppResources.StringIds.error_facebookMultipleLoginFail);
			}
			loginFailCount++;
			Dialog failDialog = new AlertDialog.Builder(this)
			.setTitle(AppResources.StringIds.title_dialog_error)
			.setMessage(message)
			.setNeutralButton(AppResources.StringIds.menu_back, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (backCommand != null) {
						backCommand.execute();
					} else {
						model.cancelLogin();
					}
				}
			})
			.show();
			setDialog(failDialog);
			break;
		}
	}

	
	/**
	 * Does nothing without a sign-in command, and records the tracker event only after executing
	 * it; onSkip follows the same pattern.
	 */
	public void onSignIn(View v) {
		if (signInCommand != null) {
			this.signInCommand.execute();
			this.getTracker().trackEvent("Facebook Setup Activity", "Sign Into Facebook", "Attempt Login", null);
		}
	}
	
	public void onSkip(View v) {
		if (skipCommand != null) {
			this.skipCommand.execute();
			this.getTracker().trackEvent("Facebook Setup Activity", "Sign Into Facebook", "Skip Facebook login", null);
		}
	}
	
	@Override
	public int getContentViewId() {
		return AppResources.LayoutIds.facebook_setup;
	}
	
	public void setModel(FacebookLoginModel model) {
		this.model = model;
	}

	public void setSignInCommand(Command signInCommand) {
		this.signInCommand = signInCommand;
	}
	
	public void setSkipCommand(Command skipCommand) {
		this.skipCommand = skipCommand;
	}

	public void setBackCommand(Command backCommand) {
		this.backCommand = backCommand;
	}
	
	public void setSaveCommand(Command saveCommand) {
		this.saveCommand = saveCommand;
	}
	
	@Override
	public void onBackPressed() {
		// When backCommand is set it handles the back key; otherwise the default back behaviour
		// applies.
		if (backCommand != null) {
			this.backCommand.execute();
		} else {
			super.onBackPressed();
		}
	}
}
