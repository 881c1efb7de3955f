/*
 * Turns a contact action key and its SettingsMap arguments into the next route delegate, or
 * carries the action out directly and navigates through route.attachView while returning null.
 * Branches that need an account or contact throw a NullPointerException when either is absent.
 * Work is delegated to ServiceLocator and AccountManager: the phonebook watcher refreshes, the
 * roster removes contacts and sends files, and session info records request state. SEND_MESSAGE
 * starts background threads and navigates to the roster without waiting for them.
 */
package unnamed;

import java.util.Vector;

import util.SettingsMap;

public class ContactRouteController extends BaseRouteController{
    
    @Override
    public RouteDelegate createAction(final ActionKey actionKey, SettingsMap params) {
        // Stays null for branches that only act or navigate, and for keys not handled here.
        RouteDelegate nextAction = null;
        if(actionKey == ActionKeys.ADD_CONTACT) {
            // Account type 1 gets a tab route that also carries the ADD_CONTACT_DONE route; other
            // types get a contact list route. Both return to the roster index for this account.
            Account account = (Account)params.getValueOr("account", null);
            SettingsMap routeBackArgs = new SettingsMap();
            routeBackArgs.setValue("account", account);
            ChatItem2 routeBack = new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, routeBackArgs);
            ChatItem2 contactRoute = new ChatItem2(Routes.CONTACT, ActionKeys.ADD_CONTACT_DONE, new SettingsMap());

            if (account.getAccountType() == 1) {
                nextAction = new ChatTabRoute(account, routeBack, contactRoute);
            }
            else {
                nextAction = new ContactListRoute(account, routeBack);
            }
        }
        else if(actionKey == ActionKeys.UPDATE_CONTACT) {
            Account account = (Account)params.getValueOr("account", null);
            Contact contactData = (Contact)params.getValueOr("contact", null);            
            ChatItem2 routeBack = (ChatItem2)params.getValueOr(
                "routeBack", new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
       
            Vector group = (Vector) params.getValueOr("group", null);
            if(account == null) {
                throw new NullPointerException("account null in UPDATE_CONTACT");
            }
            if(contactData == null) {
                throw new NullPointerException("contact null in UPDATE_CONTACT");
            }

            // The presenter receives the result of clone(), not the Contact taken from params.
            Contact contact = (Contact)contactData.clone();            
                           
            ChatItem2 removeRoute = new ChatItem2(Routes.CONTACT, ActionKeys.REMOVE_CONTACT, new SettingsMap());
            ChatItem2 blockRoute = new ChatItem2(Routes.CONTACT, ActionKeys.BLOCK_CONTACT, new SettingsMap());
            // The done route carries routeBack so the SAVE_CONTACT branch below can return to the
            // same place.
            ChatItem2 doneRoute = new ChatItem2(Routes.CONTACT, ActionKeys.SAVE_CONTACT, new SettingsMap().setValue("routeBack", routeBack));

            nextAction = new ChatListPresenter(account, contact,removeRoute,blockRoute,routeBack,doneRoute,group);
                
            
        }
        else if(actionKey == ActionKeys.SAVE_CONTACT) {
            Account account = (Account)params.getValueOr("account", null);
            Contact contact = (Contact)params.getValueOr("contact", null);
            // Groups default to an empty array, and routeBack defaults to the roster index
            // carrying this account.
            String[] group = (String[])params.getValueOr("group", new String[0]); 
            
            if(account == null) {
                throw new NullPointerException("account null in SAVE_CONTACT");
            }
            if(contact == null) {
                throw new NullPointerException("contact null in SAVE_CONTACT");
            }

            ChatItem2 routeBack = (ChatItem2)params.getValueOr(
                "routeBack",
                new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap().setValue(
                    "account", account)));

            nextAction = new SaveContactAction(account, contact, group, routeBack);
        }
        else if(actionKey == ActionKeys.ADD_CONTACT_DONE) {
            // The phonebook refresh runs before the routeBack check, so it still happens when the
            // missing route raises the exception.
            getRefreshController().refresh();
            ChatItem2 routeBack = (ChatItem2)params.getValueOr("routeBack", null);
            if(routeBack == null) {
                throw new IllegalArgumentException("ContactRouteController expected back route passed into args when handling ADD_CONTACT_DONE");
            }
            this.route.attachView(routeBack);
        }        
        else if(actionKey == ActionKeys.REMOVE_CONTACT) {                      
            Account account = (Account)params.getValueOr("account", null);
            Contact contact = (Contact)params.getValueOr("contact", null);
            
            if(account == null) {
                throw new NullPointerException("account null in REMOVE_CONTACT");
            }
            if(contact == null) {
                throw new NullPointerException("contact null in REMOVE_CONTACT");
            }
            
            //Remove contact from roster
            AccountManager.getRoster(account).remove(contact.getJid());
            //Save the changes locally
            AccountManager.getSessionInfo(account).retrieveAvatar(contact.getJid());        
            
            // Navigates back only when a routeBack was given; otherwise no navigation happens and
            // null is returned.
            ChatItem2 routeBack = (ChatItem2)params.getValueOr("routeBack", null);
            if(routeBack != null) {
                this.route.attachView(routeBack);
            }
        }
        else if(actionKey == ActionKeys.BLOCK_CONTACT) {          
            Account account = (Account)params.getValueOr("account", null);
            Contact contact = (Contact)params.getValueOr("contact", null);
            
            if(account == null) {
                throw new NullPointerException("account null in BLOCK_CONTACT");
            }
            if(contact == null) {
                throw new NullPointerException("contact null in BLOCK_CONTACT");
            }
            // Only contacts that are not pending requests are removed from the roster, and the
            // same flag is recorded. Example: for a pending request the roster is untouched and
            // setRequestState receives false.
            boolean blockContact = !contact.isPendingRequest();  
            
            //Remove contact from roster
            if(blockContact) {
                AccountManager.getRoster(account).remove(contact.getJid());
            }                
            //Save the changes locally
            AccountManager.getSessionInfo(account).setRequestState(contact.getJid(), blockContact);            
            
            ChatItem2 routeBack = (ChatItem2)params.getValueOr("routeBack", null);
            if(routeBack != null) {
                this.route.attachView(routeBack);
            }
        }
        else if(actionKey == ActionKeys.REFRESH_PHONEBOOK) {
            // Only refreshes; no navigation and no delegate.
            getRefreshController().refresh();
        }
        else if(actionKey == ActionKeys.CONTACT_PICKER) {
            // Expects an Account array under "account". When it is absent, the user goes back
            // to the roster.
            Account[] account = (Account[])params.getValueOr("account", null);
            
            if(account != null) {
                nextAction = createMultiContactRoute(account, params);
            }           
            else {
                this.route.attachView(new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
            }
        }
        else if(actionKey == ActionKeys.SEND_MESSAGE) {
            final Account[] account = (Account[])params.getValueOr("account", null);
            final Vector contacts = (Vector)params.getValueOr("contact", new Vector());
            final TypedPayload file = (TypedPayload)params.getValueOr("file", null);

            // Without a file nothing is sent and no navigation happens.
            if(file == null) 
                return null;            

            // With no accounts or an empty contact list, nothing happens either.
            if(account != null && contacts.size() > 0) {                
                for (final Account acc : account) {
                    final ContactTransfer.ContactTransferListener listener = getContactSyncController();
                    // One low-priority thread per account moves the jids that contain that
                    // account's server string out of the shared vector under its lock, so each jid
                    // is sent by whichever thread claims it first.
                    Thread thread = new Thread() {
                        public void run() {
                            Vector validJids = new Vector();
                            synchronized (contacts) {
                            for(int i=0; i<contacts.size();i++) {
                                String jid = (String) contacts.get(i);                                        
                                if(jid.contains(acc.getServer())){
                                    validJids.add(jid);
                                    // Removing at i shifts later elements down, so i steps back to
                                    // test the element now at the same index.
                                    contacts.remove(i);
                                    i--;
                                }
                            }
                            }
                             // The account's roster performs the send; the listener can be null
                             // when getContactSyncController finds none.
                             ContactTransfer contactsTransfer = getContactRepository(acc);
                             
                             contactsTransfer.start(validJids, file, listener);
                        }
                    };
                    
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }                
                
                // Returns to the roster right away, while the threads may still be running.
                this.route.attachView(new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
            }
        }
        else if(actionKey == ActionKeys.ACCEPT_CONTACT_SUBSCRIPTION) {              
            // Nothing to do for this action
        }
        else if(actionKey == ActionKeys.REJECT_CONTACT_SUBSCRIPTION) {              
            // Same checks as REMOVE_CONTACT, but the roster is left unchanged; only the session
            // call and the optional navigation happen.
            Account account = (Account)params.getValueOr("account", null);
            Contact contact = (Contact)params.getValueOr("contact", null);
            
            if(account == null) {
                throw new NullPointerException("account null in REMOVE_CONTACT");
            }
            if(contact == null) {
                throw new NullPointerException("contact null in REMOVE_CONTACT");
            }
            
            //Save the changes locally
            AccountManager.getSessionInfo(account).retrieveAvatar(contact.getJid());
            
            ChatItem2 routeBack = (ChatItem2)params.getValueOr("routeBack", null);
            if(routeBack != null) {
                this.route.attachView(routeBack);
            }
        }
        else if(actionKey == ActionKeys.CANCEL_CONTACT_SUBSCRIPTION) {              
            // Handled the same way as REJECT_CONTACT_SUBSCRIPTION.
            Account account = (Account)params.getValueOr("account", null);
            Contact contact = (Contact)params.getValueOr("contact", null);
            
            if(account == null) {
                throw new NullPointerException("account null in REMOVE_CONTACT");
            }
            if(contact == null) {
                throw new NullPointerException("contact null in REMOVE_CONTACT");
            }
            
            //Save the changes locally
            AccountManager.getSessionInfo(account).retrieveAvatar(contact.getJid());
                     
            ChatItem2 routeBack = (ChatItem2)params.getValueOr("routeBack", null);
            if(routeBack != null) {
                this.route.attachView(routeBack);
            }
        }
      
        return nextAction;
    }
    
    /**
     * Reflective creation failures become an Error, so callers cannot go on without the watcher.
     */
    PhonebookWatcher getRefreshController() {
        try {
            return (PhonebookWatcher)ServiceLocator.create(PhonebookWatcher.class);
        }
        catch(InstantiationException e) {
            e.printStackTrace();
            throw new Error("IRepositoryRefreshController is not registered");
        }
        catch(IllegalAccessException e) {
            e.printStackTrace();
            throw new Error("IRepositoryRefreshController is not registered");
        }
    }
    
    /**
     * Unlike getRefreshController, creation failures here yield null instead of an error.
     */
    ContactTransfer.ContactTransferListener getContactSyncController() {
        ContactTransfer.ContactTransferListener result;        
        try {
            result = (ContactTransfer.ContactTransferListener)ServiceLocator.create(ContactTransfer.ContactTransferListener.class);
        }
        catch(InstantiationException e) {
            result = null;
        }
        catch(IllegalAccessException e) {
            result = null;
        }
        return result;
    }
    
    /**
     * The account's roster serves as the ContactTransfer; subclasses can override this to supply
     * another.
     */
    protected ContactTransfer getContactRepository(Account account) {
        return AccountManager.getRoster(account);
    }
    
    /**
     * Builds one session per account in the given order, but a name only for account types 1 and
     * 2, so names can be shorter than sessions. Example: types 1 and 3 give two sessions and the
     * single name label_allContactsGroup.
     */
    private ShareContactController createMultiContactRoute(Account[] account, SettingsMap params){
        ShareContactController controller = new ShareContactController();
        
        ChatService[] sessions = new ChatService[account.length];
        Vector accountName = new Vector();
        
        for(int i=0; i<account.length; i++) {
        	sessions[i] = AccountManager.getSessionInfo(account[i]);
            if(account[i].getAccountType() == 1){
                accountName.add("label_allContactsGroup");
            }else if(account[i].getAccountType() == 2){
                accountName.add("label_facebook");
            }
        }
    
        controller.setOkRoute(new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap()));
        // Cancel leads back to SEND_MESSAGE with empty arguments, which returns null there because
        // no file is passed.
        controller.setCancelRoute(new ChatItem2(Routes.CONTACT, ActionKeys.SEND_MESSAGE, new SettingsMap()));      
        controller.setFile((TypedPayload)params.getValueOr("file", null));
        controller.setNames((String[])accountName.toArray(new String[accountName.size()]));
        controller.setAccounts(sessions);
        // The contact limit defaults to 1 when "max contacts" is absent.
        controller.setMaxContacts(((Integer)params.getValueOr("max contacts", Integer.valueOf(1))).intValue());
        
        return controller;
    }
}
