/*
 * Shows the phone's contacts as a checkable, searchable list and sends the chosen mobile numbers
 * to a group SMS intent. The selection is capped at the model's progress value. A binder injects
 * the model and the commands through setters. updateViewFromModel wires the list and the search
 * field once per instance, then calls handleState only when the model's state number changes. The
 * adapter is static, so it and its selection outlive a recreated activity. It is dropped on back,
 * on cancel and on return from the SMS screen, each of which also runs the back command.
 */
package com.tellevel.astrachat.views.phonebook;

import app.contacts.InviteContactsModel;
import app.resources.AppResources;
import app.share.ShareIntents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevel.astrachat.views.CustomMenu;
import com.tellevel.astrachat.views.ViewActivityBase;

import unnamed.ArgumentCommand;
import unnamed.Command;

/**
 * This class presents a scrollable list of all items and if they are selected or not.
 */
public class InvitePhonebookActivity extends ViewActivityBase implements CustomMenu.MenuListener
	{
		/**
		 * Starts at -1 so that the first state read (0, 1 or 2 in handleState) differs from it and
		 * triggers handleState.
		 */
		private int previousState = -1;
		/**
		 * Set once the list, search field and action bar are wired, so a later updateViewFromModel
		 * call skips that setup.
		 */
		protected boolean initialized;
		private ListView list;

		private EditText searchField;

		protected InviteContactsModel model;

		private ArgumentCommand sendInvitationCommand;

		/**
		 * Static so the list and its checked contacts survive this activity being recreated;
		 * onBackPressed and onCancel set it back to null so the next visit starts with nothing
		 * selected.
		 */
		protected static PhonebookAdapter adapter;

		private Command backCommand;

		/**
		 * Matched in onActivityResult to recognise the return from the SMS screen.
		 */
		public static final int SEND_INVITATION_REQUEST_CODE = 1;

		public void setModel(InviteContactsModel model)
			{
				this.model = model;
			}

		public void setSendInvitationCommand(ArgumentCommand sendInvitationCommand)
			{
				this.sendInvitationCommand = sendInvitationCommand;
			}

		public void setBackCommand(Command backCommand)
			{
				this.backCommand = backCommand;
			}

		@Override
		protected void updateViewFromModel()
			{
				if (!this.initialized)
					{
						this.list = (ListView) this.findViewById(AppResources.ViewIds.list);

						this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView parent, View itemView, int position, long id)
									{
										// toggleSelection returns false for a position past the
										// end or when adding would exceed the limit; the toast
										// then reports that limit, the same getProgress value the
										// adapter was built with.
										if (InvitePhonebookActivity.this.getAdapter().toggleSelection(position))
											{
												// Redraws the visible rows so their checkboxes match
												// the changed selection.
												InvitePhonebookActivity.this.list.invalidateViews();
											}
										else
											{
												Toast
														.makeText(
																InvitePhonebookActivity.this,
																String
																		.format(
																				InvitePhonebookActivity.this.getString(AppResources.StringIds.message_maximum_contacts),
																				InvitePhonebookActivity.this.model.getProgress()),
																Toast.LENGTH_SHORT).show();
											}
									}
							});

						this.searchField = (EditText) this.findViewById(AppResources.ViewIds.phonebook_search);

						this.initialized = true;

						this.getSupportActionBar().setTitle(AppResources.StringIds.label_invite);

						this.getSupportActionBar().setDisplayShowHomeEnabled(false);
					}

				if (this.previousState != this.model.getState())
					{
						this.previousState = this.model.getState();

						this.handleState();
					}
			}

		protected void showToast(Toast toast)
			{
				toast.show();
			}

		private void handleState()
			{
				switch (this.model.getState())
					{
					// This empty case has no break, so state 0 falls into case 1 and also shows
					// the loading dialog.
					case 0:
					{
					}
					case 1:
					{
						this.setDialog(ProgressDialog.show(this, null, this.getResources()
								.getString(AppResources.StringIds.label_loading_phonebook), false));

						break;
					}
					case 2:
					{
						// Clears the loading dialog once the contacts are available.
						this.setDialog(null);

						// The adapter is built only once; a reused adapter already had the search
						// listener added again in onResume, so it is attached here only on
						// creation.
						if (InvitePhonebookActivity.adapter == null)
							{
								InvitePhonebookActivity.adapter = new PhonebookAdapter(this, this.model
										.getContacts(), this.model.getProgress());

								InvitePhonebookActivity.adapter.setActivity(this);
								
								this.searchField.addTextChangedListener(this.getAdapter());
							}

						// A reused adapter may already hold selections, so the OK label is
						// refreshed from its count.
						this.changeNumberofSelected(InvitePhonebookActivity.adapter.getSelectedCount());

						this.list.setAdapter(InvitePhonebookActivity.adapter);

						break;
					}
					}
			}

		@Override
		public int getContentViewId()
			{
				return AppResources.LayoutIds.address_books;
			}

		@Override
		public void onBackPressed()
			{
				// Drops the shared adapter so the current selection is discarded before leaving.
				adapter = null;
				this.backCommand.execute();
			}

		@Override
		protected void onResume()
			{
				super.onResume();

				if (InvitePhonebookActivity.adapter != null)
					{
						// Re-adds the listener that onPause removed.
						this.searchField.addTextChangedListener(InvitePhonebookActivity.adapter);

						// re-set current text to force a search update
						this.searchField.setText(this.searchField.getText());
						
						// The static adapter may still point at an earlier instance, so it is
						// given this one for its rows' callbacks.
						InvitePhonebookActivity.adapter.setActivity(this);
					}
			}

		@Override
		public void onPause()
			{
				super.onPause();

				// Removes the text listener so the shared adapter is not filtered while this
				// activity is paused; onResume adds it back.
				if (InvitePhonebookActivity.adapter != null)
					{
						this.searchField.removeTextChangedListener(InvitePhonebookActivity.adapter);
					}
			}

		/**
		 * Rows call this after each checkbox change. A count of 3 gives the OK label followed by "
		 * (3)"; a count of 0 leaves the plain label.
		 */
		public void changeNumberofSelected(int count)
			{
				if (count > 0)
					{
						((TextView) this.findViewById(AppResources.ViewIds.btnOk)).setText(this
								.getString(AppResources.StringIds.menu_ok)
								+ " (" + count + ")");
					}
				else
					{
						((TextView) this.findViewById(AppResources.ViewIds.btnOk)).setText(this
								.getString(AppResources.StringIds.menu_ok));
					}
			}

		public void onOK(View view)
			{
				// Before state 2 has built the adapter, the press does nothing.
				if (this.getAdapter() != null)
					{
						if (this.getAdapter().getSelectedCount() == 0)
							{
								Toast.makeText(this, this.getString(AppResources.StringIds.message_no_contact),
										Toast.LENGTH_SHORT).show();
							}
						else
							{
								// Asks for confirmation first; only the Yes button builds and
								// starts the SMS intent.
								this.setDialog(new AlertDialog.Builder(this).setTitle(
										AppResources.StringIds.message_warning).setMessage(
										String.format(this
												.getString(AppResources.StringIds.message_warning_phonebook_option),
												this.getString(AppResources.StringIds.menu_invite))).setPositiveButton(
										AppResources.StringIds.button_yes, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
													{
														InvitePhonebookActivity.this.setDialog(null);

														// Builds one group SMS from the first mobile number
														// of each selected contact, with the user's name
														// from the model.
														final Intent sendSMSIntent = ShareIntents
																.createGroupSmsIntent(
																		InvitePhonebookActivity.this,
																		InvitePhonebookActivity.this.getAdapter()
																				.getSelectedContacts(), true,
																		InvitePhonebookActivity.this.model
																				.getUserName());

														// Started for a result so that onActivityResult can
														// close this screen once the SMS app returns.
														InvitePhonebookActivity.this.startActivityForResult(
																sendSMSIntent, InvitePhonebookActivity.SEND_INVITATION_REQUEST_CODE);
													}
											}).setNegativeButton(AppResources.StringIds.button_cancel,
										new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
													{
														InvitePhonebookActivity.this.setDialog(null);
													}
											}).show());
							}
					}
			}

		public void onCancel(View view)
			{
				// Same teardown as onBackPressed: the selection is discarded, then the back
				// command runs.
				InvitePhonebookActivity.adapter = null;
				this.backCommand.execute();
			}

		protected PhonebookAdapter getAdapter()
			{
				return InvitePhonebookActivity.adapter;
			}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				switch (requestCode)
					{
					// Any result code from the SMS screen, including a cancelled send, closes this
					// screen through onCancel.
					case InvitePhonebookActivity.SEND_INVITATION_REQUEST_CODE:
					{
						this.onCancel(null);

						break;
					}
					default:
					{
						super.onActivityResult(requestCode, resultCode, data);
					}
					}
			}
	}
