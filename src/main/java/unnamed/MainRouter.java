/*
 * Maps settings and account commands to a presenter or route delegate. Each is wired with
 * ChatItem2 routes that say where the next step and the back action lead. Commands that store data
 * hand an account, read from params, to a save or transfer delegate. The screen-lock commands pass
 * next route and routeBack values through a SettingsMap for the lock setup to follow. A null
 * params map is replaced by an empty one, and unknown commands yield null.
 */
package unnamed;

import app.route.AccountSaveRouteDelegate;
import app.route.AccountTransferRouteDelegate;
import app.route.ScreenLockRouteDelegate;
import app.services.ScreenLockLocator;
import util.SettingsMap;

public class MainRouter extends BaseRouteController {
    @Override
    public RouteDelegate createAction(ActionKey command, SettingsMap params) {
        if (params == null) {
            // Replacing null lets every branch call getValueOr without a null check; missing keys
            // then yield the supplied defaults.
            params = new SettingsMap();
        }

        RouteDelegate result;
        SettingsMap protectedSettings;
        if (command == ActionKeys.INDEX) {
            ChatItem2 baseModel = new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, (SettingsMap) null);
            OptionsPresenter presenter = new OptionsPresenter();
            // Routes A and B both lead to the roster index and share one ChatItem2 instance.
            presenter.setRouteA(baseModel);
            presenter.setRouteB(baseModel);
            presenter.setRouteC(new ChatItem2(Routes.PREFERENCES, ActionKeys.FACEBOOK_SETUP, (SettingsMap) null));
            // Route D opens screen-lock setup, which receives the security options as its next
            // route and the preferences index as its back route.
            presenter
                    .setRouteD(new ChatItem2(Routes.SETUP, ActionKeys.OPEN_SCREEN_LOCK, (new SettingsMap())
                            .setValue("next route", new ChatItem2(Routes.PREFERENCES, ActionKeys.SECURITY_OPTION, new SettingsMap()))
                            .setValue("routeBack", new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, (SettingsMap) null))));
            presenter.setRouteE(new ChatItem2(Routes.PREFERENCES, ActionKeys.SETUP_XMPP_ACCOUNT, new SettingsMap()));
            presenter.setRouteG(new ChatItem2(Routes.PREFERENCES, ActionKeys.NOTIFICATION_SETTING, new SettingsMap()));
            result = presenter;
        } else if (command == ActionKeys.FACEBOOK_SETUP) {
            result = this.buildFacebookSetup(params);
        } else if (command == ActionKeys.SAVE_FACEBOOK_ACCOUNT) {
            MutableAccount account = (MutableAccount) params.getValueOr("account", (Object) null);
            result = new AccountSaveRouteDelegate(account, new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, (SettingsMap) null));
        } else if (command == ActionKeys.RESET) {
            // The caller's map itself is reused, so the next route and routeBack written below are
            // visible to whoever holds params.
            protectedSettings = (SettingsMap) params;
            ChatItem2 previousRoute = (ChatItem2) protectedSettings.getValueOr("routeBack", new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, (SettingsMap) null));
            // With SetupRouter.hasNextRoute set, the wipe is reached through the lock flow.
            // Without it, EncryptedState goes straight to the wipe route.
            if (SetupRouter.hasNextRoute) {
                protectedSettings.setValue("next route", new ChatItem2(Routes.PREFERENCES, ActionKeys.WIPE, (SettingsMap) null));
                protectedSettings.setValue("routeBack", previousRoute);
                // An offset later than the current time shows a SetupScreen that only returns to
                // the previous route, instead of the ScreenLockRouteDelegate.
                if (ScreenLockLocator.getScreenLockHandler().getOffset() > System.currentTimeMillis()) {
                    SetupScreen encryptedState = new SetupScreen();
                    encryptedState.setModel(previousRoute);
                    result = encryptedState;
                } else {
                    result = new ScreenLockRouteDelegate(protectedSettings);
                }
            } else {
                result = new EncryptedState(new ChatItem2(Routes.PREFERENCES, ActionKeys.WIPE, (SettingsMap) null));
            }
        } else if (command == ActionKeys.WIPE) {
            result = new EncryptedState(new ChatItem2(Routes.PREFERENCES, ActionKeys.WIPE, (SettingsMap) null));
        } else if (command == ActionKeys.SAVE_SERVICE_SETTINGS) {
            protectedSettings = (SettingsMap) params;
            // "account" and "account 2" supply the two accounts, and "next route" gives the
            // destination after the transfer. Absent keys pass null.
            MutableAccount msisdsm = (MutableAccount) protectedSettings.getValueOr("account", (Object) null);
            MutableAccount googleAccount = (MutableAccount) protectedSettings.getValueOr("account 2", (Object) null);
            ChatItem2 routeFacebook = (ChatItem2) protectedSettings.getValueOr("next route", (Object) null);
            result = new AccountTransferRouteDelegate(msisdsm, googleAccount, routeFacebook);
        } else if (command == ActionKeys.SUBSCRIPTION_VIEW) {
            protectedSettings = (SettingsMap) params;
            // Takes the "account msisdsm" string from params, or null, and returns to the roster
            // index afterwards.
            result = new PackageSubscriptionPresenter(protectedSettings.getStringOr("account msisdsm", (String) null),
                    new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, (SettingsMap) null));
        } else if (command == ActionKeys.SECURITY_OPTION) {
            OptionsScreen optionsScreen = new OptionsScreen();
            optionsScreen.setFirstOption(new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, new SettingsMap()));
            optionsScreen.setSecondOption(new ChatItem2(Routes.PREFERENCES, ActionKeys.CHOOSE_SCREEN_LOCK, new SettingsMap()));
            result = optionsScreen;
        } else if (command == ActionKeys.CHOOSE_SCREEN_LOCK) {
            SettingsMap securityOptionsParams = new SettingsMap();
            ChatItem2 securityOptionsRoute = new ChatItem2(Routes.PREFERENCES, ActionKeys.SECURITY_OPTION, securityOptionsParams);
            OptionsPresenter2 optionsPresenter2 = new OptionsPresenter2();
            optionsPresenter2.setFirstRoute(securityOptionsRoute);
            // Both lock choices share this one map, and both its values point to the same security
            // options route. Either lock setup therefore returns there, whether finished or
            // abandoned.
            SettingsMap sharedSettings = new SettingsMap().setValue("next route", securityOptionsRoute).setValue("routeBack", securityOptionsRoute);
            optionsPresenter2.setSecondRoute(new ChatItem2(Routes.SETUP, ActionKeys.SELECT_PASSPHRASE_LOCK, sharedSettings));
            optionsPresenter2.setThirdRoute(new ChatItem2(Routes.SETUP, ActionKeys.SELECT_PICTURE_LOCK, sharedSettings));
            result = optionsPresenter2;
        } else if (command == ActionKeys.SETUP_XMPP_ACCOUNT) {
            protectedSettings = (SettingsMap) params;
            MutableAccount msisdsm = (MutableAccount) protectedSettings.getValueOr("account", (Object) null);
            ChatItem2 accounts = (ChatItem2) protectedSettings.getValueOr("routeBack", (Object) null);
            // When no account is passed, the repository's first XMPP account is converted to a
            // MutableAccount for editing, so at least one such account must exist.
            if (msisdsm == null) {
                AccountRepository googleAccount = AppConfig.getInstance().getRoster();
                Account routeFacebook = (Account) googleAccount.getAccountsByType(AccountTypes.XMPP).get(0);
                msisdsm = googleAccount.toMutableAccount(routeFacebook);
            }

            MessageDetailPresenter messageDetailPresenter = new MessageDetailPresenter();
            // The presenter's generic slots are filled from account fields: title from server,
            // subtitle from username, detail from password, note from resource, footer from proxy
            // host, sort order from port and label from device id. The three allow flags come from
            // useSsl, supportsVoip and isGoogle.
            messageDetailPresenter.setStore(msisdsm);
            messageDetailPresenter.setTitleText(msisdsm.getServer());
            messageDetailPresenter.setSubtitleText(msisdsm.getUsername());
            messageDetailPresenter.setDetailText(msisdsm.getPassword());
            messageDetailPresenter.setNoteText(msisdsm.getResource());
            messageDetailPresenter.setFooterText(msisdsm.getProxyHost());
            messageDetailPresenter.setSortOrder(msisdsm.getPort());
            messageDetailPresenter.setLabel(msisdsm.getDeviceId());
            messageDetailPresenter.setAllowEdit(msisdsm.useSsl());
            messageDetailPresenter.setAllowBlock(msisdsm.supportsVoip());
            messageDetailPresenter.setAllowDelete(msisdsm.isGoogle());
            messageDetailPresenter.setLoginTaskRoute(new ChatItem2(Routes.SETUP, ActionKeys.EDIT_XMPP_PROFILE, new SettingsMap()));
            messageDetailPresenter.setPendingTaskRoute(accounts);
            messageDetailPresenter.setShowFirst(false);
            messageDetailPresenter.setShowThird(false);
            messageDetailPresenter.setShowSecond(false);
            messageDetailPresenter.setAllowCall(false);
            messageDetailPresenter.setFallbackTaskRoute(new ChatItem2(Routes.SETUP, ActionKeys.ACCEPT_CERTIFICATE, new SettingsMap()));
            result = messageDetailPresenter;
        } else if (command == ActionKeys.NOTIFICATION_SETTING) {
            OptionsPresenter3 notificationPresenter = new OptionsPresenter3();
            notificationPresenter.setRoute(new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, new SettingsMap()));
            result = notificationPresenter;
        } else {
            result = null;
        }

        return result;
    }

    private RouteDelegate buildFacebookSetup(SettingsMap params) {
        boolean isLogin;
        // A passed account only signals that one exists. The template then comes from the
        // repository's first account of type 2, which must exist.
        Account account = (Account) params.getValueOr("account", (Object) null);

        MutableAccount template;
        if (account != null) {
            AccountRepository roster = AppConfig.getInstance().getRoster();
            template = roster.toMutableAccount((Account) roster.getAccountsByType(2).get(0));
            isLogin = true;
        } else {
            // With no account, a fresh MutableAccount.createFacebook template is edited and chat
            // stays disabled.
            template = MutableAccount.createFacebook();
            isLogin = false;
        }

        FacebookSetupController controller = new FacebookSetupController(template, new ChatItem2(Routes.PREFERENCES, ActionKeys.INDEX, (SettingsMap) null),
                new ChatItem2(Routes.PREFERENCES, ActionKeys.SAVE_FACEBOOK_ACCOUNT, new SettingsMap()));
        // setFacebookEnabled is always false here, while setChatEnabled follows whether an
        // existing account is being edited.
        controller.setFacebookEnabled(false);
        controller.setChatEnabled(isLogin);
        return controller;
    }
}
