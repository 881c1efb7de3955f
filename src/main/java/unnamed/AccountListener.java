package unnamed;

/**
 * Told when an account is added, replaced by a changed copy, or removed.
 */
public interface AccountListener {
    void onAccountAdded(Account account);

    void onAccountChanged(Account oldAccount, Account newAccount);

    void onAccountRemoved(Account account);
}
