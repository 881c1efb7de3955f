/*
 * State held after sending our DH commit while waiting for the peer's DH key. handleMessage
 * dispatches on the message type and returns the state to move to. A DH key is range-checked,
 * stored as the shared secret and answered with a reveal-signature, moving to AwaitingSigState. A
 * competing DH commit is settled by comparing hashes, and a query restarts with a fresh commit.
 * Errors may prompt a query, data messages get an error reply, and anything else is logged and
 * ignored.
 */
package otr;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

public class AwaitingDhKeyState extends SessionState
{
	public AwaitingDhKeyState(SessionData host, MessageListener wrapper)
	{
		super(host, wrapper);
	}

	@Override
	public String getStateName()
	{
		return "awaitingdhkey";
	}

	@Override
	public SessionState handleMessage(OtrMessage msg, Object additionalData) throws OtrException
	{
		// Defaults to staying in this state; only the commit, key and query branches can replace
		// it.
		SessionState state = this;
		if (msg instanceof DhCommitMessage)
		{
			state = handleDhCommit((DhCommitMessage) msg);
		}
		else if (msg instanceof DhKeyMessage)
		{
			state = handleDhKey((DhKeyMessage) msg);
		}
		else if (msg instanceof QueryMessage)
		{
			unnamed.Log2.debug("OTR", "Received Query in awaitingdhkey.  Sending new DHCommit");
			sendDhCommit();
			// sendDhCommit has just stored a new key pair and symmetric key in host, so a new
			// instance of this same state waits for the answer to that commit.
			state = new AwaitingDhKeyState(host, messageWrapper);
		}
		else if (msg instanceof ErrorMessage)
		{
			// An error is answered with a query only when the host allows it; otherwise it is
			// dropped and the state stays.
			if (host.isAllowedToSendQuery())
			{
				unnamed.Log2.debug("OTR", "Received Error in awaitingdhkey.  Sending Query");
				sendQuery();
			}
		}
		else if (msg instanceof DataMessage)
		{
			unnamed.Log2.debug("OTR", "Received Data in awaitingdhkey.  Sending Error");
			sendError("Data Message received in MSGSTATE_PLAINTEXT");
		}
		else
		{
			unnamed.Log2.debug("OTR", "Ignoring message in awaitingdhkey.");
		}

		return state;
	}

	/**
	 * Both sides sent a commit. Our own commit is rebuilt from the stored key pair at ourKeyId - 1
	 * and the session nonce so that its hash can be compared with the peer's. After sendDhCommit
	 * that index is 2 - 1 = 1, the pair it stored.
	 */
	private SessionState handleDhCommit(DhCommitMessage msg) throws OtrException
	{
		SessionState state = this;

		try
		{
			DhCommitBuilder builder = new DhCommitBuilder();
			builder.setRandom(host.getRandom());
			builder.setKeyPair(host.getKeyPair(host.getOurKeyId() - 1));
			builder.setSecretKey(host.getSessionNonce());
			
			builder.build();
			byte[] hashBytes = builder.getHash();
			BigInteger hash = BigIntegers.fromUnsignedBytes(hashBytes);
			BigInteger incomingHash = BigIntegers.fromUnsignedBytes(msg.getGxHash());
			// Hashes are compared as unsigned integers. If ours is larger, we resend our commit
			// and stay here. Otherwise, including equal hashes, we keep their encrypted g^x and
			// hash for the later reveal, send a DH key and wait for the reveal-signature.
			if (hash.compareTo(incomingHash) > 0)
			{
				unnamed.Log2.debug("OTR", "Received DHCommit in awaitingdhkey.  Our hash is bigger.  Resending DHCommit.");
				String plainText = builder.encode();
				String messageText = messageWrapper.onSend(plainText, null);
				host.sendMessage(messageText, plainText);
			}
			else
			{
				unnamed.Log2.debug("OTR", "Received DHCommit in awaitingdhkey.  Their hash is bigger.  Sending DHKey.");
				host.setRemoteEncryptedGx(msg.getEncryptedGx());
				host.setRemoteGxHash(msg.getGxHash());
				sendDhKey();
				state = new AwaitingRevealSigState(host, messageWrapper);
			}
		}
		catch (IOException e)
		{
			unnamed.Log2.debug("OTR", "Error processing DHCommit", e);
			throw new OtrException(e);
		}
		catch (GeneralSecurityException e)
		{
			unnamed.Log2.debug("OTR", "Error processing DHCommit", e);
			throw new OtrException(e);
		}
		
		return state;
	}

	private SessionState handleDhKey(DhKeyMessage message) throws OtrException
	{
		unnamed.Log2.debug("OTR", "Received DHKey in awaitingdhkey.  Sending RevealSignature.");

		BigInteger s = message.getDhPublicKey();
		// A value outside the range is ignored with no reply, and the state does not change.
		if (!isValidDhPublic(s))
		{
			unnamed.Log2.debug("OTR", "Received DHKey in awaitingdhkey.  DH public value out of range.  Ignoring.");
			return this;
		}
		host.setDhSharedSecret(s);

		RevealSignatureBuilder builder = new RevealSignatureBuilder();
		builder.setSecretKey(host.getSessionNonce());
		// The key id sent alongside the pair is ourKeyId - 1, which is 1 right after sendDhCommit.
		builder.setKeyPair(host.getKeyPair(host.getOurKeyId() - 1), host.getOurKeyId() - 1);
		builder.setTheirDhPublic(s);
		builder.setLongTermKeyPair(host.getLongTermKeyPair());

		String plainText = builder.encode();
		String messageText = messageWrapper.onSend(plainText, null);
		host.sendMessage(messageText, plainText);

		return new AwaitingSigState(host, messageWrapper);
	}

	/**
	 * Accepts y only in [2, p - 2], so null, 0, 1, p - 1 and anything at or above p are rejected;
	 * for example, y = 1 returns false.
	 */
	private static boolean isValidDhPublic(BigInteger y)
	{
		BigInteger two = BigInteger.valueOf(2);
		return y != null && y.compareTo(two) >= 0 && y.compareTo(MessageBase.DH_PRIME.subtract(two)) <= 0;
	}
}
