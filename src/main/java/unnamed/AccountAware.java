package unnamed;

/**
 * A per-account service that follows changes of its account and takes contacts listeners.
 */
public interface AccountAware {
	void bindModel(Account account);

	void addContactsListener(ContactsListener listener);

	void removeContactsListener(ContactsListener listener);
}
