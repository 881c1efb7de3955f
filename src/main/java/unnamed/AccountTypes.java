package unnamed;

/**
 * The account types Account.getAccountType gives: 1 the service's own phone account, 2 Facebook,
 * 3 any other XMPP server.
 */
public final class AccountTypes {
    /** The type of the account the application is set up around. */
    public static int PRIMARY_TYPE = 1;
    public static final int XMPP = 3;

    public static boolean isValid(int accountType) {
        return accountType >= 1 && accountType <= 3;
    }
}
