/*
 * First state of the stream exchange: it writes the client's opening stream tag into the outgoing
 * buffer, then accepts only the server's stream:stream start tag. Every other event in this state,
 * whether an end tag, text or a whole document, sets an error and returns Error.
 */
package xmpp.stream;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import app.markup.HtmlEntities;
import xmlpull.XmlPullParserException2;

/**
 * This state sends the starting stream tag and expects the server's stream
 * tag in response. Anything else is an error.
 */
public class StartingStreamState extends XmlStreamState {

	@Override
	public StateTransition begin(ConnectionState data) {
		// compose the startup stream tag
		data.outgoingBuffer.setLength(0);
		// The buffer is emptied first so it holds only this tag; the domain is escaped with
		// HtmlEntities before going into the single-quoted to attribute.
		data.outgoingBuffer
				.append(String
						.format(
								"<stream:stream to='%s' xml:lang='en' version='1.0' xmlns:stream='http://etherx.jabber.org/streams' xmlns='jabber:client'>",
								HtmlEntities.INSTANCE.escape(data.domain)));
		return StateTransition.DataAvailable;
	}

	@Override
	public StateTransition startElement(ConnectionState data, String localName,
			String URI, String prefix, Map attributes) {
		// Name, prefix and the streams namespace must all match, so a stream tag with another
		// prefix or namespace is rejected.
		if ("stream".equals(localName) && "stream".equals(prefix)
				&& "http://etherx.jabber.org/streams".equals(URI)) {
			// The server's id attribute goes into mechanismName and is null when the tag carries
			// no id.
			data.mechanismName = (String) attributes.get("id");
			return StateTransition.TransitionStreamStarted;
		} else {
			setError(ErrorState.StreamError.FailedReadServerStanza);
			return StateTransition.Error;
		}
	}

	@Override
	public StateTransition endElement(ConnectionState data, String localName,
			String URI, String prefix) {
		setError(ErrorState.StreamError.FailedReadServerStanza);
		return StateTransition.Error;
	}

	@Override
	public StateTransition characters(ConnectionState data, char[] ch, int start,
			int length) {
		setError(ErrorState.StreamError.FailedReadServerStanza);
		return StateTransition.Error;
	}

	@Override
	protected StateTransition handleDocument(ConnectionState data, Document doc)
			throws ParserConfigurationException, IOException, SAXException,
			XmlPullParserException2, XPathExpressionException {
		data.streamDocument = null;
		setError(ErrorState.StreamError.FailedProcessServerStanza);
		return StateTransition.Error;
	}

	@Override
	public String toString() {
		return "StartingStream";
	}

}
