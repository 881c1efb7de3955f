/*
 * SASL PLAIN: all credentials go in the initial response, which is username, NUL, Jid.extractNode
 * of the username, NUL and password, UTF-8 encoded; no challenge step follows.
 */
package xmpp.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PlainMechanism extends SaslMechanism {
	@Override
	protected String evaluateChallenge(String challange, ConnectionState state) {
		return null;
	}

	@Override
	protected String getMechanismName() {
		return "PLAIN";
	}

	@Override
	protected byte[] buildInitialResponse(ConnectionState state) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(state.username.getBytes("utf-8"));
		stream.write(0);
		stream.write(Jid.extractNode(state.username).getBytes("UTF-8"));
		stream.write(0);
		stream.write(state.password.getBytes("utf-8"));

		return stream.toByteArray();
	}
}
