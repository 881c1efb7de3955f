package xmpp.stream;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import xmlpull.XmlPullParserException2;

/**
 * State entered after an error has occurred. Any document received in this
 * state is rejected as well.
 */
public class ErrorState extends XmlStreamState {

	/**
	 * Defines the errors that can occur in streaming session.
	 */
	public enum StreamError {
		/**
		 * This is the first constant, so its ordinal is 0.
		 */
		Success,

		/** The server did not answer our stream tag. */
		ServerDidNotSendStreamTag,

		/** Failed to process a stanza from the server. */
		FailedProcessServerStanza,

		/** Failed to read a stanza from the server. */
		FailedReadServerStanza,

		/** Server does not support TLS. */
		ServerNotSupportTLS,

		/** Server does not support non-SASL authentication. */
		ServerNotSupportNonSASL,

		/** A resource conflict for our account. */
		ResourceConflict,

		/** Server does not have compression algorithm that we can support. */
		ServerNotSupportCompression,

		/** Server does not have SASL mechanism that we can support. */
		UnsupportedSASLMechanism,

		/** SASL authentication failed due to not authorized. */
		FailedNotAuthorized,

		/** Could not connect to the server. */
		FailedCouldNotConnect,

		/** Failed during TLS handshake with the server. */
		FailedTLSHandshake,

		/** Negotiation of the authentication failed. */
		FailedNegotiationAuthentication
	}

	/**
	 * An already failed session rejects further documents too. It clears the pending document and
	 * reports FailedProcessServerStanza again.
	 */
	@Override
	protected StateTransition handleDocument(ConnectionState data, Document doc)
			throws ParserConfigurationException, IOException, SAXException,
			XmlPullParserException2, XPathExpressionException {
		data.streamDocument = null;
		setError(StreamError.FailedProcessServerStanza);
		return StateTransition.Error;
	}

	@Override
	public String toString() {
		return "Error";
	}
}
