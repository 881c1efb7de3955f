/*
 * State once the handshake completes. A data message is decrypted with the key pair and peer value
 * chosen by its key ids, checked for a rising counter and passed to the listener, and it may
 * rotate either side's keys. A query, or tagged plaintext while encryption is required, restarts
 * the handshake with our commit. A peer commit restarts it on the responder side. Other plaintext
 * is passed on marked as unencrypted, and errors may prompt a query.
 */
package otr;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.generators.DHKeyPairGenerator;
import org.spongycastle.crypto.params.DHKeyGenerationParameters;
import org.spongycastle.crypto.params.DHParameters;

public class EncryptedState extends SessionState
{
	public EncryptedState(SessionData host, MessageListener wrapper)
	{
		super(host, wrapper);
	}

	@Override
	public String getStateName()
	{
		return "encrypted";
	}

	@Override
	public SessionState handleMessage(OtrMessage msg, Object additionalData) throws OtrException
	{
		SessionState state = this;
		if (msg instanceof DataMessage)
		{
			state = handleData((DataMessage) msg, additionalData);
		}
		else if (msg instanceof QueryMessage)
		{
			unnamed.Log2.debug("OTR", "Received Query in encrypted.  Sending DHCommit.");
			sendDhCommit();
			state = new AwaitingDhKeyState(host, messageWrapper);
		}
		else if (msg instanceof ErrorMessage)
		{
			if (host.isAllowedToSendQuery())
			{
				unnamed.Log2.debug("OTR", "Received Error in encrypted.  Sending Query");
				sendQuery();
			}
		}
		else if (msg instanceof WhitespaceTagParser)
		{
			state = handlePlaintext((WhitespaceTagParser) msg, additionalData);
		}
		else if (msg instanceof DhCommitMessage)
		{
			state = handleDhCommit((DhCommitMessage) msg);
		}
		else
		{
			unnamed.Log2.debug("OTR", "Ignoring message in encrypted.");
		}

		return state;
	}

	/**
	 * Always returns this. Any failure in decryption, the counter check or key rotation is logged
	 * and answered with an error message instead of being thrown.
	 */
	private SessionState handleData(DataMessage data, Object additionalData) throws OtrException
	{
		byte[] extraKey = null;
		try
		{
			// The recipient id picks our key pair, and the sender id picks their stored public
			// value.
			AsymmetricCipherKeyPair keyPair = host.getKeyPair(data.getRecipientInstance());
			BigInteger pub = host.getTheirDhPublic(data.getSenderInstance());

			data.decrypt(keyPair, pub);

			int recipient = data.getRecipientInstance();
			int sender = data.getSenderInstance();
			long oldCounter = host.getReceivedCounter(recipient, sender);

			// Reject replayed or reordered messages
			if (data.getCounter() <= oldCounter)
			{
				// For example, with 7 stored, a counter of 7 lands here while 8 is accepted. The
				// throw reaches the catch below, which sends an error.
				throw new RuntimeException("Counter didn't validate");
			}

			// Stored before the listener runs, so the counter advances even if a later step fails.
			host.setReceivedCounter(recipient, sender, data.getCounter());
			List tlvs = data.getTlvs();

			if (tlvs != null)
			{
				Iterator iterator = tlvs.iterator();
				while (iterator.hasNext())
				{
					TlvRecord record = (TlvRecord) iterator.next();
					// Keeps the value of the last 0x101 record; other TLV types are not acted on
					// here.
					if (record.type == 0x101)
					{
						extraKey = record.value;
					}
				}
			}

			unnamed.Log2.debug("OTR", "Received Data in encrypted.  Decryption successful.");
			messageWrapper.onDecrypted(data.getMessage(), data.getEncodedPrefix(), extraKey, additionalData);

			// When the peer used our newest id, the pair one id back is cleared and a new pair is
			// added; for example, with ourKeyId 2, pair 1 is cleared, our id becomes 3 and a new
			// pair is stored as 3.
			if (recipient == host.getOurKeyId())
			{
				unnamed.Log2.debug("OTR", "Our key rotated to " + (recipient + 1));
				host.setKeyPair(null, recipient - 1);
				host.setOurKeyId(recipient + 1);
				host.setKeyPair(generateDhKeyPair(), recipient + 1);
			}
			// Likewise, when the peer sent from their newest id, their id advances and the next DH
			// value carried in the message is stored under it; for example, sender 1 stores
			// data.getDhY() as id 2.
			if (sender == host.getTheirKeyId())
			{
				unnamed.Log2.debug("OTR", "Their key rotated to " + (sender + 1));
				host.setTheirKeyId(sender + 1);
				host.setOurDhPublicKey(data.getDhY(), sender + 1);
			}
		}
		catch (Exception e)
		{
			unnamed.Log2.debug("OTR", "Received Data in encrypted.  Decryption failed.  Sending error.", e);
			sendError("Unable to decrypt data in MSGSTATE_ENCRYPTED");
		}

		return this;
	}

	private SessionState handlePlaintext(WhitespaceTagParser msg, Object additionalData) throws OtrException
	{
		SessionState state = this;
		// The text is always passed on with " [Unencrypted]" appended, before any restart
		// decision.
		messageWrapper.onMessage(msg.getText() + " [Unencrypted]", additionalData);

		// Restarts only if the text carries a whitespace tag with flag 0x04 and the host requires
		// encryption; otherwise the session stays encrypted.
		if (msg.isTagged() && msg.hasFlag((byte) 0x04) && host.isRequireEncryption())
		{
			unnamed.Log2.debug("OTR", "Received Plaintext with tag in encrypted.  Sending DHCommit.");
			sendDhCommit();
			state = new AwaitingDhKeyState(host, messageWrapper);
		}

		return state;
	}

	private SessionState handleDhCommit(DhCommitMessage msg) throws OtrException
	{
		unnamed.Log2.debug("OTR", "Received DHCommit in encrypted.  Sending DHKey");

		host.setRemoteEncryptedGx(msg.getEncryptedGx());
		host.setRemoteGxHash(msg.getGxHash());

		sendDhKey();
		return new AwaitingRevealSigState(host, messageWrapper);
	}

	/**
	 * Creates a new pair over the shared prime and generator, using the host's random source.
	 */
	private AsymmetricCipherKeyPair generateDhKeyPair()
	{
		DHParameters params = new DHParameters(MessageBase.DH_PRIME, MessageBase.DH_GENERATOR);
		DHKeyGenerationParameters kparams = new DHKeyGenerationParameters(host.getRandom(), params);
		DHKeyPairGenerator keyGen = new DHKeyPairGenerator();
		keyGen.init(kparams);

		return keyGen.generateKeyPair();
	}
}
