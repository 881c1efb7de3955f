/*
 * Turns roster route actions into route delegates. INDEX builds the roster screen from every
 * active account, and FACEBOOK_SETUP starts a new Facebook account setup. EDIT_SERVICE_PROFILE
 * saves an account and opens the profile editor, while SAVE_SERVICE_ACCOUNT passes the edited
 * account to a save delegate that targets INDEX. Any other action is logged and yields null.
 * Account data comes from the shared AppConfig instance, and the three static flags shape the
 * INDEX screen.
 */
package unnamed;

import app.route.AccountSaveRouteDelegate;
import app.services.ScreenLockLocator;
import java.util.List;
import java.util.Vector;
import util.SettingsMap;

public class RosterRouteController extends BaseRouteController {
    public static boolean allowSearch = true;
    public static boolean showContactGroups = false;
    public static boolean showOfficialAccount = false;

    @Override
    public RouteDelegate createAction(ActionKey action, SettingsMap data) {
        if (action == ActionKeys.INDEX) {
            // The four arrays are filled in parallel, so index i in each refers to the same
            // account.
            List<Account> businessAccounts = AppConfig.getInstance().getRoster().getActiveAccounts();
            Account[] accounts = new Account[businessAccounts.size()];
            ChatService[] sessionInfoAccounts = new ChatService[businessAccounts.size()];
            ChatConnection[] connectionAccounts = new ChatConnection[businessAccounts.size()];
            ChatHistoryRepository[] discoveryAccounts = new ChatHistoryRepository[businessAccounts.size()];
            Vector tabTitles = new Vector();
            int i = 0;
            // i advances only after all three lookups succeed; an IllegalArgumentException from
            // AccountManager leaves i unchanged, so the same account is tried again after a 1 ms
            // sleep.
            while (i < businessAccounts.size()) {
                Account account = (Account) businessAccounts.get(i);
                try {
                    sessionInfoAccounts[i] = AccountManager.getSessionInfo(account);
                    connectionAccounts[i] = AccountManager.getRoster(account);
                    discoveryAccounts[i] = AccountManager.getServiceDiscovery(account);
                    accounts[i] = account;
                    // Types 1 and 3 add the all-contacts tab and type 2 adds the Facebook tab; any
                    // other type adds none, so tabTitles can be shorter than the account arrays.
                    if (account.getAccountType() == 1 ||
                            account.getAccountType() == 3) {
                        tabTitles.add("label_allContactsGroup");
                    } else if (account.getAccountType() == 2) {
                        tabTitles.add("label_facebook");
                    }
                    i++;
                } catch (IllegalArgumentException e) {
                    // retry the same account after a short pause
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException interruptedException) {
                        // Restores the interrupt flag and gives up on the screen by returning
                        // null.
                        Thread.currentThread().interrupt();
                        return null;
                    }

                }
            }
            // Example: accounts of types 1 and 2 with both flags true give the tabs official
            // account, all contacts, Facebook and phonebook, in that order.
            if (showOfficialAccount) {
                tabTitles.add(0, "label_official_account");
            }
            if (AppConfig.showPhonebook) {
                tabTitles.add("label_phonebook");
            }
            // Defaults to -1 when the caller passed no "current page" value.
            int currentTabIndex = ((Integer) data.getValueOr("current page", Integer.valueOf(-1))).intValue();
            ChatItem2 selectContactForChat = new ChatItem2(Routes.ADDRESS_BOOK, ActionKeys.INVITE_PHONEBOOK, new SettingsMap());
            // The setup prompt shows only while SetupRouter still has a next route and the screen
            // lock handler is not done.
            boolean showSetupFacebook = (SetupRouter.hasNextRoute && !ScreenLockLocator.getScreenLockHandler().isDone());
            return new RosterPresenter(new ChatItem2(Routes.CHAT, ActionKeys.CHAT, new SettingsMap()), new ChatItem2(Routes.CHAT, ActionKeys.CHAT, new SettingsMap()), new ChatItem2(Routes.CALL, ActionKeys.CALL, new SettingsMap()),
                    new ChatItem2(Routes.CHAT, ActionKeys.END_CHAT, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.ADD_CONTACT, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.UPDATE_CONTACT, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.REMOVE_CONTACT, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.BLOCK_CONTACT, new SettingsMap()),
                    new ChatItem2(Routes.ROSTER, ActionKeys.EDIT_SERVICE_PROFILE, new SettingsMap()), new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, new SettingsMap()), new ChatItem2(Routes.PREFERENCES, ActionKeys.SUBSCRIPTION_VIEW, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.REFRESH_PHONEBOOK, new SettingsMap()), selectContactForChat, new ChatItem2(Routes.CONTACT, ActionKeys.CONTACT_PICKER, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.ACCEPT_CONTACT_SUBSCRIPTION, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.CANCEL_CONTACT_SUBSCRIPTION, new SettingsMap()),
                    new ChatItem2(Routes.CONTACT, ActionKeys.REJECT_CONTACT_SUBSCRIPTION, new SettingsMap()),
                    new ChatItem2(Routes.CHAT, ActionKeys.MARK_READ, new SettingsMap()),
                    new ChatItem2(Routes.CHAT, ActionKeys.MARK_READ_ALL, new SettingsMap()), accounts, connectionAccounts, discoveryAccounts, sessionInfoAccounts, currentTabIndex, allowSearch,
                    showSetupFacebook, (String[]) (String[]) tabTitles
                    .toArray(new String[tabTitles.size()]));
        }
        if (action == ActionKeys.FACEBOOK_SETUP) {
            return createNewAccountRoute();
        }
        if (action == ActionKeys.EDIT_SERVICE_PROFILE) {
            // Converts the passed account with toMutableAccount and saves it through the roster
            // before building the editor, whose first target is the roster route with
            // SAVE_SERVICE_ACCOUNT.
            MutableAccount account = AppConfig.getInstance().getRoster().toMutableAccount((Account) data.getValueOr("account", null));
            removeAccount(account);
            return createAccountRoute(account, ActionKeys.SAVE_SERVICE_ACCOUNT, false);
        }
        if (action == ActionKeys.SAVE_SERVICE_ACCOUNT) {
            MutableAccount account = (MutableAccount) data.getValueOr("account", null);
            // Hands the edited account to AccountSaveRouteDelegate along with a roster INDEX
            // target that carries no data.
            return new AccountSaveRouteDelegate(account, new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, null));
        }
        Log2.error("RosterRouteController cannot handle route action: " + action);
        return null;
    }

    /**
     * Creates a Facebook account with Facebook enabled and chat disabled; the targets are roster
     * INDEX and setup SAVE_FACEBOOK_ACCOUNT.
     */
    private RouteDelegate createNewAccountRoute() {
        MutableAccount account = MutableAccount.createFacebook();
        FacebookSetupController setupHandler = new FacebookSetupController(account, new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, null), new ChatItem2(Routes.SETUP, ActionKeys.SAVE_FACEBOOK_ACCOUNT, new SettingsMap()));
        setupHandler.setFacebookEnabled(true);
        setupHandler.setChatEnabled(false);
        return setupHandler;
    }

    /**
     * Saves the given account through the shared roster's saveAccount.
     */
    private void removeAccount(MutableAccount account) {
        AppConfig.getInstance().getRoster().saveAccount(account);
    }

    /**
     * Builds the profile editor with a fixed 2 by 2 layout; action becomes the action of the first
     * roster target, and avatarTooBig is passed straight to the handler.
     */
    private EditProfileController createAccountRoute(MutableAccount account, ActionKey action, boolean avatarTooBig) {
        ProfileLayout profileOptions = new ProfileLayout();
        profileOptions.setColumns(2);
        profileOptions.setRows(2);
        profileOptions.setSpacing(2);
        profileOptions.setPadding(1);
        profileOptions.setGravity(1);
        EditProfileController handler = new EditProfileController(profileOptions, account, new ChatItem2(Routes.ROSTER, action, new SettingsMap()), new ChatItem2(Routes.ROSTER, ActionKeys.EDIT_AVATAR, new SettingsMap()), new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()), false);
        handler.setAvatarTooBig(avatarTooBig);
        return handler;
    }
}
