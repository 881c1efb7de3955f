package com.tellevel.astrachat.views.roster;

import android.content.Context;
import android.view.View;

import app.contacts3.AccountContact;
import app.xmpp.stanza.Presence;

import unnamed.Account;
import unnamed.Contact;
import unnamed.ValueProvider;

/**
 * Provides the account and contact held here as an AccountContact with an
 * unavailable presence.
 */
public class ChatView extends View implements ValueProvider {
	
	private Account account;
	private Contact contact;

	public ChatView(Context context) {
		super(context);
	}

	/**
	 * A new AccountContact is built on every call, always with an unavailable presence whatever
	 * the contact's real status.
	 */
	@Override
	public Object getValue() {
		return new AccountContact(account, contact, Presence.createUnavailable());
	}
}
