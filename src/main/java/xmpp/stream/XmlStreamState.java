/*
 * Rebuilds each top-level element of an incoming XML stream from parser events into its own DOM
 * document and hands it to a subclass. startElement, characters and endElement write into a
 * serializer backed by a byte buffer, while depth counts open elements. When depth returns to 0,
 * the buffer is parsed namespace-aware and passed to handleDocument. Failures become an Error
 * transition, with the reason kept in the error field and read through getError.
 */
package xmpp.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import xmlstream.SerializerFactoryImpl;
import xmlpull.Serializer;
import xmlpull.SerializerFactory;
import xmlpull.XmlPullParserException2;
import xmpp.stream.ErrorState.StreamError;

public abstract class XmlStreamState
{
    /**
     * Null between documents. It is created by the first start tag and dropped once the matching
     * end tag closes the document.
     */
    private Serializer writer;
    private ByteArrayOutputStream byteOut;
    /**
     * Number of currently open elements in the document being collected.
     */
    private int depth = 0;
    /**
     * Starts as Success and keeps the last reason set by this class or a subclass.
     */
    private StreamError error = StreamError.Success;

    public StreamError getError()
    {
        return error;
    }

    protected void setError(StreamError error)
    {
        this.error = error;
    }

    public StateTransition begin(ConnectionState session)
    {
        // do nothing

        return StateTransition.NeedMoreData;
    }

    public StateTransition startElement(ConnectionState session,
            String localName, String namespaceURI, String prefix,
            Map attributes)
    {
        // A null namespace is normalised to empty so the serializer always gets a string.
        if (namespaceURI == null)
        {
            namespaceURI = "";
        }

        StateTransition transition = StateTransition.None;
        try
        {
            if (prefix == null)
            {
                prefix = "";
            }

            // Each document gets a new serializer and a fresh buffer, so each parse sees exactly
            // one element tree. The default namespace and the stream prefix are declared, and
            // namespace repairing is switched on, so elements keep their namespaces outside the
            // enclosing stream.
            if (writer == null)
            {
                depth = 0;
                SerializerFactory factory = new SerializerFactoryImpl();
                factory.setFeature(
                        "edu.usf.cutr.javax.xml.stream.isRepairingNamespaces",
                        true);
                byteOut = new ByteArrayOutputStream();
                writer = factory.newSerializer(byteOut);
                writer.setDefaultNamespace("jabber:client");
                writer.setPrefix("stream", "http://etherx.jabber.org/streams");
            } // if

            depth++;
            writer.writeStartElement(prefix, localName, namespaceURI);
            if (attributes != null)
            {
                // Each key is written as the attribute name, in the map's iteration order.
                for (Map.Entry entry : (Set<Map.Entry>) attributes.entrySet())
                {
                    writer.writeAttribute((String) entry.getKey(),
                            (String) entry.getValue());
                }
            }

            transition = StateTransition.NeedMoreData;
        }
        catch (Exception e)
        {
            // Any serializer failure is a read error and stops collecting.
            error = StreamError.FailedReadServerStanza;
            transition = StateTransition.Error;
        } // try

        return transition;
    }

    public StateTransition endElement(ConnectionState session,
            String localName, String namespaceURI, String prefix)
    {
        StateTransition transition = StateTransition.None;

        // An end tag with no element open cannot belong to a document.
        if (writer == null)
        {
            error = StreamError.FailedReadServerStanza;
            transition = StateTransition.Error;
        }
        else
        {
            try
            {
                writer.writeEndElement();

                depth--;
                // Inner end tags only close their element; the outermost one completes the
                // document. For <a><b/></a>, depth goes 1, 2, 1, 0, and only the last end tag
                // triggers parsing.
                if (depth > 0)
                {
                    return StateTransition.NeedMoreData;
                }
                else
                {
                    writer.writeEndDocument();
                    writer.flush();
                    // Cleared before parsing, so the next start tag begins a new document even if
                    // parsing or handling fails.
                    writer = null;
                }// if
            }
            catch (Exception e)
            {
                error = StreamError.FailedReadServerStanza;
                return StateTransition.Error;
            }// try

            try
            {
                Document streamDocument;

                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                // Namespace awareness is needed because subclasses match elements with
                // namespace-uri() in XPath.
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                streamDocument = builder
                        .parse(new ByteArrayInputStream(byteOut.toByteArray()));
                transition = handleDocument(session, streamDocument);
            }
            catch (Exception e)
            {
                // Covers both a parse failure and any exception thrown by the subclass in
                // handleDocument.
                error = StreamError.FailedProcessServerStanza;
                transition = StateTransition.Error;
            } // try
        }// if

        return transition;
    }

    public StateTransition characters(ConnectionState session, char[] chars,
            int start, int length)
    {
        StateTransition transition;

        // Text outside any element, such as whitespace between stanzas, is dropped.
        if (writer == null)
        {
            transition = StateTransition.NeedMoreData;
        }
        else
        {
            try
            {
                writer.writeCharacters(chars, start, length);

                transition = StateTransition.NeedMoreData;
            }
            catch (Exception e)
            {
                error = StreamError.FailedReadServerStanza;
                transition = StateTransition.Error;
            } // try
        } // if

        return transition;
    }

    /**
     * Receives one complete top-level element. Its return value becomes the result of the closing
     * endElement call.
     */
    protected abstract StateTransition handleDocument(ConnectionState session,
            Document streamDocument) throws ParserConfigurationException,
            IOException, SAXException, XmlPullParserException2,
            XPathExpressionException, NoSuchAlgorithmException;
}
