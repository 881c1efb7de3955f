/*
 * Shows a selectable, searchable contact list and lets the user confirm sending to the chosen
 * contacts, up to model.getMaxContacts(). The list adapter is a static field, so the selection
 * outlives one activity instance until a send or cancel sets it back to null. onResume and onPause
 * attach and detach the adapter as the search field's text watcher. changeNumberofSelected updates
 * the OK button's count and moves the adapter's queued selection into the model, and the
 * confirmation dialog runs sendInvitationCommand.
 */
package com.tellevel.astrachat.views.contact;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.tellevel.astrachat.views.ViewActivityBase;

import app.resources.AppResources;
import unnamed.Command;
import unnamed.ShareContactModel;

public class SendMessageActivity extends ViewActivityBase {

	private Command backCommand; // The Command that should be executed when
									// the Back Button is pressed
	private Command sendInvitationCommand;
	private ListView list;
	private EditText searchField;
	protected boolean initialized; // Whether the views have already been set up
	protected ShareContactModel model; // The current Model that should be used
										// to update the view
	private static SelectableRosterAdapter adapter;

	/**
	 * @param shareContactModel
	 *            The Model to be used in this view
	 */
	public void setModel(final ShareContactModel shareContactModel) {
		this.model = shareContactModel;
	}

	/**
	 * Sets the Command that should be executed when the user confirms sending
	 * in the confirmation dialog
	 * 
	 * @param executable
	 */
	public void setSendInvitationCommand(final Command executable) {
		this.sendInvitationCommand = executable;
	}

	/**
	 * set the backCommand. This command will be executed when the back button
	 * is clicked
	 * 
	 * @param backCommand
	 */
	public void setBackCommand(final Command backCommand) {
		this.backCommand = backCommand;
	}

	@Override
	protected void updateViewFromModel() {
		// The first call wires the list and search field and sets the action-bar title; an
		// existing static adapter is reused, so its selection survives, and only a newly built one
		// is registered as the search watcher here.
		if (!initialized) {
			list = (ListView) findViewById(AppResources.ViewIds.list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
					final SelectableRosterAdapter adapterView = getAdapter();
					// toggleSelection returns false when a selection is refused; the toast then
					// names the maximum count.
					if (adapterView.toggleSelection(position)) {
						list.invalidateViews();
					} else {
						Toast.makeText(SendMessageActivity.this,
								String.format(getString(AppResources.StringIds.message_maximum_contacts), model.getMaxContacts()), Toast.LENGTH_SHORT).show();
					}

				}
			});
			searchField = (EditText) findViewById(AppResources.ViewIds.phonebook_search);
			initialized = true;
			getSupportActionBar().setTitle(AppResources.StringIds.title_share);
			getSupportActionBar().setDisplayShowHomeEnabled(false);

			if (adapter == null) {
				adapter = new SelectableRosterAdapter(this, model.getAccounts(), model.getNames(), model.getMaxContacts());
				adapter.setActivity(this);
				searchField.addTextChangedListener(adapter);
			}
			changeNumberofSelected(adapter.getSelectedCount());
			list.setAdapter(adapter);
		}

		// Reaching exactly the maximum contact count opens the confirmation dialog on every model
		// update while the count stays there.
		if (model.getContactCount() == model.getMaxContacts()) {
			showConfirmationDialog();
		}
	}

	/**
	 * asks the user to confirm sharing with the selected contacts
	 */
	private void showConfirmationDialog() {
		final Dialog dialog = new Dialog(SendMessageActivity.this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(AppResources.LayoutIds.bulk_message_confirmation_dialog);
		final TextView shareWith = (TextView) dialog.findViewById(AppResources.ViewIds.share_with);
		final Button send = (Button) dialog.findViewById(AppResources.ViewIds.send_button);
		final Button cancel = (Button) dialog.findViewById(AppResources.ViewIds.cancel_button);

		// A single contact is shown by name; any other count is shown as a number.
		if (model.getContactCount() == 1) {
			shareWith.setText(String.format(getString(AppResources.StringIds.label_share_with_single), model.getSingleContactName()));
		} else {
			shareWith.setText(String.format(getString(AppResources.StringIds.label_share_with_multiple), model.getContactCount()));
		}

		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The dialog is cleared first; a null adapter makes Send do nothing more, and zero
				// selections only show a toast.
				setDialog(null);
				if (getAdapter() != null) {
					if (getAdapter().getSelectedCount() == 0) {
						Toast.makeText(SendMessageActivity.this, getString(AppResources.StringIds.message_no_contact), Toast.LENGTH_SHORT).show();
					} else {
						if (sendInvitationCommand.canExecute()) {
							Toast.makeText(SendMessageActivity.this, AppResources.StringIds.message_sent, Toast.LENGTH_SHORT).show();
							sendInvitationCommand.execute();
							// A successful send drops the shared adapter, so the next screen
							// starts with a fresh selection.
							adapter = null;
						} else {
							Toast.makeText(SendMessageActivity.this, getString(AppResources.StringIds.message_can_not_share), Toast.LENGTH_SHORT).show();
							// If the command cannot run, the screen is left just as on cancel.
							onCancel(null);
						}
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				setDialog(null);
			}
		});
		setDialog(dialog);
	}

	/**
	 * the resource for the view layout
	 */
	@Override
	public int getContentViewId() {
		return AppResources.LayoutIds.address_books;
	}

	/**
	 * back cancels the view
	 */
	@Override
	public void onBackPressed() {
		onCancel(null);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Re-registers the adapter as the search watcher and sets the field to its own text, so
		// the adapter receives the current query again; it also points the adapter at this
		// activity instance.
		if (adapter != null) {

			searchField.addTextChangedListener(adapter);
			searchField.setText(searchField.getText());
			adapter.setActivity(this);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the watcher on pause matches the add in onResume, so the shared adapter stops
		// receiving this field's edits while paused.
		if (adapter != null) {
			searchField.removeTextChangedListener(adapter);
		}
	}

	public void changeNumberofSelected(final int count) {
		if (count > 0) {
			((TextView) findViewById(AppResources.ViewIds.btnOk)).setText(getString(AppResources.StringIds.menu_ok) + " (" + count + ")");
		} else {
			((TextView) findViewById(AppResources.ViewIds.btnOk)).setText(getString(AppResources.StringIds.menu_ok));
		}
		// Every count update also passes the adapter's drained queue to the model through
		// setContacts.
		model.setContacts(getAdapter().drainQueue());
	}

	/**
	 * called when share button is clicked. asks for confirmation
	 * 
	 * @param view
	 */
	public void onOK(final View view) {
		showConfirmationDialog();
	}

	@Override
	protected int getMenuRes() {
		return AppResources.MenuIds.invite_phonebook;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return onMenuSelected(item);
	}

	@Override
	public void MenuItemSelectedEvent(final MenuItem item) {
		onMenuSelected(item);
	}

	private boolean onMenuSelected(final MenuItem item) {
		final int id = item.getItemId();
		// Menu ids are compared with StringIds constants, and select-all picks contacts up to the
		// limit. Any item, matched or not, refreshes the list and is reported as handled.
		if (id == AppResources.StringIds.menu_selectAll) {
			adapter.selectUpToLimit();
			changeNumberofSelected(adapter.getSelectedCount());
		} else if (id == AppResources.StringIds.menu_unselectAll) {
			adapter.clearSelection();
			changeNumberofSelected(adapter.getSelectedCount());
		}
		list.invalidateViews();
		return true;
	}

	/**
	 * invoked when back is clicked
	 * 
	 * @param v
	 */
	public void onCancel(final View v) {
		// backCommand runs before the shared adapter is dropped, so a cancel discards the
		// selection.
		backCommand.execute();
		adapter = null;
	}

	protected SelectableRosterAdapter getAdapter() {
		return adapter;
	}
}
