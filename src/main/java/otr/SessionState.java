/*
 * Base for the handshake and encrypted states: holds the shared SessionData and the listener, and
 * supplies the senders the subclasses use. Each sender builds plain wire text, passes it through
 * the listener's onSend, and hands both the result and the plain text to host.sendMessage.
 * Subclasses implement handleMessage to return the state to move to.
 */
package otr;

import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class SessionState
{
	protected SessionData host;
	protected MessageListener messageWrapper;

	protected SessionState(SessionData host, MessageListener wrapper)
	{
		this.host = host;
		this.messageWrapper = wrapper;
	}

	/**
	 * The commit's secret key and key pair are stored under id 1 and our key id is set to 2 before
	 * sending, so later handlers find the pair at getOurKeyId() - 1.
	 */
	protected void sendDhCommit() throws OtrException
	{
		try
		{
			DhCommitBuilder builder = new DhCommitBuilder();
			builder.setRandom(host.getRandom());

			builder.build();
			host.setSymmetricKey(builder.getSecretKey());
			host.setKeyPair(builder.getKeyPair(), 1);
			host.setOurKeyId(2);

			String plainText = builder.encode();
			String messageText = messageWrapper.onSend(plainText, null);
			host.sendMessage(messageText, plainText);
		}
		catch (GeneralSecurityException e)
		{
			unnamed.Log2.debug("OTR", "Failed to send DH Commit", e);
			throw new OtrException(e);
		}
		catch (IOException e)
		{
			unnamed.Log2.debug("OTR", "Failed to send DH Commit", e);
			throw new OtrException(e);
		}
	}

	/**
	 * Also replaces key pair 1 and sets our key id to 2, discarding any pair stored by an earlier
	 * commit.
	 */
	protected void sendDhKey() throws OtrException
	{
		DhKeyBuilder builder = new DhKeyBuilder();
		builder.setRandom(host.getRandom());
		builder.build();
		host.setKeyPair(builder.getKeyPair(), 1);
		host.setOurKeyId(2);

		String plainText = builder.encode();
		String messageText = messageWrapper.onSend(plainText, null);
		host.sendMessage(messageText, plainText);
	}

	protected void sendQuery() throws OtrException
	{
		// This string is not in MessageParser's type map, so the receiver routes it to
		// QueryMessage.parseQuery.
		String plainText = "?OTRv3?";
		String messageText = messageWrapper.onSend(plainText, null);
		host.sendMessage(messageText, plainText);
	}

	protected void sendError(String s) throws OtrException
	{
		// The prefix matches the one MessageParser checks first to build an ErrorMessage.
		String messageText = messageWrapper.onSend("?OTR Error:" + s, null);
		host.sendMessage(messageText, "?OTR Error:" + s);
	}

	public abstract SessionState handleMessage(OtrMessage message, Object additionalData) throws OtrException;
	public abstract String getStateName();
}
