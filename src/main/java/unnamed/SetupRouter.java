/*
 * Route controller for first-run setup. createAction maps each setup action key to a controller or
 * route delegate, chaining screens by handing each one ChatItem2 routes that name the next setup
 * action. Arguments travel in a SettingsMap, and several branches default a missing next route to
 * the back route or to the roster index. The two static flags choose where saving a service
 * account leads, and the private builders assemble the common screens. Unknown keys are logged,
 * and they return null, as the certificate branch does.
 */
package unnamed;

import app.route.AccountSaveRouteDelegate;
import app.route.PassphraseLockRouteDelegate;
import app.route.ScreenLockRouteDelegate;
import app.route.StartupRouteDelegate;
import app.services.ScreenLockLocator;
import java.security.cert.CertificateException;
import net.lorralin.CertificateStore;
import net.lorralin.CertificateStoreLocator;
import util.SettingsMap;

public class SetupRouter extends BaseRouteController {
    /**
     * Checked only when hasNextRoute is false: true sends a saved service account to the setup
     * step built by buildWelcomeRoute, false sends it to the roster.
     */
    public static boolean useProfileRoute = false;
    /**
     * When true, saving a service account continues to passphrase selection, with the roster as
     * its next route.
     */
    public static boolean hasNextRoute = false;

    @Override
    public RouteDelegate createAction(ActionKey action, SettingsMap args) {
        RouteDelegate result = null;        
        
        if (action == ActionKeys.WELCOME) {
        	result = new LockSettingsController();
        }
        else if (action == ActionKeys.DIAGNOSTIC_SETUP) {
            result = new StartupRouteDelegate();
        }
        else if (action == ActionKeys.SETUP_SERVICE_ACCOUNT) {
        	// The form starts with no prefilled values; the same builder is reused with the picked
        	// values after COUNTRY_CODE_SELECTED.
        	result = buildCountryRoute(null, null, null);
        }
        else if (action == ActionKeys.ACCOUNT_TYPE) {
        	AccountSelectorFragment selector = new AccountSelectorFragment();

        	result = selector;
        	
        	// The primary choice leads to server login and the secondary one back to WELCOME.
        	selector.setPrimaryAccount(new ChatItem2(Routes.SETUP, ActionKeys.SETUP_XMPP_ACCOUNT, new SettingsMap()));
        	selector.setSecondaryAccount(new ChatItem2(Routes.SETUP, ActionKeys.WELCOME, new SettingsMap()));
        }
        else if (action == ActionKeys.SETUP_XMPP_ACCOUNT) {
        	
            // A missing key defaults to 3, the form with blank host fields; any value outside 1 to
            // 3 leaves result null. All three cases pass 5222, which buildServerLoginRoute hands
            // to setSortOrder.
            switch (args.getIntOr("account type", 3)) {
                case 1 : { // Facebook
                    result = buildServerLoginRoute("chat.facebook.com", null, null, null, "chat.facebook.com", 5222);
                    
                } break;
                case 2 : { // Google Talk

                    result = buildServerLoginRoute("gmail.com", null, null, null, "talk.google.com", 5222);


                } break;
                case 3 : { // other server

                    result = buildServerLoginRoute(null, null, null, null, null, 5222);

                } break;
            }
        } else if (action == ActionKeys.SELECT_COUNTRY_CODE) {

            result = new CountryCodeController(args);
        } else if (action == ActionKeys.COUNTRY_CODE_SELECTED) {
        	// The picker's choices arrive as strings, and any missing one is passed on as null.
        	String countryCode  = args.getStringOr("country code", null);
        	String countryName  = args.getStringOr("country code name", null);
        	String phoneNumber  = args.getStringOr("phone number", null);
        	
            result = buildCountryRoute(countryCode, countryName, phoneNumber);
        } else if (action == ActionKeys.EDIT_SERVICE_PROFILE) {      
        	MutableAccount newAccount = (MutableAccount) args.getValueOr("account", null);          
        	
        	// The account is saved to the roster before the profile editor opens, and the editor's
        	// save leads to SAVE_SERVICE_ACCOUNT.
        	storeAccount(newAccount);
            result =  buildVerifyRoute(newAccount, ActionKeys.SAVE_SERVICE_ACCOUNT,false);
        } 
        else if (action == ActionKeys.EDIT_XMPP_PROFILE) {      
        	MutableAccount newAccount = (MutableAccount) args.getValueOr("account", null);          
        	// XMPP accounts are saved directly, with no profile editor, and the flow then goes to
        	// the roster.
        	result = new AccountSaveRouteDelegate(newAccount, new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
        } 
        else if (action == ActionKeys.SAVE_SERVICE_ACCOUNT) { 
        	MutableAccount newAccount = (MutableAccount) args.getValueOr("account", null);      
        	if(hasNextRoute)
        	{
        		// Writing the next route into args and passing args along lets
        		// SELECT_PASSPHRASE_LOCK read it, so the passphrase step ends at the roster.
        		args.setValue("next route", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
        		result = new AccountSaveRouteDelegate(newAccount, new ChatItem2(Routes.SETUP, ActionKeys.SELECT_PASSPHRASE_LOCK, args));
        	}
        	else
        	{
        		result = useProfileRoute ?            			
        				new AccountSaveRouteDelegate(newAccount, new ChatItem2(Routes.SETUP, ActionKeys.FACEBOOK_SETUP, new SettingsMap())) :
        					new AccountSaveRouteDelegate(newAccount, new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));              	
        	}
        	
        		
        }
        else if (action == ActionKeys.FACEBOOK_SETUP) {
        	result = buildWelcomeRoute();
        } 
        else if (action == ActionKeys.SAVE_FACEBOOK_ACCOUNT) {

            
        	MutableAccount account = (MutableAccount) args.getValueOr("account", null);
            
            // This roster route is given null arguments, unlike the empty maps used elsewhere.
            result = new AccountSaveRouteDelegate(account, new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, null));

        } 
        else if (action == ActionKeys.SELECT_PICTURE_LOCK) {
            ChatItem2 backRoute = (ChatItem2) args.getValueOr("routeBack", null);
            // Without a next route, the lock returns to the back route.
            ChatItem2 nextRoute = (ChatItem2) args.getValueOr("next route", backRoute);

            SetupPresenter setupPresenter = new SetupPresenter();
            setupPresenter.setSaveRoute(new ChatItem2(Routes.SETUP, ActionKeys.SAVE_PICTURE_LOCK, new SettingsMap()));
            setupPresenter.setBackRoute(backRoute);
            setupPresenter.setLockRoute(nextRoute);

            result = setupPresenter;
        } else if (action == ActionKeys.SAVE_PICTURE_LOCK) {

            // The passphrase arrives under the key file and the points under message; a missing
            // point array gives an empty list.
            String passphrase = args.getStringOr("file", null);

            Point[] contacts = (Point[]) args.getValueOr("message", new Point[0]);

            ContactList contactList = new ContactList(contacts.length);
            contactList.addAll(contacts);

            ChatItem2 nextRoute = (ChatItem2) args.getValueOr("next route", null);

            // With no next route and an empty fallback text, saving the picture lock chains to
            // passphrase selection; otherwise nextRoute may stay null.
            if(nextRoute == null && AppConfig.getInstance().getFallbackText().equals(""))
            {
                nextRoute = new ChatItem2(Routes.SETUP, ActionKeys.SELECT_PASSPHRASE_LOCK, new SettingsMap());
            }
            
            result = new SetPictureLockCommand(passphrase, contactList, nextRoute);

        } else if (action == ActionKeys.OPEN_PICTURE_LOCK) {
            // The back route defaults to the roster index, and the next route defaults to the back
            // route.
            ChatItem2 backRoute = (ChatItem2) args.getValueOr("routeBack", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
            ChatItem2 nextRoute = (ChatItem2) args.getValueOr("next route", backRoute);

            ContactSetupController contactSetupController = new ContactSetupController();
            contactSetupController.setFirstTarget(nextRoute);
            contactSetupController.setThirdTarget(backRoute);
            // The second target opens the disable-lock screen.
            contactSetupController.setSecondTarget(new ChatItem2(Routes.SETUP, ActionKeys.DISABLE_SCREEN_LOCK, new SettingsMap()));            

            result = contactSetupController;
        } else if (action == ActionKeys.SELECT_PASSPHRASE_LOCK) {
            ChatItem2 backRoute = (ChatItem2) args.getValueOr("routeBack", null);
            // The next route defaults to the roster index, and the cancel route points at
            // SAVE_PASSPHRASE_LOCK.
            ChatItem2 nextRoute = (ChatItem2) args.getValueOr("next route", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));

            PictureLockSetupPresenter setupLock = new PictureLockSetupPresenter();
            setupLock.setNextRoute(nextRoute);
            setupLock.setBackRoute(backRoute);
            setupLock.setCancelRoute(new ChatItem2(Routes.SETUP, ActionKeys.SAVE_PASSPHRASE_LOCK, new SettingsMap()));

            result = setupLock;
        } else if (action == ActionKeys.OPEN_PASSPHRASE_LOCK) {

            // While the screen-lock handler's offset lies after the current time, this shows the
            // same SetupScreen as DISABLE_SCREEN_LOCK instead of the lock presenter.
            if(ScreenLockLocator.getScreenLockHandler().getOffset() > System.currentTimeMillis())
            {
                ChatItem2 backRoute = (ChatItem2) args.getValueOr("routeBack", null);
                SetupScreen setupScreen = new SetupScreen();
                setupScreen.setModel(backRoute);

                result = setupScreen;
            }
            else
            {
                ChatItem2 backRoute = (ChatItem2) args.getValueOr("routeBack", null);
                ChatItem2 nextRoute = (ChatItem2) args.getValueOr("next route", backRoute);

                // The presenter is enabled unless the caller passes lock as false.
                boolean isRoot = args.getBooleanOr("lock", true);

                SetupScreenPresenter screenPresenter = new SetupScreenPresenter();
                screenPresenter.setHomeRoute(nextRoute);
                screenPresenter.setContactRoute(backRoute);
                screenPresenter.setBackRoute(new ChatItem2(Routes.SETUP, ActionKeys.DISABLE_SCREEN_LOCK, new SettingsMap()));
                screenPresenter.setCancelRoute(new ChatItem2(Routes.SETUP, ActionKeys.SELECT_PICTURE_LOCK, new SettingsMap()));
                screenPresenter.setEnabled(isRoot);

                result = screenPresenter;
            }
        } else if (action == ActionKeys.SAVE_PASSPHRASE_LOCK) {
            ChatItem2 nextRoute = (ChatItem2) args.getValueOr("next route", null);
            // Here lock holds the passphrase string, while OPEN_PASSPHRASE_LOCK reads the same key
            // as a boolean.
            String passPhrase = args.getStringOr("lock", null);

            result = new PassphraseLockRouteDelegate(passPhrase, nextRoute);
        } else if (action == ActionKeys.OPEN_SCREEN_LOCK) {

            // This uses the same offset check as OPEN_PASSPHRASE_LOCK; otherwise all arguments go
            // to the screen-lock delegate.
            if(ScreenLockLocator.getScreenLockHandler().getOffset() > System.currentTimeMillis())
            {
                ChatItem2 backRoute = (ChatItem2) args.getValueOr("routeBack", null);
                SetupScreen setupScreen = new SetupScreen();
                setupScreen.setModel(backRoute);

                result = setupScreen;
            }
            else
            {

                result = new ScreenLockRouteDelegate(args);
            }
        } else if (action == ActionKeys.DISABLE_SCREEN_LOCK) {
            ChatItem2 backRoute = (ChatItem2) args.getValueOr("routeBack", null);
            SetupScreen setupScreen = new SetupScreen();
            setupScreen.setModel(backRoute);

            result = setupScreen;
        } else if (action == ActionKeys.ACCEPT_CERTIFICATE){
            CertificateStore certificateStore = CertificateStoreLocator.getCertificateStore();
            try {
                // Pending certificates are saved under AppConfig.statusText and then cleared, so
                // repeating the action with none pending does nothing; this branch returns null in
                // every case.
                if (certificateStore.getCertificates() != null){
                    certificateStore.saveCertificates(AppConfig.statusText, certificateStore.getCertificates());
                    certificateStore.setCertificates(null);
                }
            } catch (CertificateException ex){
                Log2.error("SetupRouteController could not save the accepted certificates: " + ex);
            }
        } else {
            Log2.error("SetupRouteController cannot handle route action: " + action);

        }
        
        return result;
    }
    
    private RouteDelegate buildWelcomeRoute() {
    	
        
        // Each call creates a new account. The controller gets no second route and saves through
        // the setup action that stores this account and returns to the roster.
        MutableAccount account = MutableAccount.createFacebook();
        
        FacebookSetupController result = new FacebookSetupController(account, null, new ChatItem2(Routes.SETUP, ActionKeys.SAVE_FACEBOOK_ACCOUNT, new SettingsMap()));
        
        result.setFacebookEnabled(true);
        result.setChatEnabled(false);
        
        return result;
        
    }
    
    private void storeAccount(MutableAccount account)
    {
    	AppConfig.getInstance().getRoster().saveAccount(account);
    }
    
    
    /**
     * Creates the profile editing route for the given account.
     * 
     * @param account
     * @return
     */
    private EditProfileController buildVerifyRoute(MutableAccount account, ActionKey action, boolean fileTooBig) {
    	
        ProfileLayout layout = new ProfileLayout();
        layout.setColumns(2);
        layout.setRows(2);
    	
        EditProfileController result = new EditProfileController(layout, 
        								 account, 
    		                             new ChatItem2(Routes.SETUP, action, new SettingsMap()), 
        		                         new ChatItem2(Routes.SETUP, ActionKeys.EDIT_AVATAR, new SettingsMap()),
        		                         true
        		                         );
     
        // The one call in this class passes false.
        result.setAvatarTooBig(fileTooBig);
        
        return result;
    }
    
    
    private RouteDelegate buildCountryRoute(String _countryCode, String _countryName, String _number) {
    	
        
    	// A new partner account is created on every call, so only the three passed values carry
    	// over between visits.
    	final MutableAccount account = MutableAccount.createPartnerAccount();
    	ContactEditController result = new ContactEditController();
    	
    	result.setContactInfo(account);
    	result.setPhoneNumber(_number);
    	result.setCountryCode(_countryCode);
    	result.setName(_countryName);
    	// Success leads to EDIT_SERVICE_PROFILE and failure to the country-code picker.
    	result.setSuccessRoute(new ChatItem2(Routes.SETUP, ActionKeys.EDIT_SERVICE_PROFILE, new SettingsMap()));
    	result.setFailureRoute(new ChatItem2(Routes.SETUP, ActionKeys.SELECT_COUNTRY_CODE, new SettingsMap()));
        
        return result;
        
    }
    
    private RouteDelegate buildServerLoginRoute(String _title, String xx, String _url, String _afbuildPresenterter, String footerName, int _radius) {
  
        MessageDetailPresenter result = new MessageDetailPresenter();

        // Each login form gets a newly generated account, whose device id becomes the label.
        MutableAccount account = MutableAccount.generateDeviceId();

        result.setStore(account);

        // The parameters map in order to title, subtitle, detail, note, footer and sort order; a
        // null is passed through as is.
        result.setTitleText(_title);
        result.setSubtitleText(xx);
        result.setDetailText(_url);
        result.setNoteText(_afbuildPresenterter);
        result.setFooterText(footerName);
        result.setSortOrder(_radius);

        result.setLabel(account.getDeviceId());
        result.setAllowEdit(true);
        result.setAllowDelete(false);
        result.setAllowBlock(false);
        // Login continues to EDIT_XMPP_PROFILE, the pending route returns to ACCOUNT_TYPE, and the
        // fallback route accepts certificates.
        result.setLoginTaskRoute(new ChatItem2(Routes.SETUP, ActionKeys.EDIT_XMPP_PROFILE, new SettingsMap()));
        result.setPendingTaskRoute(new ChatItem2(Routes.SETUP, ActionKeys.ACCOUNT_TYPE, new SettingsMap()));
        result.setShowFirst(false);
        result.setShowThird(true);
        result.setShowSecond(true);
        result.setFallbackTaskRoute(new ChatItem2(Routes.SETUP, ActionKeys.ACCEPT_CERTIFICATE, new SettingsMap()));
        result.setAllowCall(true);

        return result;
    }    
}
