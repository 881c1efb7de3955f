package otr;

import java.io.IOException;

/**
 * An OTR error message ("?OTR Error:" and a text). Only its type matters to the states.
 */
public class ErrorMessage implements OtrMessage {

	public ErrorMessage() {
	}

	public void parse(String messageText) throws IOException {
	}
}
