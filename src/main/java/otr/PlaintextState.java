package otr;

import unnamed.Log2;

/**
 * Represents the unencrypted state of the OTR conversation.
 * 
 * This is the initial state of a conversation.
 */
public class PlaintextState extends SessionState {
	
	/**
	 * Create a PlaintextState for this backing session.
	 */
	public PlaintextState(SessionData host, MessageListener messageWrapper) {
		super(host, messageWrapper);
	}

	/**
	 * Return the state name which is used in debugging messages.
	 */
	@Override
	public String getStateName() {
		return "plaintext";
	}

	/**
	 * Handle an incoming message:
	 * 1.  Plaintext message - deliver the text; if it is tagged with
	 *     flag 4 and encryption is required, send a DH-Commit and
	 *     switch to AwaitingDhKey state.
	 * 2.  Data message - respond with an Error and do not change state.
	 * 3.  Query message - send a DH-Commit and switch to AwaitingDhKeyState.
	 * 4.  DH-Commit - send a DH-Key and switch to AwaitingRevealSig state.
	 * 5.  Error message - if the host allows sending a Query, send one and
	 *     do not change state.
	 * 
	 * All other messages are ignored.
	 * @throws OtrException 
	 */
	@Override
	public SessionState handleMessage(OtrMessage m, Object cookie) throws OtrException {
		SessionState result = this;
		
		if(m instanceof WhitespaceTagParser) {
			result = handleTaggedMessage((WhitespaceTagParser) m, cookie);
		} else if (m instanceof DataMessage) {
			Log2.debug("OTR", "Received Data in plaintext.  Sending Error");
			this.sendError("Data Message received in MSGSTATE_PLAINTEXT");
		} else if (m instanceof QueryMessage) {
			// Other side requested support
			Log2.debug("OTR", "Received Query in plaintext.  Sending DHCommit");
			this.sendDhCommit();
			result = new AwaitingDhKeyState(this.host, this.messageWrapper);
		} else if (m instanceof DhCommitMessage) {
			result = handleDhCommit((DhCommitMessage) m);
		} else if (m instanceof ErrorMessage) {
			if(this.host.isAllowedToSendQuery()) {
				Log2.debug("OTR", "Received Error in plaintext.  Sending Query");
				sendQuery();
			}
		} else {
			Log2.debug("OTR", "Ignoring message in plaintext.");			
		}
		
		return result;
	}
	
	/**
	 * Processes a plaintext message, which may carry a whitespace tag.
	 * The text is delivered to the listener.  If the message is tagged with
	 * flag 4 and encryption is required, send a DH-Commit and switch to
	 * AwaitingDhKey state.
	 * @throws OtrException 
	 */
	private SessionState handleTaggedMessage(WhitespaceTagParser m, Object cookie) throws OtrException {
		SessionState result = this;
		
		// Signal to the listener that we have updated plaintext
		if(this.host.isMessageInProgress()) {
			this.messageWrapper.onMessage(m.getText() + " [Unencrypted]", cookie);
		} else {
			this.messageWrapper.onMessage(m.getText(), cookie);
		}
		
		// Encrypt on request
		if(m.isTagged() && m.hasFlag((byte) 4) && this.host.isRequireEncryption()) {
			Log2.debug("OTR", "Received Plaintext with tag in plaintext.  Sending DHCommit");
			sendDhCommit();
			result = new AwaitingDhKeyState(this.host, this.messageWrapper);
		}
		
		return result;
	}
	
	/**
	 * Send a DHKey and switch to AwaitingRevealSig state.
	 */
	private SessionState handleDhCommit(DhCommitMessage m) throws OtrException {
		// Send a DH-Key
		Log2.debug("OTR", "Received DHCommit in plaintext.  Sending DHKey");
		this.host.setRemoteEncryptedGx(m.getEncryptedGx());
		this.host.setRemoteGxHash(m.getGxHash());
		sendDhKey();
		return new AwaitingRevealSigState(this.host, this.messageWrapper);
		
	}

}
