/*
 * Shows a searchable list whose rows are either account contacts or phonebook entries, and turns
 * taps and long clicks on those rows into option dialogs. The host activity injects
 * ArgumentCommand objects through the setters. Each contact dialog wraps the chosen AccountContact
 * in a ValueProvider and usually checks canExecute before calling execute. Phonebook rows get a
 * dialog for invite, SMS and call, coded 0, 1 and 2. With several numbers the choice goes through
 * a number picker, and in every case through a confirmation dialog before the action runs. Every
 * dialog is handed to the hosting ViewActivityBase through setDialog and cleared with
 * setDialog(null) when a button finishes. The list adapter doubles as the search TextWatcher: it
 * is attached in onResume and detached in onPause.
 */
package com.tellevel.astrachat.views.roster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.mangga.AndroidApplication;

import app.contacts3.AccountContact;
import net.jalvovia.InvitationException;
import net.jalvovia.InvitationService;
import net.jalvovia.SmsException;
import app.xmpp.PresenceUtils;
import app.resources.AppResources;
import app.share.ShareIntents;
import unnamed.AccountManager;
import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.ArgumentCommand;
import unnamed.AvatarManager;
import unnamed.Contact;
import unnamed.ServiceLocator;
import unnamed.ValueProvider;
import util.StringUtils;

/**
 * The click handlers call the command fields without null checks, so the host must call the
 * matching setter before the user can reach that option. The same rule holds for the casts of
 * getActivity() to ViewActivityBase and, for the avatar and invite paths, to RosterViewActivity.
 */
public class RosterFragment extends ListFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Commands set only through the setters below. Each one is given a ValueProvider whose
     * getValue returns the AccountContact that the row or dialog refers to, never the inner
     * Contact.
     */
    private ArgumentCommand editAction;
    private ArgumentCommand chatAction;
    private ArgumentCommand callAction;
    private ArgumentCommand deleteAction;
    private ArgumentCommand blockAction;
    private ArgumentCommand acceptAction;
    private ArgumentCommand rejectAction;
    private ArgumentCommand cancelAction;
    /**
     * searchEditText and unlockButton share one slot in the layout, and setSearchVisible shows
     * exactly one of the two.
     */
    private EditText searchEditText;
    private Button unlockButton;
    /**
     * Kept so that onPause removes the same instance onResume added, which keeps the watcher
     * attached at most once.
     */
    private TextWatcher searchWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        LinearLayout contactList = (LinearLayout) inflater.inflate(
                AppResources.LayoutIds.contact_list, container, false);

        // Search string.
        //
        searchEditText = (EditText) contactList.findViewById(AppResources.ViewIds.rosters_search);
        // Together with the soft input mode set below, this stops the search field from opening
        // the keyboard when the list first appears.
        searchEditText.clearFocus();
        // Both views must be found before setSearchVisible runs, because it touches both of them.
        unlockButton = (Button) contactList.findViewById(AppResources.ViewIds.unlock_screen);
        // While AndroidApplication reports the encrypted state, the unlock button replaces the
        // search box.
        setSearchVisible(AndroidApplication.isEncrypted() ? false : true);

        // The soft input mode is set on the whole activity window, so it affects every view in
        // that activity, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return contactList;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The adapter is cast to TextWatcher. Any adapter set on this fragment must therefore
        // implement TextWatcher, or the cast throws ClassCastException. With no adapter yet, the
        // search box is simply not wired.
        searchWatcher = (TextWatcher) getListAdapter();
        if (searchWatcher != null) {
            searchEditText.addTextChangedListener(searchWatcher);
            // Re-set the current text so the watcher is invoked.
            //
            searchEditText.setText(searchEditText.getText());
            // Puts the cursor after the last character of the restored query. For example, with
            // "ann" typed, the selection goes to index 3, so further typing appends.
            searchEditText.setSelection(searchEditText.getText().length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the guard in onResume: when no adapter was present, no listener was added, so
        // there is nothing to remove.
        if (searchWatcher != null) {
            searchEditText.removeTextChangedListener(searchWatcher);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the search field, its watcher and the edit, chat and call commands so that the
        // fragment stops referring to them after destruction.
        searchEditText = null;
        searchWatcher = null;
        editAction = null;
        chatAction = null;
        callAction = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Long clicks go to onItemLongClick, which opens the options dialog for any row not pending
        // delete, including pending and blocked ones.
        getListView().setOnItemLongClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Declared final because the anonymous ValueProvider below captures it.
        final Object item = getListAdapter().getItem(position);

        // Rows are either account contacts, which come with commands, or raw phonebook entries,
        // which only support SMS, invite and call.
        if (item instanceof AccountContact) {
            Contact contact = ((AccountContact) item).getContact();
            // Tapping a contact pending delete does nothing. showContactOptionsDialog applies the same
            // rule.
            if (contact.isPendingDelete()) {
                return;
            }

            // A contact with a pending request goes through the unblock warning before anything
            // else.
            if (contact.isPendingRequest()) {
                showUnblockDialog((AccountContact) item);
            }
            else if (!contact.isBlocked() &&
                    !AppConfig.showTimestamps && !contact.isBot()) {
                showContactOptionsDialog(position);
            }
            else {
                // Wraps the whole AccountContact row item, which is the form every command in this
                // class receives.
                ValueProvider provider = new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return item;
                    }
                };

                // When chatAction refuses the item, the tap does nothing.
                if (chatAction.canExecute(provider)) {
                    // Open chat activity.
                    //
                    chatAction.execute(provider);
                }
            }
        }
        else if (item instanceof app.contacts.Contact) {
            // Phonebook rows open the same dialog on a tap as on a long click.
            showPhonebookOptionsDialog(position);
        }
    }

    /**
     * Warns before unblocking. On OK, the same blockAction used for blocking is run on the
     * contact, and this class passes only the contact, not a direction. The warning is then
     * cleared and chat is opened.
     */
    private void showUnblockDialog(final AccountContact accountContact) {
        ((ViewActivityBase) getActivity()).setDialog(new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.message_warning)
                .setMessage(String.format(getString(AppResources.StringIds.message_warning_unblock_contact),
                        accountContact.getContact().getDisplayName()))
                .setPositiveButton(AppResources.StringIds.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ValueProvider provider = new ValueProvider() {
                                    @Override
                                    public Object getValue() {
                                        return accountContact;
                                    }
                                };

                                // Each command is checked on its own, so chat can still open after
                                // OK even if blockAction refuses the contact.
                                if (blockAction.canExecute(provider)) {
                                    blockAction.execute(provider);
                                }

                                ((ViewActivityBase) getActivity()).setDialog(null);
                                
                                if (chatAction.canExecute(provider)) {
                                    // Open chat activity after dialog closed.
                                    //
                                    chatAction.execute(provider);
                                }
                            }
                        })
                .setNegativeButton(AppResources.StringIds.button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ViewActivityBase) getActivity()).setDialog(null);
                            }
                        }).show());
    }

    /**
     * These eight setters are the only place the command fields get their values. Passing null
     * leaves the matching option able to throw when it is used.
     */
    public void setEditAction(ArgumentCommand action) {
        editAction = action;
    }

    public void setChatAction(ArgumentCommand action) {
        chatAction = action;
    }

    public void setCallAction(ArgumentCommand action) {
        callAction = action;
    }

    public void setDeleteAction(ArgumentCommand action) {
        deleteAction = action;
    }

    public void setBlockAction(ArgumentCommand action) {
        blockAction = action;
    }

    public void setAcceptAction(ArgumentCommand action) {
        acceptAction = action;
    }

    public void setCancelAction(ArgumentCommand action) {
        cancelAction = action;
    }

    public void setRejectAction(ArgumentCommand action) {
        rejectAction = action;
    }

    /**
     * Unlike a tap, a long click does not branch on pending, blocked or bot state. Every account
     * contact goes to the options dialog, which then applies the visibility rules itself.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Object item = getListAdapter().getItem(position);

        if (item instanceof AccountContact) {
            showContactOptionsDialog(position);
        }
        else if (item instanceof app.contacts.Contact) {
            showPhonebookOptionsDialog(position);
        }

        // Returns true for every row, including rows of neither type. This consumes the long
        // click, so no ordinary item click follows it.
        return true;
    }

    /**
     * Builds a custom, untitled dialog for one account contact. It fills in the name, phone,
     * avatar and personal message, chooses which options are visible, and wires each option to its
     * command. Confirmation dialogs for block and delete are opened from inside it.
     */
    private void showContactOptionsDialog(int position) {
        final AccountContact accountContact =
                (AccountContact) getListAdapter().getItem(position);
        // Fetched before the pending-delete check, so an account with no session info fails here even
        // for contacts pending delete.
        AvatarManager avatarManager = AccountManager.getSessionInfo(accountContact.getAccount());
        // Final so that the block and delete listeners can read the display name.
        final Contact contact = accountContact.getContact();

        // Contacts pending delete never get an options dialog, whether opened by a tap or a long click.
        if (accountContact.getContact().isPendingDelete()) {
            return;
        }

        // A plain Dialog with its own layout rather than an AlertDialog, so the options appear as
        // tappable rows.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.LayoutIds.roster_option_dialog);
        // Tapping outside the options cancels the dialog without running any command.
        dialog.setCanceledOnTouchOutside(true);

        ImageView avatar = (ImageView) dialog.findViewById(AppResources.ViewIds.avatar);
        TextView name = (TextView) dialog.findViewById(AppResources.ViewIds.nickname);
        TextView phone = (TextView) dialog.findViewById(AppResources.ViewIds.phone);
        TextView personalMessage = (TextView) dialog.findViewById(AppResources.ViewIds.personal_message);
        LinearLayout edit = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_edit);
        LinearLayout block = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_block);
        LinearLayout unblock = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_unblock);
        LinearLayout delete = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_delete);
        LinearLayout call = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_call);
        LinearLayout accept = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_accept_subscription);
        LinearLayout cancel = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_cancel_subscription);
        LinearLayout reject = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_reject_subscription);

        name.setText(accountContact.getContactName());

        // The subscription options start hidden. Only the final branch below reveals them, and
        // only for incoming or outgoing contacts.
        accept.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        reject.setVisibility(View.GONE);

        // Visibility matrix. If the account is Facebook or the contact is a bot, only the name, avatar
        // and personal message remain. A pending contact keeps unblock and delete and gets the
        // blocked icon. A blocked contact, or any contact while showTimestamps is on, keeps
        // everything except unblock. Anyone else gets only the subscription options.
        if (!accountContact.getAccount().isFacebook() && !contact.isBot()) {
            if (contact.isPendingRequest()) {
                edit.setVisibility(View.GONE);
                block.setVisibility(View.GONE);
                call.setVisibility(View.GONE);
                // Puts the blocked icon at the left edge of the name; the other three positions
                // are left empty.
                name.setCompoundDrawablesWithIntrinsicBounds(
                    getActivity().getResources().getDrawable(AppResources.DrawableIds.blocked),
                    null, null, null);
            }
            else if (contact.isBlocked() || AppConfig.showTimestamps) {
                unblock.setVisibility(View.GONE);
            }
            else {
                edit.setVisibility(View.GONE);
                block.setVisibility(View.GONE);
                unblock.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                call.setVisibility(View.GONE);
                
                // An incoming contact gets only the cancel option, and an outgoing one gets accept
                // and reject. A contact that is neither ends up with no options at all.
                if (contact.isIncoming()) {
                    cancel.setVisibility(View.VISIBLE);
                }
                else if (contact.isOutgoing()) {
                    accept.setVisibility(View.VISIBLE);
                    reject.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            // Remove unused functions.
            //
            
            edit.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
            unblock.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
            // The phone row is hidden only in this branch; in every other case it stays visible.
            phone.setVisibility(View.GONE);
        }

        // The text is set even when the row is hidden. It shows the node, which is the local part
        // of the contact's JID.
        phone.setText(contact.getJid().getNode());

        // The width of the big default avatar is used as both width and height, so the fetched
        // avatar is square and matches the size of the placeholder.
        final int mAvatarSize = getResources().getDrawable(
                AppResources.DrawableIds.big_default_avatar).getIntrinsicWidth();
        final Bitmap avatarBitmap = PresenceUtils.getAvatar(getActivity(), contact.getJid(),
                accountContact.getAccount(), mAvatarSize, mAvatarSize, false);
        avatar.setImageBitmap(avatarBitmap);

        // The personal message is the status text of the contact's latest presence as tracked for
        // this account. An empty status hides the row instead of leaving a blank line.
        String pm = avatarManager.getPresence(contact.getJid()).getStatus();
        if (!StringUtils.isEmpty(pm)) {
            personalMessage.setVisibility(View.VISIBLE);
            personalMessage.setText(pm);
        }
        else {
            personalMessage.setVisibility(View.GONE);
        }

        // Tapping the avatar opens a full screen viewer that receives the same bitmap shown here,
        // encoded as PNG bytes.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RosterViewActivity) getActivity()).preventEncrypt = true;

                // The host's preventEncrypt flag is set before the viewer activity starts, so this
                // click requires the fragment to sit in a RosterViewActivity.
                startActivity(ShareIntents.createFullScreenImageIntent(
                        getActivity(), null, PresenceUtils.toPngBytes(avatarBitmap),
                            Long.MAX_VALUE, true));
            }
        });

        // Edit runs directly without a confirmation step, and the options dialog stays registered.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueProvider vp = new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return accountContact;
                    }
                };

                // When the edit command refuses the contact, nothing happens.
                if (editAction.canExecute(vp)) {
                    editAction.execute(vp);
                }
            }
        });

        // Block asks for confirmation by handing a new AlertDialog to setDialog in place of the
        // options dialog.
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewActivityBase) getActivity()).setDialog(new AlertDialog.Builder(getActivity())
                        .setTitle(AppResources.StringIds.message_warning)
                        .setMessage(String.format(getString(AppResources.StringIds.message_warning_block_contact),
                                contact.getDisplayName()))
                        .setPositiveButton(AppResources.StringIds.button_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ValueProvider vp = new ValueProvider() {
                                            @Override
                                            public Object getValue() {
                                                return accountContact;
                                            }
                                        };

                                        // The analytics event is sent only when the command can
                                        // run. A failure to create the tracker is printed, and
                                        // blockAction still executes.
                                        if (blockAction.canExecute(vp)) {
                                            try {
                                                ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent(
                                                        "RosterFragment", "Block contact", null, null);
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (java.lang.InstantiationException e) {
                                                e.printStackTrace();
                                            }
                                            blockAction.execute(vp);
                                        }

                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                })
                        .setNegativeButton(AppResources.StringIds.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                }).show());
            }
        });

        // The provider is built once, outside the confirmation dialog, so the OK listener reuses
        // it.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ValueProvider deleteProvider = new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return accountContact;
                    }
                };

                ((ViewActivityBase) getActivity()).setDialog(new AlertDialog.Builder(getActivity())
                        .setTitle(AppResources.StringIds.message_warning)
                        .setMessage(String.format(getString(AppResources.StringIds.message_warning_delete_contact),
                                contact.getDisplayName()))
                        .setPositiveButton(AppResources.StringIds.button_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tracking and execution happen only when deleteAction
                                        // accepts the contact, following the same pattern as
                                        // block.
                                        if (deleteAction.canExecute(deleteProvider)) {
                                            try {
                                                ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent(
                                                        "RosterFragment", "Delete contact", null, null);
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (java.lang.InstantiationException e) {
                                                e.printStackTrace();
                                            }
                                            deleteAction.execute(deleteProvider);
                                            ((ViewActivityBase) getActivity()).setDialog(null);
                                        }
                                    }
                                })
                        .setNegativeButton(AppResources.StringIds.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                }).show());
            }
        });

        // Unlike block, unblock runs at once with no confirmation, through the same blockAction.
        unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueProvider vp = new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return accountContact;
                    }
                };

                // The event is tracked before execution. A tracker creation failure is printed and
                // does not stop the command.
                if (blockAction.canExecute(vp)) {
                    try {
                        ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent(
                                "RosterFragment", "Unblock contact", null, null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }
                    blockAction.execute(vp);
                }

                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });

        ((ViewActivityBase) getActivity()).setDialog(dialog);

        // This listener is attached after the dialog is handed to setDialog. It still works
        // because clicks are only dispatched later on the UI thread.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueProvider vp = new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return accountContact;
                    }
                };

                // Call is the only option that reports a refusal: when callAction cannot run, the
                // user sees the offline toast.
                if (callAction.canExecute(vp)) {
                    callAction.execute(vp);
                }
                else {
                    Toast.makeText(getActivity(),
                            AppResources.StringIds.contact_is_offline,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Accept, cancel and reject skip canExecute. They always execute, then clear the dialog.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptAction.execute(new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return accountContact;
                    }
                });

                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAction.execute(new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return accountContact;
                    }
                });

                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectAction.execute(new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return accountContact;
                    }
                });

                ((ViewActivityBase) getActivity()).setDialog(null);
            }
        });
    }

    /**
     * Builds the phonebook dialog for one entry. Each option uses the only number directly, or
     * first offers a picker when the entry has several numbers.
     */
    private void showPhonebookOptionsDialog(int position) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.LayoutIds.phonebook_option_dialog);
        dialog.setCanceledOnTouchOutside(true);

        TextView name = (TextView) dialog.findViewById(AppResources.ViewIds.nickname);
        TextView phone = (TextView) dialog.findViewById(AppResources.ViewIds.phone);
        LinearLayout sendSms = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_sms);
        LinearLayout invite = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_invite);
        LinearLayout call = (LinearLayout) dialog.findViewById(AppResources.ViewIds.option_call);

        // The cast depends on the callers' instanceof check for app.contacts.Contact at the same
        // position.
        final app.contacts.Contact contact = (app.contacts.Contact) getListAdapter().getItem(position);

        name.setText(contact.displayName);

        // Joins all numbers with newlines. For example, ["A", "B", "C"] becomes "A\nB\nC". Reading
        // index 0 requires at least one number.
        StringBuilder numbers = new StringBuilder();
        numbers.append(contact.mobileNumbers[0]);
        for (int i = 1; i < contact.mobileNumbers.length; i++) {
            numbers.append("\n");
            numbers.append(contact.mobileNumbers[i]);
        }
        phone.setText(numbers.toString());

        // Action code 1 is SMS.
        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries with two or more numbers show the picker; a single number goes
                // straight to confirmation.
                if (contact.mobileNumbers.length > 1) {
                    showPhoneNumberPicker(1, contact.displayName, contact.mobileNumbers);
                }
                else {
                    performPhonebookAction(1, contact.displayName, contact.mobileNumbers[0]);
                }
            }
        });

        // Action code 0 is invite.
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.mobileNumbers.length > 1) {
                    showPhoneNumberPicker(0, contact.displayName, contact.mobileNumbers);
                }
                else {
                    performPhonebookAction(0, contact.displayName, contact.mobileNumbers[0]);
                }
            }
        });

        // Action code 2 is call.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.mobileNumbers.length > 1) {
                    showPhoneNumberPicker(2, contact.displayName, contact.mobileNumbers);
                }
                else {
                    performPhonebookAction(2, contact.displayName, contact.mobileNumbers[0]);
                }
            }
        });

        ((ViewActivityBase) getActivity()).setDialog(dialog);
    }

    /**
     * Shows a yes/cancel confirmation for a phonebook action, then performs it. The action code
     * picks both the message and the behaviour: 0 sends an invitation SMS, 1 opens an SMS intent,
     * and 2 opens the dialer. Any other code shows an empty message, and Yes then only clears the
     * dialog.
     */
    protected void performPhonebookAction(
            final int action, final String name, final String number) {

        final String messageString;
        switch (action) {
            case 0:
                messageString = getActivity().getString(
                        AppResources.StringIds.message_warning_phonebook_invitation);
                break;
            // SMS and call share one message format, filled with either the SMS label or the call
            // label.
            case 1:
                messageString = String.format(
                        getActivity().getString(AppResources.StringIds.message_warning_phonebook_option),
                        getActivity().getString(AppResources.StringIds.sms));
                break;
            case 2:
                messageString = String.format(
                        getActivity().getString(AppResources.StringIds.message_warning_phonebook_option),
                        getActivity().getString(AppResources.StringIds.the_call));
                break;
            default:
                messageString = "";
                break;
        }

        ((ViewActivityBase) getActivity()).setDialog(
                new AlertDialog.Builder(getActivity())
                        .setTitle(AppResources.StringIds.message_warning)
                        .setMessage(messageString)
                        .setPositiveButton(AppResources.StringIds.button_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the same code as the message switch, so the action
                                        // always matches the warning the user just confirmed.
                                        switch (action) {
                                            case 0:
                                                try {
                                                    ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent(
                                                            "RosterFragment", "Phonebook invite contact to Mangga", null, null);
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (java.lang.InstantiationException e) {
                                                    e.printStackTrace();
                                                }
                                                // The invitation goes out as an SMS through
                                                // InvitationService. Its text is formatted from the
                                                // contact's display name and the bare username of
                                                // the primary account. Each failure type is printed,
                                                // and the switch then continues.
                                                try {
                                                    ((InvitationService) ServiceLocator.create(InvitationService.class)).sendSms(number,
                                                            String.format(getActivity().getString(AppResources.StringIds.message_mangga_invitation_name_from),
                                                                    name, getPrimaryAccountId()));
                                                } catch (InvitationException e) {
                                                    e.printStackTrace();
                                                } catch (SmsException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (java.lang.InstantiationException e) {
                                                    e.printStackTrace();
                                                }
                                                Toast.makeText(getActivity(),
                                                        AppResources.StringIds.message_invitation_sent,
                                                        Toast.LENGTH_LONG).show();
                                                break;
                                            case 1:
                                                try {
                                                    ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent(
                                                            "RosterFragment", "Phonebook send SMS", null, null);
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (java.lang.InstantiationException e) {
                                                    e.printStackTrace();
                                                }
                                                // Starts an SMS intent for the number with no body,
                                                // no sharing and no chooser title.
                                                openChatActivity(null, number, false, null);
                                                break;
                                            case 2:
                                                try {
                                                    ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent(
                                                            "RosterFragment", "Phonebook call", null, null);
                                                } catch (IllegalAccessException e) {
                                                    e.printStackTrace();
                                                } catch (java.lang.InstantiationException e) {
                                                    e.printStackTrace();
                                                }
                                                // The number is passed as chosen from the entry,
                                                // with no reformatting.
                                                dialPhoneNumber(number);
                                                break;
                                        }
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                })
                        .setNegativeButton(AppResources.StringIds.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((ViewActivityBase) getActivity()).setDialog(null);
                                    }
                                }).show());
    }

    /**
     * Takes the bare username of the host activity's primary account, which requires the host to
     * be a RosterViewActivity.
     */
    private String getPrimaryAccountId() {
        return ((RosterViewActivity) getActivity()).getPrimaryAccount().getBareUsername();
    }

    /**
     * Lists the entry's numbers. Choosing one passes it, with the same action code, to
     * performPhonebookAction, which replaces this picker with the confirmation dialog.
     */
    protected void showPhoneNumberPicker(int action, String name, String[] numbers) {
        ((ViewActivityBase) getActivity()).setDialog(new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringIds.title_dialog_selectPhoneNumber)
                .setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, and the rows are in the same order
                        // as numbers. For example, tapping the second row sends numbers[1].
                        performPhonebookAction(action, name, numbers[which]);
                    }
                }).show());
    }

    /**
     * Starts the intent built by ShareIntents.createSmsIntent from the given number, body, share
     * flag and chooser title.
     */
    private void openChatActivity(
            String body, String number, boolean share, String chooserTitle) {

        startActivity(ShareIntents.createSmsIntent(
                getActivity(), number, share, chooserTitle, body));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. For
     * example, "123" becomes the URI "tel:123".
     */
    private void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Posts the change to the UI thread, so callers on other threads can use it. The fragment's
     * view must still exist when the runnable runs, because getView() is dereferenced there.
     */
    public void setNotificationVisible(final boolean visible) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contactNotification = getView().findViewById(
                    AppResources.ViewIds.notification);

                // The notification view is optional in the layout; without it, the call has no
                // effect.
                if (contactNotification != null) {
                    if (visible) {
                        contactNotification.setVisibility(View.VISIBLE);
                    }
                    else {
                        contactNotification.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Exactly one of the search box and the unlock button is visible after this call. Both views
     * come from onCreateView, so this must not be called before that has run.
     */
    public void setSearchVisible(boolean show) {
        if (show) {
            searchEditText.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.GONE);
        }
        else {
            searchEditText.setVisibility(View.GONE);
            unlockButton.setVisibility(View.VISIBLE);
        }
    }
}
