/*
 * State after sending a DH key while waiting for the peer's reveal-signature. A reveal-signature
 * is checked against the encrypted g^x and hash that SessionData kept from the peer's earlier
 * commit. On success, the peer's keys are stored, our signature is sent and the session becomes
 * EncryptedState. A repeated commit replaces the stored g^x and hash and resends a DH key, and a
 * query restarts with our own commit. Error and data messages are handled as in the other awaiting
 * states.
 */
package otr;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

public class AwaitingRevealSigState extends SessionState
{
	public AwaitingRevealSigState(SessionData host, MessageListener wrapper)
	{
		super(host, wrapper);
	}

	@Override
	public String getStateName()
	{
		return "awaitingrevealsig";
	}

	@Override
	public SessionState handleMessage(OtrMessage msg, Object additionalData) throws OtrException
	{
		SessionState state = this;
		if (msg instanceof DhCommitMessage)
		{
			state = handleDhCommit((DhCommitMessage) msg);
		}
		else if (msg instanceof RevealSignatureMessage)
		{
			state = handleRevealSignature((RevealSignatureMessage) msg);
		}
		else if (msg instanceof QueryMessage)
		{
			unnamed.Log2.debug("OTR", "Received Query in awaitingrevealsig.  Sending DHCommit.");
			sendDhCommit();
			state = new AwaitingDhKeyState(host, messageWrapper);
		}
		else if (msg instanceof ErrorMessage)
		{
			if (host.isAllowedToSendQuery())
			{
				unnamed.Log2.debug("OTR", "Received Error in awaitingrevealsig.  Sending Query");
				sendQuery();
			}
		}
		else if (msg instanceof DataMessage)
		{
			unnamed.Log2.debug("OTR", "Received Data in awaitingrevealsig.  Sending Error");
			sendError("Data Message received in MSGSTATE_PLAINTEXT");
		}
		else
		{
			unnamed.Log2.debug("OTR", "Ignoring message in awaitingrevealsig.");
		}

		return state;
	}

	/**
	 * The stored commit data is overwritten before replying, so a later reveal is checked against
	 * the newest commit. Unlike sendDhKey, this hands the builder the stored pair at ourKeyId - 1
	 * and writes no new pair to host.
	 */
	private SessionState handleDhCommit(DhCommitMessage msg) throws OtrException
	{
		unnamed.Log2.debug("OTR", "Received DHCommit in awaitingrevealsig.  Resending DHKey");
		host.setRemoteEncryptedGx(msg.getEncryptedGx());
		host.setRemoteGxHash(msg.getGxHash());

		DhKeyBuilder builder = new DhKeyBuilder();
		builder.setRandom(host.getRandom());
		builder.setKeyPair(host.getKeyPair(host.getOurKeyId() - 1));
		builder.build();

		String plainText = builder.encode();
		String messageText = messageWrapper.onSend(plainText, null);
		host.sendMessage(messageText, plainText);

		return new AwaitingRevealSigState(host, messageWrapper);
	}

	private SessionState handleRevealSignature(RevealSignatureMessage msg) throws OtrException
	{
		SessionState state = this;
		try
		{
			// s is the value decrypted from the stored commit using the key the peer has just
			// revealed; it serves as their DH public below.
			BigInteger s = computeSharedSecret(msg.getRevealedKey());

			int keyId = host.getOurKeyId() - 1;
			// Verification runs before any host setter. If it throws GeneralSecurityException,
			// nothing below runs and the state stays awaitingrevealsig.
			msg.verify(host.getKeyPair(keyId), s);
			host.setSymmetricKey(msg.getSignerKey());
			host.setTheirDhPublicKey(s, msg.getKeyId());
			host.setRemoteLongTermKey(msg.getSignerPublicKey());

			SignatureBuilder builder = new SignatureBuilder();
			builder.setLongTermKeyPair(host.getLongTermKeyPair());
			builder.setKeyPair(host.getKeyPair(keyId), keyId);
			builder.setTheirDhPublic(s);

			unnamed.Log2.debug("OTR", "Received RevealSignature in awaitingrevealsig.  Sending signature.");
			String plainText = builder.encode();
			String messageText = messageWrapper.onSend(plainText, null);
			host.sendMessage(messageText, plainText);

			state = new EncryptedState(host, messageWrapper);
		}
		catch (GeneralSecurityException e)
		{
			// Security failures only log and keep this state, while I/O failures are rethrown as
			// OtrException.
			unnamed.Log2.debug("OTR", "Error processing RevealSig.", e);
		}
		catch (IOException e)
		{
			unnamed.Log2.debug("OTR", "Error processing RevealSig.", e);
			throw new OtrException(e);
		}

		return state;
	}

	/**
	 * Rebuilds a commit from the stored fields so that its decryptGx can be reused. This needs
	 * setRemoteEncryptedGx and setRemoteGxHash to have been called by an earlier commit handler.
	 */
	private BigInteger computeSharedSecret(byte[] gx) throws GeneralSecurityException, IOException
	{
		DhCommitMessage commit = new DhCommitMessage();
		commit.setEncryptedGx(host.getRemoteEncryptedGx());
		commit.setGxHash(host.getRemoteGxHash());
		
		return commit.decryptGx(gx);
	}
}
