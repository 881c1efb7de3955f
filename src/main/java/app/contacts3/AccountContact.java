/*
 * Pairs an account with one of its contacts plus an optional presence, and refuses a null account
 * or contact at construction. Two pairs are equal when their accounts and contacts are equal by
 * their own equals methods, while the hash mixes the account hash with the hash of the contact's
 * JID.
 */
package app.contacts3;

import app.xmpp.stanza.Presence;

import unnamed.Account;
import unnamed.Contact;

public class AccountContact
{
    private final Account account;
    private final Contact contact;
    /**
     * May be null: unlike account and contact, it is stored without a check.
     */
    private final Presence details;

    public AccountContact(Account account, Contact contact, Presence details) {
        if (account == null) {
            throw new NullPointerException(getClass().getName() + ".<init> - account");
        }

        if (contact == null) {
            throw new NullPointerException(getClass().getName() + ".<init> - contact");
        }

        this.account = account;
        this.contact = contact;
        this.details = details;
    }

    public Account getAccount() {
        return account;
    }

    public Contact getContact() {
        return contact;
    }


    public Presence getDetails() {
        return details;
    }

    public String getContactName() {
        return contact.getDisplayName();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AccountContact)) return false;

        return account.equals(((AccountContact) other).account)
                && contact.equals(((AccountContact) other).contact);
    }

    @Override
    public int hashCode() {
        // For example, an account hash of 2 and a JID hash of 5 give 31 * 2 + 5 = 67.
        return 31 * account.hashCode() + contact.getJid().hashCode();
    }
}
