/*
 * State after sending a reveal-signature while waiting for the peer's final signature. A signature
 * is verified against our key pair and host.getCurrentDhKey(). On success, the peer's key id,
 * symmetric key and long-term key are stored, an empty message is sent and the session becomes
 * encrypted. A DH key equal to the current one triggers a resend of the reveal-signature, and a
 * different one is ignored. A new commit switches us to the responder side by sending a DH key,
 * while query, error and data messages are handled as in the other awaiting states.
 */
package otr;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

public class AwaitingSigState extends SessionState
{
	public AwaitingSigState(SessionData host, MessageListener wrapper)
	{
		super(host, wrapper);
	}

	@Override
	public String getStateName()
	{
		return "awaitingsig";
	}

	@Override
	public SessionState handleMessage(OtrMessage msg, Object additionalData) throws OtrException
	{
		SessionState state = this;
		if (msg instanceof DhCommitMessage)
		{
			state = handleDhCommit((DhCommitMessage) msg);
		}
		else if (msg instanceof DhKeyMessage)
		{
			state = handleDhKey((DhKeyMessage) msg);
		}
		else if (msg instanceof SignatureMessage)
		{
			state = handleSignature((SignatureMessage) msg);
		}
		else if (msg instanceof QueryMessage)
		{
			unnamed.Log2.debug("OTR", "Received Query in awaitingsig.  Sending DHCommit.");
			sendDhCommit();
			state = new AwaitingDhKeyState(host, messageWrapper);
		}
		else if (msg instanceof ErrorMessage)
		{
			if (host.isAllowedToSendQuery())
			{
				unnamed.Log2.debug("OTR", "Received Error in awaitingsig.  Sending Query");
				sendQuery();
			}
		}
		else if (msg instanceof DataMessage)
		{
			unnamed.Log2.debug("OTR", "Received Data in awaitingsig.  Sending Error");
			sendError("Data Message received in MSGSTATE_PLAINTEXT");
		}
		else
		{
			unnamed.Log2.debug("OTR", "Ignoring message in awaitingsig.");
		}

		return state;
	}

	/**
	 * Abandons our side of the exchange: it stores the peer's commit and sends a fresh key through
	 * sendDhKey, which overwrites key pair 1 and sets our key id to 2.
	 */
	private SessionState handleDhCommit(DhCommitMessage message) throws OtrException
	{
		unnamed.Log2.debug("OTR", "Received DHCommit in awaitingsig.  Sending DHKey.");
		host.setRemoteEncryptedGx(message.getEncryptedGx());
		host.setRemoteGxHash(message.getGxHash());
		sendDhKey();
		return new AwaitingRevealSigState(host, messageWrapper);
	}

	private SessionState handleDhKey(DhKeyMessage message) throws OtrException
	{
		BigInteger s = host.getCurrentDhKey();
		// Only an identical key counts as a retransmission. The reply is rebuilt from the same
		// stored nonce, key pair and long-term key, and the state never changes in this method.
		if (s.equals(message.getDhPublicKey()))
		{
			RevealSignatureBuilder builder = new RevealSignatureBuilder();
			builder.setSecretKey(host.getSessionNonce());
			builder.setTheirDhPublic(s);
			builder.setKeyPair(host.getKeyPair(host.getOurKeyId() - 1), host.getOurKeyId() - 1);
			builder.setLongTermKeyPair(host.getLongTermKeyPair());

			unnamed.Log2.debug("OTR", "Received DHKey in awaitingsig.  DHKey is unchanged.  Resending RevealSignature.");
			String plainText = builder.encode();
			String messageText = messageWrapper.onSend(plainText, null);
			host.sendMessage(messageText, plainText);
		}
		else
		{
			unnamed.Log2.debug("OTR", "Received DHKey in awaitingsig.  DHKey is different.  Ignoring.");
		}

		return this;
	}

	private SessionState handleSignature(SignatureMessage message) throws OtrException
	{
		SessionState state = this;

		try
		{
			// Verification comes first; if it throws GeneralSecurityException, none of the host
			// setters run and the state stays awaitingsig.
			message.verify(host.getKeyPair(host.getOurKeyId() - 1), host.getCurrentDhKey());
			host.setTheirDhPublicKey(host.getCurrentDhKey(), message.getKeyId());
			host.setSymmetricKey(message.getSignerKey());
			host.setRemoteLongTermKey(message.getSignerPublicKey());

			unnamed.Log2.debug("OTR", "Received Signature in awaitingsig.  Encryption complete.");
			// An empty message and empty display text are passed to host.sendMessage only after
			// all three keys are stored.
			host.sendMessage("", "");
			state = new EncryptedState(host, messageWrapper);
		}
		catch (GeneralSecurityException e)
		{
			unnamed.Log2.debug("OTR", "Error processing signature", e);
		}
		catch (IOException e)
		{
			unnamed.Log2.debug("OTR", "Error processing signature", e);
			throw new OtrException(e);
		}
		return state;
	}
}
