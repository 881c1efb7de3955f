package unnamed;

/**
 * Interface for the connection to the server.
 */
public interface Connection
{
	/**
	 * Disconnects the connection for the given account.
	 * 
	 * @param account The account.
	 */
	void disconnect(Account account);
	
	/**
	 * Returns the next available packet ID.
	 * @return The next available packet ID.
	 */
	String nextPacketId();

	void send(Account account, String to, String position, boolean b);
	void submit(Runnable task);
	void submitOnTop(Runnable task);
	boolean submitRequired();

	/**
	 * Receives events of a connection for an account.
	 */
	interface ConnectionListener
	{
		/**
		 * Every callback gets the connection and the account, so one listener can serve several
		 * connections and accounts.
		 */
		void onAuthenticated(Connection c, Account account, boolean registered);

		void onClosed(Connection c, Account account);
	
		void onOpened(Connection c, Account account);
	
		/**
		 * error and packet are typed Object, so listeners must check and cast them.
		 */
		void onError(Connection c, Account account, Object error);
	
		void onReply(Connection c, Account account, Object packet);
	
		void onSent(Connection c, Account account, Object packet);
	
		void onIdle(Connection c, Account account);
	
		void onReset(Connection c, Account account);

	}
}
