package xmpp.stream;

import java.io.IOException;

import util.Base642;

/**
 * The base class for all SASL mechanisms. This handles the auth and response flow.
 * 1) Override the mechanism name
 * 2) Implement an initial response
 * 3) Implement any challenge responses
 *
 * A challenge response sets the state to 3 once the exchange is complete, which
 * transitions to the stream.
 */
public abstract class SaslMechanism {
	
	/**
	 * Sasl mechanism state.
	 *   0 - Initial.
	 *   1 - Auth request sent.
	 *   2 - Response sent.
	 *   3 - Exchange complete, transition to the stream.
	 */
	protected int state = 0;
	
	/**
	 * Build a textual auth request.
	 * 
	 * @param sessionData Needed for some auth mechanisms.
	 * @return A StateTransition object.
	 * @throws IOException If the initial response can't be built.
	 */
	public StateTransition start(ConnectionState sessionData) throws IOException {
		
		byte[] initialResponse = buildInitialResponse(sessionData);
		
		String encodedInitialResponse = "";
		if(initialResponse != null) {
			encodedInitialResponse = Base642.encode(initialResponse,8);
		}
		
		sessionData.outgoingBuffer.setLength(0);
		sessionData.outgoingBuffer.append
		(
			"<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl'"+
				" mechanism='"+getMechanismName()+"'>"+
				(encodedInitialResponse)+
			"</auth>"
		);
		
		// Auth initiated
		state = 1;
		
		return StateTransition.DataAvailable;
	}
	
	/**
	 * Handle and dispatch challenge replies.
	 * 
	 * @param challenge The challenge string.
	 * @param sessionData Needed for some auth mechanims.
	 * @return A StateTransition object.
	 */
	public StateTransition next(String challenge, ConnectionState sessionData) {
		
		challenge = new String(Base642.decode(challenge));
		String response;
		try  {
			// Get response
			response = evaluateChallenge(challenge,sessionData);
		}
		// We have an error from a virtual method
		catch(IOException e) {
			return StateTransition.Error;
		}
		
		// Authorization transitioning to a stream?
		if(state == 3) {
			return StateTransition.TransitionStartStream;
		}
		// No response to send, but the exchange is not complete
		else if(response == null) {
			return StateTransition.Error;
		}
		// Dispatch a response
		else {
			sessionData.outgoingBuffer.setLength(0);
			sessionData.outgoingBuffer.append
			(
				"<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"+
					Base642.encode(response.getBytes(),8)+
				"</response>"
			);
			
			// More to come?
			state = 2;
			
			return StateTransition.DataAvailable;
		}
	}
	
	/**
	 * Return the name of this mechanism.
	 * 
	 * @return The name of this Mechanism i.e. "SCRAM-SHA-1".
	 */
	protected abstract String getMechanismName();
	
	/**
	 * Called when the server has issued a challenge to us.
	 * 
	 * @param challenge The challenge string.
	 * @param sessionData Useful session data.
	 * @return Your response or null if there are no more challenges to deal with.
	 * 
	 * @throws IOException Causes an Error result.
	 */
	protected abstract String evaluateChallenge
	(
		String challenge,
		ConnectionState sessionData
	) throws IOException;
	
	/**
	 * Get the initial response for a challenge. You don't have to specify one if you don't
	 * want to.
	 * 
	 * @param sessionData Needed for some auth mechs.
	 * @return Your initial response, or null.
	 * 
	 * @throws IOException If the initial response can't be built.
	 */
	protected abstract byte[] buildInitialResponse(ConnectionState sessionData) throws IOException;
}
