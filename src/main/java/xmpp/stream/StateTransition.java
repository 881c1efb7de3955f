package xmpp.stream;

/**
 * States that the result of processing a particular state. This is used by
 * each "state" object.
 */
public enum StateTransition {
	/**
	 * Each state handler returns one of these to the session driver.
	 */
	None, Error, DataAvailable, NeedMoreData,

	TransitionStartStream,

	TransitionStreamStarted,

	TransitionStartTLS,

	TransitionBound,

	TransitionResumed,

	CheckClientVersion,

	TransitionStreamCompression
}
