/*
 * Drives a two-step add-contact screen: a phone-number page and an alias page held in a
 * ViewFlipper, both backed by an InviteContactModel that the host supplies along with back, add
 * and done commands. Text watchers push every edit into the model. updateViewFromModel pulls model
 * values back into the fields and, when the model's integer state changes, lets handleStateChange
 * switch pages and show progress, error or invite dialogs. The search button runs addCommand,
 * while the alias page's add button writes the contact to the device phone book, notifies the
 * account session and runs doneCommand. setModel must be called before the first
 * updateViewFromModel, which reads the model at once.
 */
package com.tellevel.astrachat.views.contact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.view.Menu;
import com.tellevel.astrachat.views.ViewActivityBase;

import java.util.ArrayList;

import animation.ViewAnimationHelper;
import app.resources.AppResources;
import app.share.ShareIntents;
import unnamed.AccountManager;
import unnamed.AnalyticsTracker;
import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.InviteContactModel;
import unnamed.ServiceLocator;
import xmpp.stream.Jid;

public class AddContactViewActivity extends ViewActivityBase {

	private Command addCommand;
	/**
	 * Runs on back press, from the dialogs of states 3, 4, 5 and 9, on success (state 8) and after
	 * the SMS activity returns.
	 */
	private Command backCommand;
	/**
	 * Runs after a successful phone-book insert in onAdd and after the SMS activity returns.
	 */
	private Command doneCommand;
	private InviteContactModel model;
	private ViewFlipper viewFlipper;
	/**
	 * Set on the first updateViewFromModel so that loadViews finds views and registers listeners
	 * only once.
	 */
	private boolean initialized=false;
	private EditText phoneNumberField;
	private Button searchButton;
	private EditText countryCodeField;
	private Button addButton;
	private EditText aliasField;
	/**
	 * Last state passed to handleStateChange; it starts at 0, so an initial model state of 0
	 * triggers no state handling.
	 */
	private int previousModelState;
	private static final short SEND_INTENT_ADD_CONTACT=28144;
	/**
	 * Request code for the SMS share activity; onActivityResult matches it to run the back and
	 * done commands.
	 */
	private static final short SEND_INTENT_MAGIC_NUMBER=28153;

	
	/**
	 * Child indexes in the ViewFlipper: the phone-number page and the alias page.
	 */
	private static int ENTER_PHONENUMBER_VIEW =0;
	private static int ENTER_ALIAS_VIEW = 1;

	@Override
	protected void updateMenu(Menu menu) {
	}

	protected int getMenuRes() {
		return 0;
	}

	@Override
	protected void updateViewFromModel() {
		if(!initialized){
			loadViews();
		    initialized=true;
		}
		String phonenumber = model.getPhone();
		// The alias is held in the model's status-text property, which the alias watcher also
		// writes.
		String alias = model.getStatusText(); 
		String countryCode = model.getCountryCode();
		// setText fires the field's TextWatcher, which writes the text back into the model;
		// comparing first leaves a matching field untouched, so its cursor stays put and no extra
		// model write happens. When the text differs, the cursor moves to the end.
		if (this.countryCodeField != null && countryCode != null && !countryCode.equals(countryCodeField.getText().toString())) {
			this.countryCodeField.setText(countryCode);
			countryCodeField.setSelection(countryCode.length());
		}

		if (this.phoneNumberField != null && phonenumber!= null && !phonenumber.equals(phoneNumberField.getText().toString())) {
			this.phoneNumberField.setText(phonenumber);
			phoneNumberField.setSelection(phonenumber.length());
		} else if (phonenumber == null && phoneNumberField!=null) {
			// A null phone or alias in the model clears the matching field.
			phoneNumberField.setText("");
			phoneNumberField.setSelection(0);
		}
		if (this.aliasField != null && alias!= null && !alias.equals(aliasField.getText().toString())) {
			this.aliasField.setText(alias);
		} else if (alias == null && aliasField!=null) {
			aliasField.setText("");
		}
		
		int state = model.getState();
		// State handling runs only on a change, so repeated updates in one state do not reopen
		// dialogs or log analytics events again.
		if(previousModelState != state) {
			previousModelState= state;
			handleStateChange(state);
		}
	}

	/**
	 * load the managed views, initializing them and applying listeners
	 */
	private void loadViews() {
		viewFlipper=(ViewFlipper)findViewById(app.resources.AppResources.ViewIds.inputPhoneAddContact);
		searchButton = (Button)findViewById(AppResources.ViewIds.btnSearch);
		addButton= (Button)findViewById(AppResources.ViewIds.btnAdd);
		// Both button states are set from the model before the text fields are found; they read
		// only the buttons and the model.
		updateButtonState();
		updateAliasButtonState();
		phoneNumberField = (EditText) findViewById(AppResources.ViewIds.addContactPhoneNumber);
		countryCodeField = (EditText) findViewById(app.resources.AppResources.ViewIds.country_code_field);
		
		// The country-code watcher acts after the edit, and the phone and alias watchers act
		// during it; each writes the whole current text to the model and re-evaluates its button.
		countryCodeField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					AddContactViewActivity.this.model.setCountryCode(s.toString());
					updateButtonState();
				}
			});
			
		TextWatcher phoneNumberFieldListener= new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AddContactViewActivity.this.model.setPhone(s.toString());
				updateButtonState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		phoneNumberField.addTextChangedListener(phoneNumberFieldListener);
		TextWatcher aliasFieldListener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AddContactViewActivity.this.model.setStatusText(s.toString());
				updateAliasButtonState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		aliasField = (EditText) findViewById(app.resources.AppResources.ViewIds.addAlias);
		this.aliasField.addTextChangedListener(aliasFieldListener);
		// Resets the tracker, so the comparison in updateViewFromModel starts from state 0.
		previousModelState=0;
		// Asks for the soft keyboard on the phone field and keeps it visible for this window.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(AddContactViewActivity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Focus is requested in a posted Runnable, so it runs on a later pass of the UI thread's
		// message queue rather than inside loadViews.
		phoneNumberField.post(new Runnable() {
            public void run() {
                phoneNumberField.requestFocus();
            }
        });
	}

	/**
	 * sets the alias OK button state according to wether there is a valid alias or not
	 */
	private void updateAliasButtonState() {
		// An invalid alias leaves the add button unclickable and fades it to half opacity over 200
		// ms; a valid one restores it to full opacity.
		if (model.isAliasValid()) {
			addButton.setClickable(true);
			ViewAnimationHelper.animate(addButton).setDuration(200).alpha(1f);
			
		} else {
			addButton.setClickable(false);
			ViewAnimationHelper.animate(addButton).setDuration(200).alpha(0.5f);
		}
	}

	/**
	 * sets the button state according to wether there is a valid Phone Number or not
	 */
	private void updateButtonState() {
		// The search button follows model.isPictureLockEnabled(): clickable and fully opaque when
		// true, unclickable at half opacity when false.
		if (model.isPictureLockEnabled()) {
			searchButton.setClickable(true);
			ViewAnimationHelper.animate(searchButton).setDuration(200).alpha(1f);
			
		} else {
			searchButton.setClickable(false);
			ViewAnimationHelper.animate(searchButton).setDuration(200).alpha(0.5f);
		}
	}
    
	/**
	 * handle a state change in the model
	 * @param state
	 */
	private void handleStateChange(int state) {
		// The previous state's dialog is cleared before the new state's UI is shown.
		setDialog(null);
		switch (state) {
		// States 0 and 1 show the phone page, and 1 also logs an event; a failure to create the
		// tracker is only printed and never blocks the page change.
		case 0:
			viewFlipper.setDisplayedChild(ENTER_PHONENUMBER_VIEW);
			break;
		case 1:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "INPUT_NUMBER", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			viewFlipper.setDisplayedChild(ENTER_PHONENUMBER_VIEW);
			break;
		case 2:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "VALIDATING_NUMBER", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// Back on this progress dialog calls model.getBackRoute() instead of dismissing it,
			// and setCancelable(false) blocks the other cancel paths, so the user cannot close it
			// while the lookup runs.
			ProgressDialog dialog = new ProgressDialog(this) {
				@Override
				public void onBackPressed() {
					model.getBackRoute();
				}
			};
			dialog.setTitle(AppResources.StringIds.message_searching);
			dialog.setMessage(getResources().getString(AppResources.StringIds.message_contactLookupRunning));
			dialog.setCancelable(false);
			dialog.show();
			setDialog(dialog);
			break;
		case 3:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "CONTACT_ALREADY_EXISTS", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// Contact already exists: OK clears the dialog and runs backCommand when it is set and
			// can execute.
			setDialog(new AlertDialog.Builder(this).setMessage(AppResources.StringIds.message_addManggaContact_alreadyContact).setPositiveButton(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Command toExecute = backCommand;
					if(toExecute!=null && toExecute.canExecute()){
						setDialog(null);
						toExecute.execute();
					}
				}
			}).show());
			break;
		case 4:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "NOT_A_REGISTERED_CONTACT", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// Number not registered: the message is formatted with model.getFormattedPhone(). No
			// goes back, OK launches the SMS invite, and the dialog cannot be cancelled by back or
			// outside taps.
			setDialog(new AlertDialog.Builder(this).setMessage(String.format(getResources().getString(AppResources.StringIds.message_referUnknownDeviceContact2), model.getFormattedPhone()))
					.setNegativeButton(AppResources.StringIds.button_no, new DialogInterface.OnClickListener() {
			
						public void onClick(DialogInterface dialog, int which) {
							Command toExecute = backCommand;
							if(toExecute!=null && toExecute.canExecute()){
								setDialog(null);
								toExecute.execute();
							}
						}
					}).setPositiveButton(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener() {
			
						public void onClick(DialogInterface dialog, int which) {
							sendSMSIntent();
						}
					}).setCancelable(false).show());
			break;
		// Lookup succeeded: shows the alias page with a prompt formatted with the phone number.
		case 10:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "INPUT_ALIAS", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			viewFlipper.setDisplayedChild(ENTER_ALIAS_VIEW);
			TextView note = (TextView)findViewById(AppResources.ViewIds.lblInputAlias);
			note.setText(String.format(this.getResources().getString(AppResources.StringIds.message_addManggaContact_setAlias),this.model.getFormattedPhone()));
		break;
		// States 6 and 7 need no UI change.
		case 6:
		case 7:
			//nothing to do here
			break;
		case 8:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "SUCCESS_ADDED", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// Contact added: leaves the screen at once through backCommand.
			backCommand.execute();
			break;
		// A timeout logs its own event and then falls through, so it also logs ERROR_FAILED_SEARCH
		// and shares the error dialog; the ternary below picks the timeout text only for state 9.
		case 9:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "ERROR_FAILED_TIMEOUT", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// falls through to the search error handling
		case 5:
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "ERROR_FAILED_SEARCH", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			String message = (state == 9) ? getResources().getString(AppResources.StringIds.message_addManggaContact_timeout) : getResources().getString(
					AppResources.StringIds.message_addManggaContact_unavailable);
			setDialog(new AlertDialog.Builder(this).setMessage(message).setPositiveButton(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Command toExecute = backCommand;
					if(toExecute!=null && toExecute.canExecute()){
						setDialog(null);
						toExecute.execute();
					}
				}
			}).show());
			break;
		// Any other state value is rejected with an IllegalArgumentException.
		default:
			throw new IllegalArgumentException("AddContactViewActivity.handleStateChange - illegal state " + state);
		}
		
	}

	private void sendSMSIntent() {
		// Builds an SMS intent to the formatted number, passing true and the account's bare
		// username to ShareIntents.createSmsIntent.
		Intent smsIntent=ShareIntents.createSmsIntent(this, model.getFormattedPhone(), true, model.getAccount().getBareUsername(),null);
		startActivityForResult(smsIntent, SEND_INTENT_MAGIC_NUMBER);
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Whatever the result code, returning from the SMS activity runs backCommand and then
		// doneCommand, each only if set and executable; other request codes go to the base class.
		if(requestCode==SEND_INTENT_MAGIC_NUMBER){
			Command toExecute = backCommand;
			if(toExecute!=null && toExecute.canExecute()){
				toExecute.execute();
			}
			
			toExecute = doneCommand;
			if(toExecute!=null && toExecute.canExecute()){
				toExecute.execute();
			}
		}else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	@Override
	public int getContentViewId() {
		return AppResources.LayoutIds.add_contact;
	}

	@Override
	public Object saveState() {
		// Only the phone field's text is saved; resumeState restores it only when the saved object
		// is a CharSequence and the field already exists.
		return phoneNumberField.getText();
	}

	@Override
	public void resumeState(final Object icicle) {
		if(icicle instanceof CharSequence && phoneNumberField!=null){
			phoneNumberField.setText((CharSequence) icicle);
		}
	}

	/**
	 * if a back command is set - deleget the back command to it. Else use default behavior
	 * @see com.tellevel.astrachat.views.ViewActivityBase#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// When backCommand is set but cannot execute, back does nothing, not even the default
		// action.
		if(backCommand!=null){
			if(backCommand.canExecute()){
				backCommand.execute();
			}
		}else{ 
			super.onBackPressed();
		}
	}

	public void onSearch(View view) {
        // Bound to the search button; runs addCommand only when it is set and executable.
        if (addCommand != null && addCommand.canExecute()) {
            addCommand.execute();
        }
    }
	
	public void onAdd(View view) {
		// adds the new contact to the device phone book as well
		String alias = aliasField.getText().toString();
		// The alias is split at its last space: "Ann Marie Lee" gives the given name "Ann Marie"
		// and the family name "Lee". "Cher", or " Bob" with its only space at index 0, goes whole
		// into the given name with an empty family name, and "Bob " gives "Bob" and "".
		String firstName,lastName="";
		if(alias.lastIndexOf(' ') > 0)
		{
			firstName = alias.substring(0, alias.lastIndexOf(' '));
			lastName = alias.substring(alias.lastIndexOf(' ') + 1);
		}
		else{
			firstName = alias;
		}
		// Three inserts run as one batch: a raw contact with no account type or name, then a
		// mobile phone row and a structured-name row that both back-reference the raw contact by
		// its index in ops (0).
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int rawContactInsertIndex = ops.size();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		// The stored number is the model's formatted phone with a "+" prefix.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.TYPE, Phone.TYPE_MOBILE).withValue(Phone.NUMBER, "+"+ this.model.getFormattedPhone())
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, firstName)
				.withValue(StructuredName.FAMILY_NAME, lastName).build());
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			try {
				((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("AddContactViewActivity", "Add contact successfully completed", null, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			// The invite JID is the formatted phone at the domain of the account's own JID; the
			// session's onMessagesReceived is then called with it, the alias and an empty list.
			Jid inviteJid = new Jid(this.model.getFormattedPhone() + "@" + new Jid(model.getAccount().getUsername()).getDomain());
			AccountManager.getSessionInfo(model.getAccount()).onMessagesReceived(inviteJid, alias, new ArrayList<String>(0));
			doneCommand.execute();
		} catch (Exception e) {
			// Any exception in the try, whether from the batch, the JID or the commands, shows
			// this failure dialog; OK only clears it, and the flipper stays on the alias page.
			setDialog(new AlertDialog.Builder(this).setTitle(AppResources.StringIds.message_asyncOperatioFailed)
					.setMessage(AppResources.StringIds.message_addManggaContact_failed_add_phonebook)
					.setPositiveButton(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setDialog(null);
						}
					}).show());
		}
	}

	/**
	 * sets the command to send when the search button is clicked
	 * @param action
	 */
	public void setAddCommand(Command action) {
		this.addCommand = action;
	}	
	
	/**
	 * set the command to send when the back button is clicked
	 * @param action
	 */
	public void setBackCommand(Command action) {
		this.backCommand = action;
	}
	/**
	 * the cancel command is not used by this view
	 * @param cancel
	 */
	public void setCancelCommand(Command cancel) {
	}
	/**
	 * the Send SMS command is not used by this view
	 * @param action
	 */
	public void setSendSMSCommand(Command action) {
	}
	/**
	 * set the command to send when the add button is clicked
	 * @param action
	 */
	public void setDoneCommand(Command action) {
		this.doneCommand=action;
	}
	/**
	 * the add_phonebook command is not used by this view
	 * @param action
	 */
	public void setAddPhonebookCommand(ArgumentCommand action) {
		
	}
	
	/**
	 * set the invite contact model
	 * @param model
	 */
	public void setModel(InviteContactModel model) {
		this.model=model;
	}
}
