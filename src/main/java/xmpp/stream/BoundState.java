package xmpp.stream;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import xmlpull.XmlPullParserException2;

/**
 * State after the resource is bound. Any document received in this state is
 * treated as a FailedProcessServerStanza error.
 */
public class BoundState extends XmlStreamState {

	@Override
	public String toString() {
		return "Bound";
	}

	/**
	 * Documents are never accepted after binding. Dropping streamDocument keeps the rejected
	 * document from being held, and the error code is set before reporting Error.
	 */
	@Override
	protected StateTransition handleDocument(ConnectionState data, Document doc)
			throws ParserConfigurationException, IOException, SAXException,
			XmlPullParserException2, XPathExpressionException {
		data.streamDocument = null;
		setError(ErrorState.StreamError.FailedProcessServerStanza);
		return StateTransition.Error;
	}

}
