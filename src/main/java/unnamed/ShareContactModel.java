/*
 * Observable state for sharing a file: routes, chat services, the file, names, a contact limit and
 * the selected contacts. Only setContacts notifies observers. canSend decides whether sending is
 * possible, and buildSendRoute fills the cancel route's parameters and returns it as the
 * destination.
 */
package unnamed;

import xmpp.stream.Jid;

import java.util.Vector;

public class ShareContactModel extends WeakObservable {
	private ChatItem2 okRoute;
	private ChatItem2 cancelRoute;
	private int maxContacts;
	private ChatService[] accounts;
	private Vector contacts;
	private TypedPayload file;
	private String[] names;
	
	public void setOkRoute(ChatItem2 okRoute) {
		this.okRoute = okRoute;
	}
	
	public void setCancelRoute(ChatItem2 cancelRoute) {
		this.cancelRoute = cancelRoute;
	}
	
	public boolean getHomeRoute2() {
		return this.okRoute != null;
	}
	
	public ChatItem2 getOkRoute() {
		return this.okRoute;
	}
	
	/**
	 * Needs a file payload, a destination route and at least one contact, with at most maxContacts
	 * unless the limit is 0. Example: a limit of 5 with 6 contacts gives false, a limit of 0 with
	 * 6 gives true.
	 */
	public boolean canSend() {
		return (this.file.getPayload() != null && cancelRoute != null && contacts != null && 
				contacts.size() > 0 && 
				(contacts.size() <= this.maxContacts || this.maxContacts == 0));
	}

	public ChatItem2 buildSendRoute() {
		// Collects one Account per chat service, in the same order as the services.
		Account[] accounts = new Account[this.accounts.length];
		for (int i = 0; i < this.accounts.length; i++) {
			accounts[i] = this.accounts[i].getAccount();
		}
			
		// The route's parameters are changed in place, so each build overwrites the values on the
		// same route object.
		this.cancelRoute.getParams().setValue("account", accounts);
		this.cancelRoute.getParams().setValue("file", this.file);
		this.cancelRoute.getParams().setValue("contact", this.contacts);
		return this.cancelRoute;
	}

	public int getMaxContacts() {
		return maxContacts;
	}

	public void setMaxContacts(int maximumContacts) {
		this.maxContacts = maximumContacts;
	}

	public ChatService[] getAccounts() {
		return accounts;
	}

	public void setAccounts(ChatService[] accounts) {
		this.accounts = accounts;
	}

	public void setContacts(Vector contacts) {
		this.contacts = contacts;
		notifyObservers();
	}

	public int getContactCount() {
		return this.contacts .size();
	}

	public void setFile(TypedPayload file) {
		this.file = file;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public String[] getNames() {
		return names;
	}

	public String getSingleContactName() {
		// Returns an empty string unless exactly one contact is selected. That entry is read as a
		// JID string, and the first service that knows the contact supplies its display name.
		if (this.contacts.size() == 1) {
			String contactName = "";
			for (ChatService chatService : this.accounts) {
				Contact to = chatService.getContact(new Jid((String) contacts.get(0)));
				if (to != null) {
					contactName = to.getDisplayName();
					break;
				}
			}
			return contactName;
		}
		return "";
	}
}
