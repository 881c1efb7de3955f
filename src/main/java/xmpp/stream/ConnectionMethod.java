package xmpp.stream;

public class ConnectionMethod {

	/**
	 * Strong enumerated type to define connection type.
	 */
	public static final class ConnectionType {

		/**
		 * Direct TCP connection.
		 */
		public static final ConnectionType TCP = new ConnectionType("tcp");

		/**
		 * Connection using BOSH.
		 */
		public static final ConnectionType BOSH = new ConnectionType("bosh");

		/**
		 * Only the two constants ever carry a label, because the constructor is private.
		 */
		private String label;

		private ConnectionType(String label) {
			this.label = label;
		}

		/**
		 * Compares if the give connection type describe us.
		 * 
		 * @param argument
		 *            The ConnectionType to compare to
		 * @return true if it describe us, false otherwise
		 */
		public boolean matches(ConnectionType argument) {
			// Identity comparison is enough because only the TCP and BOSH instances can exist.
			return (this == argument);
		}

		/**
		 * Static to create a ConnectionType from String.
		 * 
		 * @param typeName
		 *            A String that we will check is acceptable
		 * @return The ConnectionType, or null if it's not
		 */
		public static ConnectionType fromString(String typeName) {
			// The match is exact and case-sensitive, so "TCP" or a null name yields null and
			// callers must check for it.
			if (TCP.label.equals(typeName)) {
				return TCP;
			} else if (BOSH.label.equals(typeName)) {
				return BOSH;
			} else {
				return null;
			}
		}

		/**
		 * Converts the enumerated value to a String.
		 * 
		 * @return The representation of the connection type
		 */
		@Override
		public String toString() {
			return label;
		}

	}

}
