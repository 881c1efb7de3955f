/*
 * Wraps one OTR conversation: it parses incoming text, passes each parsed message to the current
 * SessionState object and keeps whatever state that returns. It also builds outgoing plaintext or
 * encrypted data messages. Key pairs, key IDs, send and receive counters and flags all live in the
 * shared SessionData, so every method reads and updates the same ratchet. The constructor picks
 * the starting state from the stored session ID. After that, receiveMessage drives the
 * negotiation. sendMessage, encryptMessage and decryptMessage only do crypto work once the current
 * state is an EncryptedState.
 */
package otr;

import java.util.ArrayList;
import java.util.List;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.generators.DHKeyPairGenerator;
import org.spongycastle.crypto.params.DHKeyGenerationParameters;
import org.spongycastle.crypto.params.DHParameters;

import unnamed.Log2;

/**
 * Handles encoding/decoding messages in and out of an OTR Session.
 *
 */
public class OtrSession
{
	protected int protocolLimit = 124;
	/**
	 * Holds every key, counter and flag that the methods here read and advance; the state objects
	 * get the same instance.
	 */
	protected SessionData sessionData;
	protected MessageListener messageSender;
	protected MessageParser messageParser;
	
	/**
	 * Current protocol state; it is replaced by the return value of handleMessage, or reset by
	 * restartOtr.
	 */
	protected SessionState state;
	
	/**
	 * Construct a new OTR Session, restoring the state named by the session data.
	 */
	public OtrSession(SessionData sessionData, MessageListener messageSender)
	{
		this.sessionData = sessionData;
		this.messageSender = messageSender;
		this.messageParser = new MessageParser();
		
		// A null ID or any unrecognised ID string starts the session in plaintext.
		if (sessionData.getSessionId() == null)
		{
			state = new PlaintextState(sessionData, messageSender);
		}
		else if (sessionData.getSessionId().equals("encrypted"))
		{
			state = new EncryptedState(sessionData, messageSender);
		}
		else if (sessionData.getSessionId().equals("awaitingdhkey"))
		{
			state = new AwaitingDhKeyState(sessionData, messageSender);
		}
		else if (sessionData.getSessionId().equals("awaitingrevealsig"))
		{
			state = new AwaitingRevealSigState(sessionData, messageSender);
		}
		else if (sessionData.getSessionId().equals("awaitingsig"))
		{
			state = new AwaitingSigState(sessionData, messageSender);
		}
		else 
		{
			state = new PlaintextState(sessionData, messageSender);
		}
		
	}	
	
	/**
	 * Receive a recieved message meant for this OTR Session.
	 */
	public void receiveMessage(String messageText, Object from)
	{	
		OtrMessage message = null;
		
		if (messageText == null)
		{
			throw new IllegalArgumentException(getClass().getName() + ".receive - message is null");
		}
		
		try
		{
			// A parse failure returns early, so neither the state nor the stored tag changes.
			message = messageParser.parse(messageText);
			String messageType = message.getClass().getSimpleName();
			Log2.debug("OTR", "Received: " + messageType);
		}
		catch (OtrException ex)
		{
			Log2.debug("OTR","Failed to construct message", ex);
			return;
		}
		
		try
		{
			// If the handler throws, the previous state is kept, but its name is still written
			// back below.
			state = state.handleMessage(message, from);
		}
		catch (OtrException ex)
		{
			Log2.debug("OTR","Failed to process message", ex);
		}
		
		sessionData.setSessionTag(state.getStateName());
	}
	
	/**
	 * Send a message to a remote contact through this OTR Session.
	 */
	public boolean sendMessage(String message, byte[] extra, Object to ) throws OtrException
	{
		boolean sent = false;
		
		// In plaintext with a message already in progress, OTR is started and the text is not
		// sent, so the method returns false.
		if (state instanceof PlaintextState)
		{
			if (sessionData.isMessageInProgress())
			{
				Log2.debug("OTR","Sending delayed.  Starting OTR.");
				startOtr();
			}
			else
			{
				Log2.debug("OTR","Plaintext message sent");
				PlaintextMessageBuilder builder = new PlaintextMessageBuilder();
				builder.setText(message);
				
				if (sessionData.isSessionEncrypted())
				{
					// The plaintext message is marked with tag byte 4 only when the session data
					// reports encryption.
					builder.setTag((byte) 4);
				}
				
				messageSender.onSend(builder.build(), to);
				sent = true;
			}
		}
		else if (state instanceof EncryptedState)
		{
			try
			{
				DataMessageBuilder msg = new DataMessageBuilder();
				// We sign with the previous key ID and advertise the current one as next. For
				// example, with ourKeyId 5 the message uses pair 4 and announces pair 5.
				int senderKeyId = sessionData.getOurKeyId() - 1;
				int recipientKeyId = sessionData.getTheirKeyId();
				
				msg.setSenderKeyId(senderKeyId);
				msg.setRecipientKeyId(recipientKeyId);
				
				// The counter is kept per (sender key, recipient key) pair and is stored before
				// encoding. A counter of 0 becomes 1 even if encoding later fails.
				long newCounter = sessionData.getSentCounter(senderKeyId, recipientKeyId) + 1;
				sessionData.setSentCounter(senderKeyId, recipientKeyId, newCounter);
				msg.setSenderCounter(newCounter);				
				msg.setRandom(sessionData.getRandom());
				msg.setCurrentKeyPair(sessionData.getKeyPair(sessionData.getOurKeyId() - 1));
				msg.setTheirDhPublic(sessionData.getTheirDhPublic(sessionData.getTheirKeyId()));
				
				AsymmetricCipherKeyPair nextDH = sessionData.getKeyPair(sessionData.getOurKeyId());
				
				// The next key pair is created lazily on the first send after a rotation and
				// stored under ourKeyId, so later sends reuse it.
				if (nextDH == null)
				{
					DHParameters parameters = new DHParameters(MessageBase.DH_PRIME, MessageBase.DH_GENERATOR);
					DHKeyGenerationParameters generationParameters = new DHKeyGenerationParameters(sessionData.getRandom(), parameters);
					DHKeyPairGenerator dhkpg = new DHKeyPairGenerator();
					dhkpg.init(generationParameters);
					AsymmetricCipherKeyPair keypair = dhkpg.generateKeyPair();
					
					nextDH = keypair;
					sessionData.setKeyPair(keypair, sessionData.getOurKeyId());
				}
					
				msg.setNextKeyPair(nextDH);			
				msg.setMessageText(message);
				msg.setOldMacKeys(sessionData.getOldMacKeys());
				
				if (extra != null)				
				{
					List<TlvRecord> tlvRecords = new ArrayList<TlvRecord>();
					// Caller-supplied extra bytes travel as a single TLV of type 257.
					tlvRecords.add(new TlvRecord((short) 257, extra));
					msg.setTlvs(tlvRecords);
				}
					
				Log2.debug("OTR","Encrypted message sent");				
				messageSender.encryptAndSend(msg.encode(), msg.getDisplayText(), extra, to);
				sent = true;
			}
			catch (Exception e)
			{
				Log2.debug("OTR","Encrypted message failed to send - unable to encrypt", e);
				
				ErrorMessageBuilder b = new ErrorMessageBuilder();
				messageSender.encryptAndSend(b.build(), null, null, null);
			}
		}
		else
		{
			Log2.debug("OTR","Sending delayed.  OTR negotiation already in progress.");
		}
		
		return sent;
	}	
	
	public String decryptMessage(String message)
	{
		String result = null;
		
		if (state instanceof EncryptedState)
		{
			OtrMessage m = null;
			
			try
			{
				m = messageParser.parse(message);
			}
			catch (OtrException ex)
			{
				Log2.debug("OTR","Failed to process message " + ex);
				
				return null;
			}
			
			if (!(m instanceof DataMessage))
			{
				Log2.debug("OTR","Failed to process message - not a data message");
				
				return null;
			}
			
			DataMessage dm = (DataMessage)m;
			
			try
			{
				// The message names which of our key pairs and which of their public keys to use,
				// through its recipient and sender instance fields.
				dm.decrypt(sessionData.getKeyPair(dm.getRecipientInstance()), sessionData.getTheirDhPublic(dm.getSenderInstance()));
				
				int senderKeyId = dm.getRecipientInstance();
				int recipientKeyId = dm.getSenderInstance();
				long lastReceivedCounter = sessionData.getReceivedCounter(senderKeyId,recipientKeyId);
				
				// Replay check: the counter must strictly exceed the last one seen for this key
				// pair. For example, with 3 stored, 4 is accepted and 3 is rejected. Rejection
				// throws, is caught below, and leaves the result null.
				if (dm.getCounter() > lastReceivedCounter)
				{
					sessionData.setReceivedCounter(senderKeyId, recipientKeyId, dm.getCounter());
				}
				else 
				{
					throw new RuntimeException("Counter didn't validate");
				}
				
				List<TlvRecord> tlvs = dm.getTlvs(); 
				
				if (tlvs != null)
				{
					for (TlvRecord tlv : tlvs)
					{									
						if (tlv.type == 257)
						{
							//
							// TLV data here
							//
							byte[] tlvData = tlv.value;								
						}
					}
				}
				
				Log2.debug("OTR","Decryption succesful");
				result = dm.getMessage(); 
				
				// If the peer used our newest key, e.g. ourKeyId 5, pair 4 is dropped, ourKeyId
				// becomes 6 and a fresh pair 6 is generated.
				if (senderKeyId == sessionData.getOurKeyId())
				{
					//rotate our keys			
					Log2.debug("OTR","Our key rotate to " + senderKeyId + "1");
					sessionData.setKeyPair(null, senderKeyId - 1);
					sessionData.setOurKeyId(senderKeyId+1);
					sessionData.setKeyPair(generateDhKeyPair(), senderKeyId+1);
				}																	
				
				// If the peer's key matches theirKeyId, e.g. 7, their ID advances to 8 and the DH
				// value carried in the message is stored at 8.
				if (recipientKeyId == sessionData.getTheirKeyId()) 
				{
					Log2.debug("OTR","Their key rotated to " + recipientKeyId + "1");

					//rotate their keys
					sessionData.setTheirKeyId(recipientKeyId+1);
					sessionData.setTheirDhPublicKey(dm.getDhY(), recipientKeyId + 1);
				}								
			}
			catch (Exception ex)
			{
				// Any failure here yields null. Counters or keys already updated before the
				// failure stay updated.
				Log2.debug("OTR","Decryption failed " + ex);
			}
		}
		else
		{
			Log2.debug("Attempt to decrypt from non OTRStateEncrypted");
		}
		
		return result;
	}
	
	/**
	 * Builds the same data message as sendMessage but returns the encoded string instead of
	 * sending it. It also sets the error-messaging flag, and it does not set the random source or
	 * any TLVs. Only OtrException is caught, and the result is null outside the encrypted state or
	 * on failure.
	 */
	public String encryptMessage(String message)
	{
		String result = null;
		
		if (state instanceof EncryptedState)
		{
			try
			{
				DataMessageBuilder msg = new DataMessageBuilder();
				int senderKeyId = sessionData.getOurKeyId() - 1;
				int recipientKeyId = sessionData.getTheirKeyId();
				
				msg.setErrorMessagingEnabled(sessionData.isErrorMessagingEnabled());
				msg.setSenderKeyId(senderKeyId);
				msg.setRecipientKeyId(recipientKeyId);
				
				long newCounter = sessionData.getSentCounter(senderKeyId, recipientKeyId) + 1;
				sessionData.setSentCounter(senderKeyId, recipientKeyId, newCounter);
				msg.setSenderCounter(newCounter);				
				msg.setCurrentKeyPair(sessionData.getKeyPair(sessionData.getOurKeyId() - 1));
				msg.setTheirDhPublic(sessionData.getTheirDhPublic(sessionData.getTheirKeyId()));
				
				AsymmetricCipherKeyPair nextDH = sessionData.getKeyPair(sessionData.getOurKeyId());
				
				if (nextDH == null)
				{
					nextDH = generateDhKeyPair();
					sessionData.setKeyPair(nextDH,sessionData.getOurKeyId());
				}
					
				msg.setNextKeyPair(nextDH);			
				msg.setMessageText(message);
				msg.setOldMacKeys(sessionData.getOldMacKeys());		
				
				Log2.debug("OTR","message encrypted");
				
				result = msg.encode();
			}
			catch (OtrException ex)
			{
				Log2.debug("OTR","Encrypt unabled to encrypt" + ex);
			}
		}
		else
		{
			Log2.debug("Attempt to encrypt from non OTRStateEncrypted");
		}
		
		return result;
	}
	
	/**
	 * Send an auth message to the remote contact.
	 */
	public void startOtr()
	{
		String q = sessionData.getRemoteFingerprint();
		
		// An empty fingerprint in plaintext state sends the version query, and the string onSend
		// returns is recorded with the query text.
		if (q.length() == 0)
		{
			if (state instanceof PlaintextState)
			{
				Log2.debug("OTR","Starting OTR.  Sending Query to contact");			
				q = messageSender.onSend("?OTRv3?", null);
				sessionData.sendMessage(q, "?OTRv3?");
			}
		}
		else if (!sessionData.isPolicyAllowed())
		{
			Log2.debug("OTR","Starting OTR.  Resending last message " + q);
			String resent = messageSender.onSend(q, null);
			sessionData.sendMessage(resent, q);
		}
		else
		{
			Log2.debug("OTR","Starting OTR.  No action to take.");
		}
	}
	
	/**
	 * Clears the in-progress message record, drops back to plaintext and asks the new state to
	 * send a query. A failure is only logged.
	 */
	public void restartOtr()
	{
		sessionData.sendMessage("","");
		state = new PlaintextState(sessionData, messageSender);
		
		try
		{
			state.sendQuery();
		}
		catch (OtrException ex)
		{
			Log2.debug("OTR", "Failed to restart OTR", ex);
		}
	}
	
	/**
	 * Makes a fresh Diffie-Hellman pair over the shared prime and generator, using the session's
	 * random source.
	 */
	private AsymmetricCipherKeyPair generateDhKeyPair() 
	{
		DHParameters parameters = new DHParameters(MessageBase.DH_PRIME, MessageBase.DH_GENERATOR);
		DHKeyGenerationParameters generationParameters = new DHKeyGenerationParameters(sessionData.getRandom(), parameters);
		DHKeyPairGenerator dhkpg = new DHKeyPairGenerator();
		dhkpg.init(generationParameters);
		
		return dhkpg.generateKeyPair();
	}
}
