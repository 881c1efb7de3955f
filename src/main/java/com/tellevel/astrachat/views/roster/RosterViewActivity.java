/*
 * Hosts a two-page swipe view whose page 0 lists roster contacts and page 1 lists active chats,
 * and turns menu and button taps into injected commands. A model and the commands are set through
 * the setters, and then updateViewFromModel builds the pager once from getFragments. getFragments
 * fills each page through addFragment and passes the commands to both fragments. The two list
 * adapters are static, so they outlive any one activity instance and are rebuilt only when the
 * model's feature count or the accounts' force-connect flags change. The options menu depends on
 * the current page, and several actions go to the screen lock while the app is encrypted.
 */
package com.tellevel.astrachat.views.roster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.MenuItem;
import com.tellevel.astrachat.views.CustomMenu;
import com.tellevel.astrachat.views.FragmentListAdapter;
import com.tellevel.astrachat.views.RoundedImageView;
import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.mangga.AndroidApplication;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import app.contacts3.ContactActionsModel;
import app.contacts3.Notification2;
import app.resources.AppResources;
import app.share.ShareIntents;
import app.xmpp.PresenceUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.Account;
import unnamed.AccountTypes;
import unnamed.AppConfig;
import unnamed.ArgumentCommand;
import unnamed.BitmapImage;
import unnamed.Command;
import unnamed.ServiceLocator;
import unnamed.ValueProvider;

public class RosterViewActivity extends ViewActivityBase implements ViewPager.OnPageChangeListener, CustomMenu.MenuListener {
    /**
     * Source of accounts, features, labels and services for the pages. It must be set with
     * setModel before updateViewFromModel runs, because getFragments and the action bar setup read
     * it without a null check.
     */
    protected ContactActionsModel model;
    protected ArgumentCommand acceptSubscriptionCommand;
    protected Command inviteFacebookCommand, invitePhonebookCommand, refreshPhonebookCommand;
    protected ArgumentCommand rejectSubscriptionCommand;
    protected ArgumentCommand cancelSubscriptionCommand;
    protected ArgumentCommand markReadCommand, purchaseSubscriptionCommand;
    protected Command markReadAllCommand;
    private Command newChatCommand, settingsCommand;
    private ArgumentCommand openChatCommand, deleteChatCommand, deleteContactCommand, addContactCommand, updateContactCommand, callCommand, editProfileCommand, blockContactCommand;
    protected FragmentPagerAdapter adapter;
    private Bundle savedInstanceState;
    /**
     * Static, so a recreated activity reuses the same roster adapter, with its listeners and
     * cache. getFragments only repoints it at the new instance with setActivity.
     */
    protected static RosterAdapter2 rosterAdapter;
    /**
     * These two flags record the force-connect state of the main and guest accounts at the time
     * the cached roster adapter was built. If either one differs on the next getFragments call,
     * the adapter is rebuilt.
     */
    private static boolean showOfflineMangga = false;
    private static boolean showOfflineFacebook = false;
    private static ActiveChatsAdapter activeChatAdapter;
    protected ViewPager pager;

    /**
     * Page to show when the pager is first built. It defaults to 0, and a negative value also
     * selects page 0.
     */
    private int currentPageIndex;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Kept for addFragment, which looks up restored fragments only when this bundle is
        // non-null. It is assigned before super.onCreate so the field is already set for anything
        // the base class runs during creation.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the caches of the shared static adapters are dropped here. The adapters themselves
        // stay for the next instance to reuse.
        rosterAdapter.clearCache();
        activeChatAdapter.clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the visible page in the model as its mode before the references are dropped. The
        // guard covers an activity whose model or pager was never set.
        if (model != null && pager != null) {
            model.setMode(pager.getCurrentItem());
        }
        // Releases the commands, model and pager held by this instance. The static adapters are
        // left in place and get the next activity through setActivity.
        adapter = null;
        addContactCommand = null;
        blockContactCommand = null;
        deleteChatCommand = null;
        deleteContactCommand = null;
        editProfileCommand = null;
        handler = null;
        model = null;
        newChatCommand = null;
        openChatCommand = null;
        callCommand = null;
        if (pager != null) {
            pager.removeAllViews();
            pager = null;
        }
        purchaseSubscriptionCommand = null;
        refreshPhonebookCommand = null;
        savedInstanceState = null;
        settingsCommand = null;
        updateContactCommand = null;
    }

    /**
     * Always returns exactly two fragments: the roster at index 0 and the chats at index 1. The
     * casts at the end of this method and the page tags used elsewhere depend on that order.
     */
    private List getFragments() {
        final ArrayList list = new ArrayList();

        // A missing main or guest account counts as a false flag.
        boolean newShowOfflineMangga = false;
        Account mainAccount = model.findMainAccount();
        if (mainAccount != null) {
            newShowOfflineMangga = mainAccount.isForceConnect();
        }

        boolean newShowOfflineFacebook = false;
        Account guestAccount = model.findGuestAccount();
        if (guestAccount != null) {
            newShowOfflineFacebook = guestAccount.isForceConnect();
        }

        // Rebuild case. For example, a cached adapter built for 2 accounts while the model now
        // reports 3 features is discarded. Its listeners are unregistered first so the old adapter
        // stops receiving updates.
        if (rosterAdapter != null && (rosterAdapter.getAccounts().length !=  model.getFeatures().length || newShowOfflineMangga != showOfflineMangga || newShowOfflineFacebook != showOfflineFacebook)) {
            rosterAdapter.unregisterListeners();
            rosterAdapter = null;
        }

        if (rosterAdapter == null) {
            rosterAdapter = new RosterAdapter2(this, model.getFeatures(), invitePhonebookCommand, inviteFacebookCommand, model.isEnabled(), model.getLabels(), AppConfig.showPhonebook);
        } else {
            rosterAdapter.setActivity(this);
        }

        // The flags are recorded after the rebuild decision, so the next call compares against
        // what the current adapter was built with.
        showOfflineFacebook = newShowOfflineFacebook;
        showOfflineMangga = newShowOfflineMangga;

        addFragment(list, RosterFragment.class, rosterAdapter);

        // The chats adapter depends only on the feature count. Force-connect changes do not
        // rebuild it.
        if (activeChatAdapter != null && activeChatAdapter.getContactsManagers().length != model.getFeatures().length) {
            activeChatAdapter.destroy();
            activeChatAdapter = null;
        }

        if (activeChatAdapter == null) {
            activeChatAdapter = new ActiveChatsAdapter(this, model.getServices(), model.getGroups(), model.getFeatures());
        } else {
            activeChatAdapter.setActivity(this);
        }

        addFragment(list, ChatsFragment.class, activeChatAdapter);

        ((RosterFragment)list.get(0)).setChatAction(openChatCommand);
        ((RosterFragment)list.get(0)).setCallAction(callCommand);
        ((RosterFragment)list.get(0)).setEditAction(updateContactCommand);
        ((RosterFragment)list.get(0)).setDeleteAction(deleteContactCommand);
        ((RosterFragment)list.get(0)).setBlockAction(blockContactCommand);
        ((RosterFragment)list.get(0)).setAcceptAction(acceptSubscriptionCommand);
        ((RosterFragment)list.get(0)).setRejectAction(rejectSubscriptionCommand);
        ((RosterFragment)list.get(0)).setCancelAction(cancelSubscriptionCommand);

        ((ChatsFragment)list.get(1)).setChatCommand(openChatCommand);
        ((ChatsFragment)list.get(1)).setEndChatCommand(deleteChatCommand);
        ((ChatsFragment)list.get(1)).setMarkReadCommand(markReadCommand);
        ((ChatsFragment)list.get(1)).setCallCommand(callCommand);

        return list;
    }

    /**
     * Finds or creates one list page and appends it. The lookup tag uses list.size() before the
     * add, so the roster gets position 0 and the chats page gets 1. That matches the
     * "android:switcher:<pagerId>:<position>" tags FragmentPagerAdapter gives its pages. A
     * restored fragment that holds another adapter, or none, receives the given one.
     */
    private void addFragment(ArrayList list, Class fragmentClass, ListAdapter adapter) {
        // Only a restored bundle triggers the lookup. A fresh start always creates new fragments.
        ListFragment fragment = null;
        if (savedInstanceState != null) {
            // reuse the fragment the pager adapter restored under its own tag
            fragment = (ListFragment)this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+ AppResources.ViewIds.view_pager+":"+ list.size());
        }
        if (fragment == null) {
            fragment = (ListFragment)Fragment.instantiate(this, fragmentClass.getName());
            // The fragment instance is kept across configuration changes, which is why its adapter
            // and commands are reassigned on every build.
            fragment.setRetainInstance(true);
        }
        // The adapter is reset only when it differs from the given one, so a restored fragment
        // that already holds this adapter keeps its list state.
        if (fragment.getListAdapter() != adapter) {
            fragment.setListAdapter(adapter);
        }
        list.add(fragment);
    }

    @Override
    protected void updateViewFromModel() {

        // The pager is built only on the first call. Later calls only refresh the avatar, and only
        // when the model is marked pending.
        if (pager == null) {
            pager = (ViewPager) findViewById(AppResources.ViewIds.view_pager);
            List fragments = getFragments();
            adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);

            // A limit equal to the page count, which is 2, keeps both pages alive while the user
            // swipes between them.
            pager.setOffscreenPageLimit(fragments.size());

            PageIndicator indicator = (PageIndicator) findViewById(AppResources.ViewIds.indicator);
            indicator.setOnPageChangeListener(this);
            indicator.setViewPager(pager);

            // onPageSelected is called directly so the options menu matches the starting page even
            // when the pager sends no page-change event for it.
            if (currentPageIndex >= 0) {
                pager.setCurrentItem(currentPageIndex, false);
                onPageSelected(currentPageIndex);
                indicator.setCurrentItem(currentPageIndex);
            } else {
                onPageSelected(0);
                indicator.setCurrentItem(0);
            }

            setPageIndicator(indicator);

            // The title and presence come from the first account, so the model must hold at least
            // one account by now.
            getSupportActionBar().setTitle(model.getAccounts()[0].getResource());
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            updateAvatar();

            Account mainAccount = model.getAccounts()[0];

            // The subtitle text is always set. The status icon is added only when the model is
            // enabled and PresenceUtils returns an icon.
            String statusLabel = PresenceUtils.getStatusLabel(this, mainAccount.getPresence(),false);
            Drawable statusIcon = null;
            if (model.isEnabled()) {
                statusIcon = PresenceUtils.getStatusIconFor(this, mainAccount.getPresenceStatus());
            }

            if(statusIcon != null){
                setActionBarSubtitleDrawable(statusIcon);
            }


            getSupportActionBar().setSubtitle(statusLabel);


            // A pending prompt is shown only while the app is unlocked.
            if (!AndroidApplication.isEncrypted()) {
                final Notification2 prompt = getNotificationQueue().getPrompt();
                if (prompt != null) {
                    showNotification(prompt);
                }
            }

        } else if (model.isPending()) {
            updateAvatar();
        }
    }

    private void updateAvatar() {
        BitmapImage avatar = (BitmapImage)model.getAccounts()[0].getSessionTokens().getImage();

        // The default avatar's intrinsic width sets the icon size, so a user avatar is scaled to
        // the same square. For example, a 48 px wide default gives a 48x48 scaled avatar. Both
        // images are rounded with the same value, 6.
        int account_avatar_size = getResources().getDrawable(AppResources.DrawableIds.default_avatar).getIntrinsicWidth();

        if (avatar == null) {
            getSupportActionBar().setIcon(new BitmapDrawable(getResources(), RoundedImageView.createRoundedBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.default_avatar), 6)));
        } else {
            getSupportActionBar().setIcon(new BitmapDrawable(getResources(), RoundedImageView.createRoundedBitmap(getApplicationContext(), Bitmap.createScaledBitmap(avatar.getBitmap(), account_avatar_size, account_avatar_size, true), 6)));
        }
        // Clearing the pending flag stops later updateViewFromModel calls from redrawing the
        // avatar until the model sets it again.
        model.setPending(false);
    }

    protected void setPageIndicator(PageIndicator indicator){
        CirclePageIndicator pageIndicator = (CirclePageIndicator)indicator;
        // The radius is given in dp and converted to pixels. At a density of 2.0 it is 10 px.
        pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
        pageIndicator.setPageColor(getResources().getInteger(AppResources.IntegerIds.circle_page_color));
        pageIndicator.setFillColor(getResources().getInteger(AppResources.IntegerIds.circle_fill_color));
        pageIndicator.setStrokeColor(getResources().getInteger(AppResources.IntegerIds.circle_stroke_color));
    }

    /**
     * Returns a new provider on every call. Subclasses can override it to supply other prompts.
     */
    protected PromptProvider getNotificationQueue() {
        return new PromptProvider();
    }

    /**
     * The menu ids are the string resource ids of the item titles, and onMenuSelected compares
     * item ids against them. The home id makes the action bar home button open profile editing.
     */
    protected final static int MENU_PURCHASE_SUBSCRIPTION = AppResources.StringIds.purchase_subscription;
    protected final static int MENU_SETTINGS = AppResources.StringIds.setting;
    protected final static int HOME_EDIT_PROFILE = android.R.id.home;
    protected final static int MENU_NEW_CHAT = AppResources.StringIds.new_chat;
    protected final static int MENU_SHARE_MANGGA = AppResources.StringIds.title_share;
    protected final static int MENU_REFRESH_ALL = AppResources.StringIds.menu_refresh_phonebook;
    protected final static int MENU_ADD_CONTACT = AppResources.StringIds.add;
    protected final static int MENU_MARK_READ_CHATS = AppResources.StringIds.mark_read;

    @Override
    public int getContentViewId() {
        return AppResources.LayoutIds.roster;
    }

    public void setModel(ContactActionsModel model) {
        this.model = model;
    }

    public void setNewChatCommand(Command newChatCommand) {
        this.newChatCommand = newChatCommand;
    }

    public void setOpenChatCommand(ArgumentCommand openChatCommand) {
        this.openChatCommand = openChatCommand;
    }

    public void setCallCommand(ArgumentCommand callCommand) {
        this.callCommand = callCommand;
    }

    public void setDeleteChatCommand(ArgumentCommand deleteChatCommand) {
        this.deleteChatCommand = deleteChatCommand;
    }

    public void setAddContactCommand(ArgumentCommand addContactCommand) {
        this.addContactCommand = addContactCommand;
    }

    public void setUpdateContactCommand(ArgumentCommand updateContactCommand) {
        this.updateContactCommand = updateContactCommand;
    }

    public void setEditProfileCommand(ArgumentCommand editProfileCommand) {
        this.editProfileCommand = editProfileCommand;
    }

    public void setSettingsCommand(Command settingsCommand) {
        this.settingsCommand = settingsCommand;
    }

    public void setPurchaseSubscriptionCommand(ArgumentCommand command) {
        this.purchaseSubscriptionCommand = command;
    }

    public void setDeleteContactCommand(ArgumentCommand deleteContactCommand) {
        this.deleteContactCommand = deleteContactCommand;
    }

    public void setBlockContactCommand(ArgumentCommand blockContactCommand) {
        this.blockContactCommand = blockContactCommand;
    }

    public void setRefreshPhonebookCommand(Command command) {
        this.refreshPhonebookCommand = command;
    }

    public void setInvitePhonebookCommand(Command command) {
        this.invitePhonebookCommand = command;
    }

    public void setInviteFacebookCommand(Command command) {
        this.inviteFacebookCommand = command;
    }

    public void setAcceptSubscriptionCommand(ArgumentCommand acceptSubscriptionCommand) {
        this.acceptSubscriptionCommand = acceptSubscriptionCommand;
    }

    public void setRejectSubscriptionCommand(ArgumentCommand rejectSubscriptionCommand) {
        this.rejectSubscriptionCommand = rejectSubscriptionCommand;
    }

    public void setCancelSubscriptionCommand(ArgumentCommand cancelSubscriptionCommand) {
        this.cancelSubscriptionCommand = cancelSubscriptionCommand;
    }

    public void setMarkReadCommand(ArgumentCommand markReadCommand) {
        this.markReadCommand = markReadCommand;
    }

    public void setMarkReadAllCommand(Command markReadAllCommand) {
        this.markReadAllCommand = markReadAllCommand;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        supportInvalidateOptionsMenu();
        getSupportActionBar().show();
    }

    @Override
    protected int getMenuRes() {
        int menu = AppResources.MenuIds.roster_menu;
        // Page 1 uses the chats menu. Page 0, any other index, or a pager that is not built yet
        // uses the roster menu.
        switch (pager != null ? pager.getCurrentItem() : 0) {
            case 0:
            default:
                menu = AppResources.MenuIds.roster_menu;
                break;
            case 1:
                menu = AppResources.MenuIds.active_chat_menu;
                break;
        }
        return menu;
    }

    @Override
    public void MenuItemSelectedEvent(MenuItem item) {
        // The handled/unhandled result is discarded on this path.
        onMenuSelected(item);
    }

    /**
     * Returns true when the item was handled and false otherwise, which lets onOptionsItemSelected
     * fall back to the base class. Argument commands get a ValueProvider and run only if
     * canExecute accepts it.
     */
    private boolean onMenuSelected(final MenuItem item){
        if (item.getItemId() == MENU_PURCHASE_SUBSCRIPTION) {
            // This can be null when no account has the primary type. In that case
            // purchaseSubscriptionCommand receives null through the provider.
            final Account primaryAccount = getPrimaryAccount();

            final ValueProvider provider = new ValueProvider() {
                @Override
                public Object getValue() {
                    return primaryAccount;
                }
            };

            if (purchaseSubscriptionCommand.canExecute(provider)) {
                purchaseSubscriptionCommand.execute(provider);
            }
        } else if (item.getItemId() == MENU_SETTINGS) {
            if (settingsCommand.canExecute()) {
                settingsCommand.execute();
            }
        } else if (item.getItemId() == HOME_EDIT_PROFILE) {
            final ValueProvider provider = new ValueProvider() {
                @Override
                public Object getValue() {
                    // Resolved when the command calls getValue, so it returns whatever account is
                    // first in the model at that moment.
                    return model.getAccounts()[0];
                }
            };

            if (editProfileCommand.canExecute(provider)) {
                editProfileCommand.execute(provider);
            }
        } else if (item.getItemId() == MENU_NEW_CHAT) {
            if (AndroidApplication.isEncrypted()) {
                routeToOpenScreenLock();
            } else if (newChatCommand.canExecute()) {
                newChatCommand.execute();
            }
        } else if (item.getItemId() == MENU_SHARE_MANGGA) {
            shareMangga();
        } else if (item.getItemId() == MENU_REFRESH_ALL) {
            // The refresh confirmation has only an OK button. OK records an analytics event,
            // clears the dialog, and runs the refresh command if one is set.
            setDialog(new AlertDialog.Builder(RosterViewActivity.this).setMessage(AppResources.StringIds.message_refresh_phonebook).setPositiveButton(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        ((AnalyticsTracker)ServiceLocator.create(AnalyticsTracker.class)).trackEvent("RosterViewActivity", "Refresh Phonebook", null,  null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }

                    setDialog(null);
                    if (refreshPhonebookCommand != null) {
                        refreshPhonebookCommand.execute();
                    }
                }
            }).show());
        } else if (item.getItemId() == MENU_ADD_CONTACT) {
            if (AndroidApplication.isEncrypted()) {
                routeToOpenScreenLock();
            } else {
                final ValueProvider provider = new ValueProvider() {
                    @Override
                    public Object getValue() {
                        return model.getAccounts()[0];
                    }
                };

                if (addContactCommand.canExecute(provider)) {
                    addContactCommand.execute(provider);
                }
            }
        } else if (item.getItemId() == MENU_MARK_READ_CHATS) {
            if (AndroidApplication.isEncrypted()) {
                routeToOpenScreenLock();
            } else {
                // OK marks every chat read through markReadAllCommand. Cancel only clears the
                // stored dialog.
                setDialog(new AlertDialog.Builder(RosterViewActivity.this).setMessage(AppResources.StringIds.mark_read_all_message).setPositiveButton(AppResources.StringIds.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        markReadAllCommand.execute();
                    }
                }).setNegativeButton(AppResources.StringIds.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDialog(null);
                    }
                }).show());
            }
        } else {
            return false;
        }
        return true;
    }

    protected Account getPrimaryAccount() {
        // Linear scan that returns the first account whose type equals PRIMARY_TYPE, or null if
        // there is none.
        final Account[] accounts = model.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getAccountType() == AccountTypes.PRIMARY_TYPE) {
                return accounts[i];
            }
        }
        return null;
    }

    protected Account getXMPPAccount() {
        // Returns the first account whose type code is 3, or null if there is none.
        final Account[] accounts = model.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getAccountType() == 3) {
                return accounts[i];
            }
        }
        return null;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // While the activity is finishing, no item counts as handled.
        if (isFinishing()) {
            return false;
        } else {
            if (onMenuSelected(item)){
                return true;
            }else{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * The View parameter fits a layout onClick handler. Unlike the menu path, this runs the
     * command without a canExecute or lock check.
     */
    public void startNewChat(View view) {
        newChatCommand.execute();
    }

    public void shareMangga(View view) {
        shareMangga();
    }

    private void shareMangga() {
        try {
            ((AnalyticsTracker)ServiceLocator.create(AnalyticsTracker.class)).trackEvent("RosterViewActivity", "Share Mangga", null,  null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        final Intent intent = ShareIntents.createShareIntent(this, null);
        startActivity(Intent.createChooser(intent, getString(AppResources.StringIds.title_share_using)));
    }

    /**
     * Takes effect only before the first updateViewFromModel call, because the pager is built
     * once.
     */
    public void setCurrentPageIndex(int position) {
        currentPageIndex = position;
    }

    protected void showNotification(Notification2 notification) {
        if (!isFinishing()) {
            // The confirmer clears the stored dialog and accepts only while the activity is not
            // finishing.
            setDialog(DialogFactory.createDialog(this, notification, new DialogFactory.DialogConfirmer() {
                @Override
                public boolean confirm(final Dialog source) {
                    setDialog(null);
                    return !isFinishing();
                }
            }));
        }
    }

    @Override
    public void encrypt() {
        // Both lists are redrawn and asked to refresh their lock state so locked content is
        // hidden. Any open dialog is dismissed before the base class locks.
        if (rosterAdapter != null) {
            rosterAdapter.notifyDataSetChanged();
            rosterAdapter.refreshLockState();
        }

        if (activeChatAdapter != null) {
            activeChatAdapter.notifyDataSetChanged();
            activeChatAdapter.refreshLockState();
        }

        setDialog(null);
        super.encrypt();
    }

    @Override
    public void decrypt() {
        // Mirrors encrypt so the lists show their content again, but any open dialog is left as it
        // is.
        if (rosterAdapter != null) {
            rosterAdapter.notifyDataSetChanged();
            rosterAdapter.refreshLockState();
        }

        if (activeChatAdapter != null) {
            activeChatAdapter.notifyDataSetChanged();
            activeChatAdapter.refreshLockState();
        }

        super.decrypt();
    }

    @Override
    protected boolean canUnlockFromThisActivity() {
        return true;
    }

    public void changeRefreshNotification(boolean isConnecting) {
        // The roster page is found by the pager's tag for position 0. The instanceof check also
        // covers a page that has not been created yet, where the lookup yields null.
        ListFragment frag = (ListFragment)this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+ AppResources.ViewIds.view_pager+":0");
        if(frag instanceof RosterFragment){
            ((RosterFragment)frag).setNotificationVisible(isConnecting);
        }

    }

    public void unlockScreen(View view) {
        // Only opens the lock screen while the app is encrypted. Otherwise the tap does nothing.
        if (AndroidApplication.isEncrypted()) {
            this.routeToOpenScreenLock();
        }
    }
}
