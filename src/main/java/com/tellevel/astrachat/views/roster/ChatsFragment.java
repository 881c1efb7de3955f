/*
 * Lists recent chats and acts on AccountContact items. A tap opens the chat through chatCommand,
 * unless the contact is pending delete (ignored) or pending request (an unblock warning instead).
 * A long press opens an options dialog with avatar, name, address and status, plus end chat, chat,
 * mark read and call actions. Those actions run the commands given through the setters, which must
 * be called before any click. Between onResume and onPause the list adapter, used as a
 * TextWatcher, listens to the search field.
 */
package com.tellevel.astrachat.views.roster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.contacts3.AccountContact;
import app.resources.AppResources;
import app.share.ShareIntents;
import app.xmpp.PresenceUtils;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.mangga.AndroidApplication;

import unnamed.AccountManager;
import unnamed.ArgumentCommand;
import unnamed.AvatarManager;
import unnamed.Contact;
import unnamed.ValueProvider;

import util.StringUtils;

public class ChatsFragment extends ListFragment implements AdapterView.OnItemLongClickListener {

	/**
	 * Each command receives a ValueProvider whose value is the AccountContact the user acted on.
	 */
	private ArgumentCommand chatCommand;
    private ArgumentCommand endChatCommand;
    private ArgumentCommand markReadCommand;
    private ArgumentCommand callCommand;
    /**
     * Shown in place of the search field while the application is encrypted.
     */
    private Button unlockButton;
	
	/*
	 * SEARCH FEATURE REFERENCES
	 */
	private EditText searchField;
	/**
	 * Kept so onPause removes the same watcher instance that onResume added.
	 */
	private TextWatcher searchWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(AppResources.LayoutIds.recent_chats, container, false);
		
		searchField = (EditText)view.findViewById(AppResources.ViewIds.rosters_search);
		// Together with the always-hidden soft input mode below, this keeps the keyboard from
		// opening when the screen appears.
		searchField.clearFocus();
		
		// Show the search field only while the application is not encrypted;
		// otherwise show the unlock button instead
		unlockButton = (Button)view.findViewById(AppResources.ViewIds.unlock_screen);
		// Must follow both lookups because setSearchVisible changes both the search field and the
		// unlock button.
		setSearchVisible(!AndroidApplication.isEncrypted());
		
		getActivity().getWindow().setSoftInputMode(
		          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    
		return view;
	}

    /** Sets the command to execute when a chat is to end. */
    public void setEndChatCommand(ArgumentCommand cmd) {
        endChatCommand = cmd;
    }

    /** Sets the command to execute when a chat is to start */
    public void setChatCommand(ArgumentCommand cmd) {
        chatCommand = cmd;
    }
    public void setMarkReadCommand(ArgumentCommand cmd) {
        markReadCommand = cmd;
    }
    
    public void setCallCommand(ArgumentCommand cmd) {
    	callCommand = cmd;
    }
	
	@Override
	public void onResume() {
		super.onResume();
				
		// The adapter must implement TextWatcher or this cast throws; with no adapter set yet the
		// result is null and search stays unwired.
		searchWatcher = (TextWatcher)getListAdapter();
		if (searchWatcher != null) {
			searchField.addTextChangedListener(searchWatcher);
			
			// Set the search field to the value it currently has, and ensure editing is at the end
			// of the search string
			searchField.setText(searchField.getText());
			searchField.setSelection(searchField.getText().length());
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (searchWatcher != null) {
			// Pairs with the add in onResume so repeated resume and pause cycles never leave the
			// watcher registered twice.
			searchField.removeTextChangedListener(searchWatcher);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops references held by this fragment once it is destroyed.
		searchField = null;
		searchWatcher = null;
		chatCommand = null;		
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Long presses go to onItemLongClick, which returns true, so they never also count as a
		// tap.
		getListView().setOnItemLongClickListener(this);
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		Object item = getListAdapter().getItem(position);
		
		// Items that are not AccountContact are ignored.
		if (item instanceof AccountContact) {
			
			// If the item is blocked then we need to display a message to this effect and a dialog to
			// allow the user to unblock the contact
			if (!((AccountContact)item).getContact().isPendingDelete()) {
				
				// A contact with a pending request gets the unblock warning and no chat is
				// started.
				if (((AccountContact)item).getContact().isPendingRequest()) {
					showUnblockDialog(((AccountContact)item).getContact());
				} else {
					// Reads the adapter again each time getValue is called, so it returns whatever
					// item is at this position at that moment, not the item that was tapped.
					ValueProvider contactProvider = new ValueProvider() {
						@Override
						public Object getValue() {
							return getListAdapter().getItem(position);
						}
					};
					
					// The command runs only if it accepts this provider; otherwise the tap does
					// nothing.
					if (chatCommand.canExecute(contactProvider)) {
						chatCommand.execute(contactProvider);
					}
					
				}
				
			}			
		}
		
	}

    /**
     *  Shows a warning dialog about unblocking the given contact.
     */
    private void showUnblockDialog(Contact contact) {
    	((ViewActivityBase) getActivity()).setDialog(new AlertDialog.Builder(getActivity()).setTitle(AppResources.StringIds.message_warning)
                .setMessage( String.format(getString(AppResources.StringIds.message_warning_unblock_contact),contact.getDisplayName()))
                .setPositiveButton(AppResources.StringIds.button_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int buttonId) {
                                }
                            })
                .setNegativeButton(AppResources.StringIds.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
        								((ViewActivityBase)getActivity()).setDialog(null);
        							}
                                }).show());
    }	

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
		
		// A new dialog is built for each long press and registered with the activity at the end
		// only if the item is an AccountContact.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(AppResources.LayoutIds.active_chat_option_dialog);
		dialog.setCanceledOnTouchOutside(true);
		ImageView avatar = (ImageView)dialog.findViewById(AppResources.ViewIds.avatar);
		TextView name = (TextView)dialog.findViewById(AppResources.ViewIds.nickname);
		// Holds the contact's bare JID, or stays blank for the cases checked below.
		TextView gtalk = (TextView)dialog.findViewById(AppResources.ViewIds.phone);	
				
		TextView message = (TextView)dialog.findViewById(AppResources.ViewIds.personal_message);
		LinearLayout chatOption = (LinearLayout)dialog.findViewById(AppResources.ViewIds.option_chat);
		LinearLayout endChat = (LinearLayout)dialog.findViewById(AppResources.ViewIds.option_end_chat);
		LinearLayout markRead = (LinearLayout)dialog.findViewById(AppResources.ViewIds.option_mark_read);
		LinearLayout callapp = (LinearLayout)dialog.findViewById(AppResources.ViewIds.option_call);
		
		
		// If the item is blocked then we need to display a message to this effect and a dialog to
		// allow the user to unblock the contact
		Object item = getListAdapter().getItem(position);
		if (item instanceof AccountContact) {
			final AccountContact accountContact = (AccountContact)item;
			// Session data for the item's account, used below to read the contact's presence
			// status.
			AvatarManager avatarManager = AccountManager.getSessionInfo(accountContact.getAccount());
			final Contact contact = accountContact.getContact();
			
			// For a pending-request contact the chat and call options are removed and a blocked
			// icon is put before the name; end chat and mark read stay available.
			if (contact.isPendingRequest()) {
				chatOption.setVisibility(View.GONE);
				callapp.setVisibility(View.GONE);
				name.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(AppResources.DrawableIds.blocked), null, null, null);				
			}
			
			name.setText(accountContact.getContactName());
			
			// For account type 2 or either of the two listed bot addresses the address is made
			// INVISIBLE, which keeps its space in the layout, instead of GONE.
			if (accountContact.getAccount().getAccountType() == 2
					|| contact.getJid().getBareJid().equals("translationbot@messenger.example") 
		    		 || contact.getJid().getBareJid().equals("weatherbot@messenger.example")) {
				gtalk.setVisibility(View.INVISIBLE);
			} else {
				gtalk.setText(contact.getJid().getBareJid());				
			}
			
									
			// Width and height both come from the default large avatar's intrinsic width, so the
			// avatar is square at that size.
			int avatarSize = getResources().getDrawable(AppResources.DrawableIds.big_default_avatar).getIntrinsicWidth();
			final Bitmap avatarBitmap = PresenceUtils.getAvatar(getActivity(), contact.getJid(), 
					accountContact.getAccount(), avatarSize, avatarSize, false);
			avatar.setImageBitmap(avatarBitmap);
						
			
			// The status text is shown only when non-empty; otherwise the view is removed with
			// GONE so it takes no space.
			String personalMessage = avatarManager.getPresence(contact.getJid()).getStatus();
			if (!StringUtils.isEmpty(personalMessage)) {
				message.setVisibility(View.VISIBLE);
				message.setText(personalMessage);				
			} else {
				message.setVisibility(View.GONE);				
			}
			
			// The cast requires the host activity to be RosterViewActivity; preventEncrypt is set
			// on it before the full-screen image activity starts with the avatar as PNG bytes.
			avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((RosterViewActivity)getActivity()).preventEncrypt = true;
					startActivity(ShareIntents.createFullScreenImageIntent(
							getActivity(), null, PresenceUtils.toPngBytes(avatarBitmap), Long.MAX_VALUE, true));				
				}
			});			
			
			endChat.setOnClickListener(new View.OnClickListener() {
                /*
                 * Ends the chat
                 */
                @Override
                public void onClick(View v) {
                    // Unlike the tap provider, this returns the contact captured when the dialog
                    // opened, even if the list changes afterwards.
                    final ValueProvider wrappedProvider = new ValueProvider() {
                        @Override
                        public Object getValue() {
                            return accountContact;
                        }
                    };

                    ((ViewActivityBase)getActivity()).setDialog(
                            new AlertDialog.Builder(getActivity()).setMessage(AppResources.StringIds.message_warning)
                                    .setMessage(AppResources.StringIds.message_endChatWarn)
                                    .setPositiveButton(AppResources.StringIds.button_yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface i, int j) {
                                                    // The confirmation dialog is cleared only after the
                                                    // command has run; if canExecute refuses, it stays
                                                    // registered.
                                                    if (endChatCommand.canExecute(wrappedProvider)) {
                                                        endChatCommand.execute(wrappedProvider);
                                                        ((ViewActivityBase)getActivity()).setDialog(null);
                                                    }
                                                }
                                            })
                                    .setNegativeButton(AppResources.StringIds.button_no,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
        											((ViewActivityBase)getActivity()).setDialog(null);
        										}
                                            }).show());
                }
            });			
			chatOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ValueProvider wrappedProvider = new ValueProvider() {
                        @Override
                        public Object getValue() {
                            return accountContact;
                        }
                    };
                    // Starting the chat does not clear the options dialog from the activity.
                    if (chatCommand.canExecute(wrappedProvider)) {
                    	chatCommand.execute(wrappedProvider);
                    }
                }
            });
            
            markRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ask for confirmation
                	((ViewActivityBase)getActivity()).setDialog(new AlertDialog.Builder(getActivity())
                            .setMessage(AppResources.StringIds.mark_read_message)
                            .setPositiveButton(AppResources.StringIds.button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final ValueProvider wrappedProvider = new ValueProvider() {
                                                @Override
                                                public Object getValue() {
                                                    return accountContact;
                                                }
                                            };
                                            // Runs only after the user confirms with OK in the
                                            // dialog above.
                                            markReadCommand.execute(wrappedProvider);
                                        }
                                    })
                            .setNegativeButton(AppResources.StringIds.button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                							((ViewActivityBase)getActivity()).setDialog(null);
                                        }
                                    }).show());
                }
            });
            callapp.setOnClickListener(new View.OnClickListener() {
                /*
                 * Runs the call command, or shows an error if it cannot run
                 */
                @Override
                public void onClick(View v) {
                    final ValueProvider wrappedProvider = new ValueProvider() {
                        @Override
                        public Object getValue() {
                            return accountContact;
                        }
                    };
                    // When the call cannot run, a long toast is shown instead.
                    if (callCommand.canExecute(wrappedProvider)) {
                    	callCommand.execute(wrappedProvider);
                    } else {
                    	Toast.makeText(getActivity(), "Opps sorry", Toast.LENGTH_LONG).show();
                    }
                }
            });												
				
			((ViewActivityBase)getActivity()).setDialog(dialog);			
		}
		
		// Returning true consumes the long press even when the item was not an AccountContact and
		// no dialog was shown.
		return true;
	}

	/**
	 * Keeps the search field and unlock button mutually exclusive; needs onCreateView to have run,
	 * since both views are looked up there.
	 */
	public void setSearchVisible(boolean visible) {
		if (visible) {
			searchField.setVisibility(View.VISIBLE);
			unlockButton.setVisibility(View.GONE);
		} else {
			searchField.setVisibility(View.GONE);
			unlockButton.setVisibility(View.VISIBLE);
		}		
	}
	
}
