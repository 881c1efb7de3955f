/*
 * Stream state after resumption that takes no documents: each document handed to it clears
 * data.streamDocument, records FailedProcessServerStanza and reports the Error transition, while
 * other events fall through to XmlStreamState.
 */
package xmpp.stream;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import xmlpull.XmlPullParserException2;

public class ResumedState extends XmlStreamState {

	@Override
	public String toString() {
		return "Resumed";
	}

	@Override
	protected StateTransition handleDocument(ConnectionState data, Document doc)
			throws ParserConfigurationException, IOException, SAXException,
			XmlPullParserException2, XPathExpressionException {
		data.streamDocument = null;
		setError(ErrorState.StreamError.FailedProcessServerStanza);
		return StateTransition.Error;
	}
}
