/*
 * Declares the account store contract: listing accounts by state or type, purging, saving mutable
 * accounts, deriving mutable copies, and registering change listeners.
 */
package unnamed;

import java.util.List;

public interface AccountRepository {

    void addListener(AccountListener accountListener);

    List getAllAccounts();

    List getActiveAccounts();

    List getDeletedAccounts();

    List getAccountsByType(int accountType);

    void purgeDeletedAccounts();

    void saveAccount(MutableAccount account);

    MutableAccount toMutableAccount(Account account);

    MutableAccount createMutableCopy(Account account);
}
