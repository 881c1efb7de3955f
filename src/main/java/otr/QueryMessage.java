package otr;

import java.io.IOException;

/**
 * OTR query message is a special message that requests
 * an OTR client to begin sending OTR encoded messages.
 */
public class QueryMessage implements OtrMessage {
	
	private byte versions;
	
	/**
	 * Create a query message with the provided versions.  To
	 * specify a set of versions combine the flags with a binary or.
	 */
	public QueryMessage(byte versions) {
		this.versions = versions;
	}

	/**
	 * Parse a query message into a QueryMessage; this supports
	 * parsing query messages that look like:
	 * 
	 * ?OTRv23? - support for versions 2 & 3
	 * 
	 * Returns null if the input is not a query message.
	 */
	public static QueryMessage parseQuery(String input) {
		if (input.length() < 5) {
			return null;
		}
		
		if (!input.startsWith("?OTR")) {
			return null;
		}

		byte versions = 0;
				
		int state = 1; // next char should be ? or v
		for (int i = 4; i < input.length(); i++) {
			if (state == 4) {
				break;
			}

			char c = input.charAt(i);
			switch(state) {
			case 1:
				if (c == '?') {
					versions |= 0x01;
					state = 2;
				} else if (c == 'v') {
					state = 3;
				} else {
					return null;
				}
				break;
			case 2:
				if (c == 'v') {
					state = 3;
				} else {
					state = 4;
				}
				break;
			case 3:
				if (c == '?') {
					// stop parsing
					state = 4;
				} else if (c == '2') {
					versions |= 0x02;
				} else if (c == '3') {
					versions |= 0x04;
				}
				break;
			}
		}
		return new QueryMessage(versions);
	}

	public void parse(String messageText) throws IOException {
	}
}
