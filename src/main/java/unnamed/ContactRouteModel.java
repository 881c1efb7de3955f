/*
 * Holds one account and one contact together with four preset routes, and hands those routes out
 * after writing the account and contact into their params. The contact-route and account-route
 * builders also attach the back route. The two relay checks decide whether the actions that open
 * those routes may run. Presence and avatar are not stored here; each call looks them up through
 * the account's session info.
 */
package unnamed;

import java.util.Vector;
import app.xmpp.stanza.Presence;
import util.StringUtils;

/**
 * Model holding an account, one of its contacts and the routes reachable from them.
 */
public class ContactRouteModel extends WeakObservable {
	private Account account;
	private Contact contact;
	private ChatItem2 contactRoute;
	private ChatItem2 accountRoute;
	private ChatItem2 routeBack;
	private ChatItem2 forwardRoute;
	private Vector pendingList;

	public ContactRouteModel(Account account, Contact contact,
			ChatItem2 contactRoute, ChatItem2 accountRoute, ChatItem2 routeBack, ChatItem2 forwardRoute, Vector pendingList) {
		
		this.account = account;
		this.contact = contact;
		this.contactRoute = contactRoute;
		this.accountRoute = accountRoute;
		this.routeBack = routeBack;
		this.forwardRoute = forwardRoute;
		this.pendingList = pendingList;
	
	}
	
	public ChatItem2 getRouteBack() {
		return routeBack;
	}

	public boolean hasRouteBack() {
		return true;
	}
	
	/**
	 * Writes into the stored route's params and returns that same instance, so repeated calls
	 * overwrite the same keys instead of creating new routes; unlike the other builders it does
	 * not add the back route.
	 */
	public ChatItem2 buildForwardRoute() {
		forwardRoute.getParams().setValue("account", account);
		forwardRoute.getParams().setValue("contact", contact);
		
		return forwardRoute;
	}

	public boolean canForward() {
		return true;
	}
	
	public ChatItem2 getHomeRoute2() {
		contactRoute.getParams().setValue("account", account);
		contactRoute.getParams().setValue("contact", contact);
		contactRoute.getParams().setValue("routeBack", routeBack);
		
		return contactRoute;
	}
	
	/**
	 * Returns false when the account type is 2 or when the contact's bare JID equals one of four
	 * fixed service addresses; canRelayAccount applies the same test.
	 */
	public boolean canRelayContact() {
		return !(this.account.getAccountType() == 2 || 
				this.contact.getJid().getBareJid().equals("botone@service.example") || 
				this.contact.getJid().getBareJid().equals("bottwo@service.example")|| 
				this.contact.getJid().getBareJid().equals("botthree@service.example")|| 
				this.contact.getJid().getBareJid().equals("botfour@service.example"));
	}

	public ChatItem2 buildAccountRoute() {
		accountRoute.getParams().setValue("account", account);
		accountRoute.getParams().setValue("contact", contact);
		accountRoute.getParams().setValue("routeBack", routeBack);
		
		return accountRoute;
	}
	
	public boolean canRelayAccount() {
		return !(this.account.getAccountType() == 2 || 
				this.contact.getJid().getBareJid().equals("botone@service.example") || 
				this.contact.getJid().getBareJid().equals("bottwo@service.example")|| 
				this.contact.getJid().getBareJid().equals("botthree@service.example")|| 
				this.contact.getJid().getBareJid().equals("botfour@service.example"));
	}
	
	/**
	 * Returns the text before the first "@", so "user@host" gives "user"; returns null when there
	 * is no "@" or when "@" is the first character.
	 */
	public String getContactUsername() {
		String parsedUsername = null;
		String username = contact.getJid().getBareJid();
		int separatorIndex = username.indexOf("@");
		if(separatorIndex > 0) {
			parsedUsername = username.substring(0, separatorIndex);
		}
		
		return parsedUsername; 
	}

	/**
	 * A blank name falls back to the JID node only when the contact has a non-blank status
	 * message; otherwise the given name is stored, even a blank one.
	 */
	public void setContactName(String contactName) {
		if(StringUtils.isBlank(contactName) && !StringUtils.isBlank(contact.getStatusMessage())) {
			contact.setName(contact.getJid().getNode());
		}
		else {
			contact.setName(contactName);
		}
	}
	
	public Presence getPresence() {
		return AccountManager.getSessionInfo(account).getPresence(contact.getJid());
	}
	
	public Avatar getAvatar() {
		return AccountManager.getSessionInfo(account).getPresenceService().getAvatar(contact.getJid());
	}
	
	public String getContactDisplayName() {
		return contact.getDisplayName();
	}
}
