/*
 * Drives the client side of XMPP negotiation once a stream is open. Each complete top-level
 * element from the server reaches handleDocument as a DOM document, which offers it in a fixed
 * order to these steps: the client-version check, the one-time feature check, StartTLS, iq-auth or
 * SASL authentication, compression, and resource binding with session and stream-management setup.
 * Each step either recognises its own stream:features child or server reply and writes the next
 * request into session.outgoingBuffer, or returns None so a later step may look. Progress between
 * documents is kept in ConnectionState fields, such as the iq ids in language, version, authzId
 * and fullJid, and in this object's mechanisms list and saslMechanism.
 */
package xmpp.stream;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.markup.HtmlEntities;
import unnamed.Log2;
import util.StringUtils;
import xmlpull.XmlPullParserException2;
import xmpp.stream.ErrorState.StreamError;

/**
 * Its two fields carry SASL progress from one document to the next, so the same instance has to
 * handle both the features document and the server replies that follow it.
 */
public class StreamStarted extends XmlStreamState
{
    /**
     * Mechanism picked by startAuthentication; negotiateSasl hands each later server challenge to
     * this same object.
     */
    private SaslMechanism saslMechanism;
    /**
     * Supported mechanisms the server offered that have not been tried yet. startAuthentication
     * removes each one it picks, so a SASL failure can fall back to the next candidate.
     */
    private List mechanisms = new ArrayList();

    /**
     * Result is the transition of the first step that claims the document. StartTLS and
     * compression results return at once, so the bind step cannot clear the request they just put
     * in outgoingBuffer. A document that no step claims ends as a FailedProcessServerStanza error.
     */
    @Override
    protected StateTransition handleDocument(ConnectionState session,
            Document streamDocument) throws ParserConfigurationException,
            IOException, SAXException, XmlPullParserException2,
            XPathExpressionException, NoSuchAlgorithmException
    {
        // Cleared on every document so that session.streamDocument holds a document only when the
        // client-version check has just claimed it.
        session.streamDocument = null;

        StateTransition transition;
        NamespaceContext nsContext = new DocumentNamespaceContext(
                streamDocument);

        // A document carrying version limits is handed back through session.streamDocument and
        // skips all the negotiation steps below.
        transition = checkClientVersion(session, nsContext, streamDocument);
        if (transition != StateTransition.None)
        {
            session.streamDocument = streamDocument;
        }
        else
        {
            // Does real work only until session.authenticated is set. An error here stops the
            // chain before anything is sent.
            transition = checkFeatures(session, nsContext, streamDocument);

            if (transition == StateTransition.None)
            {
                // StartTLS is attempted only when the session demands it. A None result means this
                // document is neither the features list nor a proceed reply.
                if (session.requireTls)
                {
                    transition = negotiateTls(session, nsContext,
                            streamDocument);
                    if (transition != StateTransition.None)
                    {
                        return transition;
                    }
                }

                // session.tlsEnabled selects the iq-auth path; otherwise SASL runs.
                if (session.tlsEnabled)
                {
                    transition = negotiateNonSasl(session, nsContext,
                            streamDocument);
                }
                else
                {
                    transition = negotiateSasl(session, nsContext,
                            streamDocument);
                }

                // Only a document that neither auth step claimed goes on. This keeps an auth
                // request already queued in outgoingBuffer from being replaced by a compression or
                // bind request.
                if (transition == StateTransition.None)
                {
                    // Compression is only negotiated when the session enables it.
                    if (session.compressionEnabled)
                    {
                        transition = negotiateCompression(session, nsContext,
                                streamDocument);
                        if (transition != StateTransition.None)
                        {
                            return transition;
                        }
                    }

                    transition = negotiateBind(session, nsContext,
                            streamDocument);

                    // Every step returned None, so the document was not one this state expects at
                    // any point of the negotiation.
                    if (transition == StateTransition.None)
                    {
                        setError(StreamError.FailedProcessServerStanza);
                        transition = StateTransition.Error;
                    }
                }
            }
        }

        return transition;
    }

    /**
     * Runs only while both version fields are still -1, so at most one version element is ever
     * read. The min and max attributes of the android platform element go into clientVersionMajor
     * and clientVersionMinor. For example, min='3' max='7' gives 3 and 7 and returns
     * CheckClientVersion.
     */
    private StateTransition checkClientVersion(ConnectionState session,
            NamespaceContext nsContext, Document streamDocument)
            throws XPathExpressionException
    {
        StateTransition transition = StateTransition.None;

        if (session.clientVersionMajor == -1
                && session.clientVersionMinor == -1)
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            xpath.setNamespaceContext(nsContext);

            // Throughout this class, a bound stream prefix is the sign that the document can hold
            // stream:features. Otherwise it is treated as a plain reply.
            String ns = nsContext.getNamespaceURI("stream");

            if (ns != null)
            {
                String expression = "/stream:features"
                        + "/*[local-name() = 'client-version' and "
                        + "namespace-uri() = 'http://stealth.im/client-version']"
                        + "/*[local-name() = 'platform' and @type = 'android']";

                Node lookupResult = (Node) xpath.evaluate(expression,
                        streamDocument, XPathConstants.NODE);

                if (lookupResult != null)
                {
                    try
                    {
                        session.clientVersionMajor = Integer
                                .parseInt(((Element) lookupResult)
                                        .getAttribute("min"));
                        session.clientVersionMinor = Integer
                                .parseInt(((Element) lookupResult)
                                        .getAttribute("max"));
                    }
                    catch (NumberFormatException ex)
                    {
                        // A missing attribute yields an empty string from getAttribute, and that,
                        // like any non-numeric value, makes parseInt throw. Both fields become 0,
                        // which also keeps the check from running again because they are no longer
                        // -1. The document then goes on through the normal steps.
                        session.clientVersionMinor = session.clientVersionMajor = 0;
                        return StateTransition.None;
                    }
                    transition = StateTransition.CheckClientVersion;
                } // if
            } // if
        } // if

        return transition;
    }

    /**
     * Checks the first features document against the session settings and records
     * stream-management support. session.authenticated is set at the end, so later documents skip
     * the whole check.
     */
    private StateTransition checkFeatures(ConnectionState session,
            NamespaceContext nsContext, Document streamDocument)
            throws XPathExpressionException
    {
        StateTransition transition = StateTransition.None;

        if (session.authenticated)
        {
            // Features already checked
        }
        else
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            xpath.setNamespaceContext(nsContext);

            String ns = nsContext.getNamespaceURI("stream");
            if (ns != null)
            {
                String expression;

                // StartTLS

                Node lookupResult;
                expression = "/stream:features"
                        + "/*[local-name() = 'starttls' and "
                        + "namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-tls']";

                lookupResult = (Node) xpath.evaluate(expression,
                        streamDocument, XPathConstants.NODE);

                // TLS is required but not offered, so negotiation stops. authenticated stays false
                // on this path because it returns before the flag is set.
                if (lookupResult == null && session.requireTls)
                {
                    setError(StreamError.ServerNotSupportTLS);
                    return StateTransition.Error;
                }

                // Non-SASL

                expression = "/stream:features"
                        + "/*[local-name() = 'auth' and namespace-uri() = "
                        + "'http://jabber.org/features/iq-auth']";

                lookupResult = (Node) xpath.evaluate(expression,
                        streamDocument, XPathConstants.NODE);

                // handleDocument sends tlsEnabled sessions down the iq-auth path, so that feature
                // must be offered whenever the flag is set.
                if (lookupResult == null && session.tlsEnabled)
                {
                    setError(StreamError.ServerNotSupportNonSASL);
                    return StateTransition.Error;
                }

                // Stream Management

                expression = "/stream:features"
                        + "/*[local-name() = 'sm' and namespace-uri() = 'urn:xmpp:sm:3']";

                NodeList nl = (NodeList) xpath.evaluate(expression,
                        streamDocument, XPathConstants.NODESET);
                // Exactly one sm element turns support on; none or several leave it off.
                // negotiateBind later uses this to decide whether to send a resume or an enable
                // request.
                session.streamManagementEnabled = (nl.getLength() == 1);
            }

            // Set even when the stream prefix is unknown, so the check runs at most once unless
            // one of the error returns above is taken.
            session.authenticated = true;
        }

        return transition;
    }

    /**
     * Works in two phases. On the features document it queues the starttls request; on a later
     * document a root proceed element yields TransitionStartTLS. With compressionEnabled set the
     * whole step is skipped, and None lets the rest of handleDocument continue.
     */
    private StateTransition negotiateTls(ConnectionState session,
            NamespaceContext nsContext, Document streamDocument)
            throws XPathExpressionException
    {
        StateTransition transition;
        if (session.compressionEnabled)
        {
            transition = StateTransition.None;
        }
        else
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            xpath.setNamespaceContext(nsContext);

            String ns = nsContext.getNamespaceURI("stream");
            if (ns != null)
            {
                String expression = "/stream:features"
                        + "/*[local-name() = 'starttls' and "
                        + "namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-tls']";

                Node lookupResult = (Node) xpath.evaluate(expression,
                        streamDocument, XPathConstants.NODE);

                if (lookupResult != null)
                {
                    // Every request in this class clears outgoingBuffer before writing, so the
                    // buffer carries only the latest request.
                    session.outgoingBuffer.setLength(0);
                    session.outgoingBuffer
                            .append("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");

                    return StateTransition.DataAvailable;
                } // if
            } // if

            // The server's answer arrives as its own top-level element, so it is looked for at the
            // document root rather than inside features.
            Node lookupResult = (Node) xpath.evaluate(
                    "/*[local-name() = 'proceed'"
                            + " and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-tls'"
                            + "]", streamDocument, XPathConstants.NODE);

            // success
            if (lookupResult != null)
            {
                return StateTransition.TransitionStartTLS;
            }
            else
            {
                // Neither the starttls feature nor a proceed element was found, so later steps get
                // the document.
                transition = StateTransition.None;
            }// if
        }// if

        return transition;
    }

    /**
     * Picks the first remaining mechanism in the fixed order SCRAM-SHA-1, DIGEST-MD5, PLAIN and
     * removes it from the list. For example, if the server offered PLAIN and SCRAM-SHA-1, the
     * first call uses SCRAM-SHA-1 and a later failure retries with PLAIN.
     */
    private StateTransition startAuthentication(ConnectionState session)
    {
        StateTransition transition;

        if (mechanisms.contains("SCRAM-SHA-1"))
        {
            saslMechanism = new ScramSha1Mechanism();
            mechanisms.remove("SCRAM-SHA-1");
        }
        else if (mechanisms.contains("DIGEST-MD5"))
        {
            saslMechanism = new DigestMd5Mechanism();
            mechanisms.remove("DIGEST-MD5");
        }
        else if (mechanisms.contains("PLAIN"))
        {
            saslMechanism = new PlainMechanism();
            mechanisms.remove("PLAIN");
        }

        try
        {
            // An IOException from start is reported as FailedNegotiationAuthentication. Any other
            // outcome is reported as DataAvailable.
            saslMechanism.start(session);
            transition = StateTransition.DataAvailable;
        }
        catch (IOException ex)
        {
            setError(StreamError.FailedNegotiationAuthentication);
            transition = StateTransition.Error;
        }

        return transition;
    }

    /**
     * On the features document it gathers the supported mechanism names and starts authentication.
     * On later documents it looks at a root challenge, success or failure element. Returns None
     * when none of these is present, which lets handleDocument try compression and binding.
     */
    private StateTransition negotiateSasl(ConnectionState session,
            NamespaceContext nsContext, Document streamDocument)
            throws XPathExpressionException, IOException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(nsContext);
        StateTransition transition;

        String ns = nsContext.getNamespaceURI("stream");
        if (ns != null)
        {
            String expression = "/stream:features"
                    + "/*[local-name() = 'mechanisms' "
                    + "and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-sasl']"
                    + "/*[local-name() = 'mechanism']/text()";

            NodeList lookupResult = (NodeList) xpath.evaluate(expression,
                    streamDocument, XPathConstants.NODESET);

            // A features document without mechanism elements falls through to the root checks.
            // Those find nothing, so None is returned.
            if (lookupResult.getLength() > 0)
            {
                for (int i = 0; i < lookupResult.getLength(); i++)
                {
                    Node n = lookupResult.item(i);
                    // Names are compared exactly, so different case or surrounding whitespace in
                    // the text node keeps a mechanism out of the list.
                    if (n.getNodeValue().equals("SCRAM-SHA-1")
                            || n.getNodeValue().equals("DIGEST-MD5")
                            || n.getNodeValue().equals("PLAIN"))
                    {
                        mechanisms.add(n.getNodeValue());
                    }
                }

                if (mechanisms.size() > 0)
                {
                    return startAuthentication(session);
                }
                else
                {
                    // The server offered mechanisms, but none of the three handled here.
                    setError(StreamError.UnsupportedSASLMechanism);

                    return StateTransition.Error;
                }
            } // if
        } // if

        String expression;

        expression = "/*[local-name() = 'challenge' "
                + "and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-sasl']";

        Node lookupResult = (Node) xpath.evaluate(expression, streamDocument,
                XPathConstants.NODE);

        if (lookupResult != null)
        {
            // The challenge text is passed on as it is, still base64, without decoding here.
            String base64String = lookupResult.getTextContent();
            transition = saslMechanism.next(base64String, session);

            // An Error from the mechanism is recorded as a stream error. Any other result from
            // next is returned unchanged.
            if (transition == StateTransition.Error)
            {
                setError(StreamError.FailedNegotiationAuthentication);

                transition = StateTransition.Error;
            }
        }
        else
        {
            expression = "/*[local-name() = 'success' "
                    + "and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-sasl']";

            // <success xmlns="urn:ietf:params:xml:ns:xmpp-sasl" />
            lookupResult = (Node) xpath.evaluate(expression, streamDocument,
                    XPathConstants.NODE);

            // success
            if (lookupResult != null)
            {
                // Authentication succeeded; TransitionStartStream is returned so a new stream can
                // begin.
                transition = StateTransition.TransitionStartStream;
            }
            else
            {
                expression = "/*[local-name() = 'failure' "
                        + "and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-sasl']";

                // <failure
                // xmlns="urn:ietf:params:xml:ns:xmpp-sasl"><not-authorized/></failure>
                lookupResult = (Node) xpath.evaluate(expression, streamDocument,
                        XPathConstants.NODE);

                // failure
                if (lookupResult != null)
                {
                    // Each failure uses up one mechanism. While candidates remain, authentication
                    // restarts with the next one; otherwise the failure is final.
                    if (mechanisms.size() > 0)
                    {
                        return startAuthentication(session);
                    }
                    else
                    {
                        setError(StreamError.FailedNotAuthorized);
                        transition = StateTransition.Error;
                    }
                }
                else
                {
                    // No SASL reply in this document, so later steps get a chance.
                    transition = StateTransition.None;
                }
            }// if
        }// if

        return transition;
    }

    /**
     * Runs the iq-auth exchange over three documents. The features document triggers a get query
     * whose id is kept in session.language. The result lists the wanted fields and triggers a set
     * whose id is kept in session.version. The answer to that set is then either a mapped error or
     * a result. A result ends with a compression request or a session request.
     */
    private StateTransition negotiateNonSasl(ConnectionState session,
            NamespaceContext nsContext, Document streamDocument)
            throws XPathExpressionException, NoSuchAlgorithmException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(nsContext);
        StateTransition transition;

        String ns = nsContext.getNamespaceURI("stream");
        if (ns != null)
        {
            String expression = "/stream:features"
                    + "/*[local-name() = 'auth' and namespace-uri() = "
                    + "'http://jabber.org/features/iq-auth']";

            Node lookupResult = (Node) xpath.evaluate(expression,
                    streamDocument, XPathConstants.NODE);

            if (lookupResult != null)
            {
                session.outgoingBuffer.setLength(0);
                // A fresh id is kept so the field list reply can be matched by id in the XPath
                // below.
                session.language = session.idGenerator.nextId();
                session.outgoingBuffer.append(String.format(
                        "<iq type='get' to='%s' id='%s'>", session.domain,
                        session.language));
                session.outgoingBuffer
                        .append("<query xmlns='jabber:iq:auth'/></iq>");

                Log2.debug("XMPP", "Send Non-SASL Authentication");

                return StateTransition.DataAvailable;
            } // if

            // A stream-level conflict seen during this step is reported as a resource conflict.
            expression = "/stream:error"
                    + "/*[local-name() = 'conflict' and namespace-uri() = "
                    + "'urn:ietf:params:xml:ns:xmpp-streams']";

            lookupResult = (Node) xpath.evaluate(expression, streamDocument,
                    XPathConstants.NODE);

            if (lookupResult != null)
            {
                setError(StreamError.ResourceConflict);

                return StateTransition.Error;
            }
        } // if

        // The stored id is spliced into the XPath text, so only a reply whose id attribute equals
        // it exactly is accepted.
        List fields = new ArrayList();
        NodeList list = (NodeList) xpath.evaluate(
                "/*[local-name() = 'iq'" + " and @id='" + session.language
                        + "'" + " and @type='result']"
                        + "/*[local-name() = 'query' and"
                        + " namespace-uri() = 'jabber:iq:auth']",
                streamDocument, XPathConstants.NODESET);

        // query
        if (list.getLength() == 1)
        {
            // Child node names become the field list. Text nodes add names such as #text, which
            // match none of the checks below.
            NodeList fs = list.item(0).getChildNodes();
            for (int i = 0; i < fs.getLength(); i++)
            {
                fields.add(fs.item(i).getNodeName());
            }

            session.version = session.idGenerator.nextId();

            session.outgoingBuffer.setLength(0);
            session.outgoingBuffer.append(String.format(
                    "<iq type='set' id='%s'>", session.version));
            session.outgoingBuffer.append("<query xmlns='jabber:iq:auth'>");

            // Only the node part of session.username, as returned by Jid.extractNode, is sent.
            if (fields.contains("username"))
            {
                session.outgoingBuffer.append("<username>");
                session.outgoingBuffer.append(Jid
                        .extractNode(session.username));
                session.outgoingBuffer.append("</username>");
            } // if

            if (fields.contains("digest"))
            {
                // The digest is the SHA-1 of session.mechanismName followed by the escaped
                // password, written as lowercase hex by toHex; getBytes uses the platform default
                // charset. A digest field takes precedence, and the password is sent as is only
                // when no digest is asked for.
                String ha1 = session.mechanismName.concat(
                        HtmlEntities.INSTANCE.escape(session.password));
                String ha1hash = toHex(MessageDigest.getInstance(
                        "SHA-1").digest(ha1.getBytes()));

                session.outgoingBuffer.append("<digest>");
                session.outgoingBuffer.append(ha1hash);
                session.outgoingBuffer.append("</digest>");
            }
            else if (fields.contains("password"))
            {
                session.outgoingBuffer.append("<password>");
                session.outgoingBuffer.append(HtmlEntities.INSTANCE
                        .escape(session.password));
                session.outgoingBuffer.append("</password>");
            }

            // When no resource is configured, an empty resource element is still sent, because the
            // server listed the field.
            if (fields.contains("resource"))
            {
                session.outgoingBuffer.append("<resource>");
                if (session.resource != null && session.resource.length() > 0)
                {
                    session.outgoingBuffer.append(HtmlEntities.INSTANCE
                            .escape(session.resource));
                }
                session.outgoingBuffer.append("</resource>");
            }

            session.outgoingBuffer.append("</query></iq>");

            transition = StateTransition.DataAvailable;
        }
        else
        {
            String expression;
            Node result;
            // Each of the three error checks matches the answer to the set by the id in
            // session.version. Codes 401 and 406 map to FailedNotAuthorized, and 409 maps to
            // ResourceConflict.
            expression = "/*[local-name() = 'iq'"
                    + " and @type='error'"
                    + " and @id='"
                    + session.version
                    + "']"
                    + "/*[local-name() = 'error' and @code='401' and @type='auth']"
                    + "/*[local-name() = 'not-authorized' and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-stanzas' ]";

            result = (Node) xpath.evaluate(expression, streamDocument,
                    XPathConstants.NODE);
            if (result != null)
            {
                setError(StreamError.FailedNotAuthorized);
                return StateTransition.Error;
            }

            expression = "/*[local-name() = 'iq'"
                    + " and @type='error'"
                    + " and @id='"
                    + session.version
                    + "']"
                    + "/*[local-name() = 'error' and @code='409' and @type='cancel']"
                    + "/*[local-name() = 'conflict' and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-stanzas' ]";

            result = (Node) xpath.evaluate(expression, streamDocument,
                    XPathConstants.NODE);
            if (result != null)
            {
                setError(StreamError.ResourceConflict);
                return StateTransition.Error;
            }

            expression = "/*[local-name() = 'iq'"
                    + " and @type='error'"
                    + " and @id='"
                    + session.version
                    + "']"
                    + "/*[local-name() = 'error' and @code='406' and @type='modify']"
                    + "/*[local-name() = 'not-acceptable' and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-stanzas']";

            result = (Node) xpath.evaluate(expression, streamDocument,
                    XPathConstants.NODE);
            if (result != null)
            {
                setError(StreamError.FailedNotAuthorized);
                return StateTransition.Error;
            }

            expression = "/*[local-name() = 'iq' and @type='result'" + " and @id='"
                            + session.version + "']";

            result = (Node) xpath.evaluate(expression, streamDocument,
                    XPathConstants.NODE);

            // success
            if (result != null)
            {
                Log2.debug("XMPP", "Bound resource "
                        + session.resource);

                // Builds the full address from the account and resource, so user@host and res
                // become user@host/res.
                session.resource = session.username + "/" + session.resource;

                // With compression enabled, the compress request goes out now. The session request
                // is left to negotiateBind, which sends it for tlsEnabled sessions.
                if (session.compressionEnabled)
                {
                    session.outgoingBuffer.setLength(0);
                    session.outgoingBuffer
                            .append("<compress xmlns='http://jabber.org/protocol/compress'>");
                    session.outgoingBuffer.append("<method>zlib</method>");
                    session.outgoingBuffer.append("</compress>");

                    transition = StateTransition.DataAvailable;
                }
                else
                {
                    requestSession(session);
                    transition = StateTransition.DataAvailable;
                }// if
            }
            else
            {
                // Not a reply to either iq, so the document passes on to the next step.
                transition = StateTransition.None;
            }
        }

        return transition;
    }

    /**
     * Asks for zlib when the features list it, and turns a root compressed element into
     * TransitionStreamCompression. A list without zlib is only logged; None then lets binding
     * proceed on the same document.
     */
    private StateTransition negotiateCompression(ConnectionState session,
            NamespaceContext nsContext, Document streamDocument)
            throws XPathExpressionException
    {
        StateTransition transition = StateTransition.None;

        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(nsContext);

        String ns = nsContext.getNamespaceURI("stream");
        if (ns != null)
        {
            String expression = "/stream:features"
                    + "/*[local-name() = 'compression' and namespace-uri() = "
                    + "'http://jabber.org/features/compress']"
                    + "/*[local-name() = 'method']/text()";

            NodeList lookupResult = (NodeList) xpath.evaluate(expression,
                    streamDocument, XPathConstants.NODESET);

            if (lookupResult != null)
            {
                List methods = new ArrayList();

                for (int i = 0; i < lookupResult.getLength(); i++)
                {
                    Node n = lookupResult.item(i);
                    // The text of each method element is collected, so the check below is an exact
                    // match on the name.
                    methods.add(n.getNodeValue());
                }

                if (methods.contains("zlib"))
                {
                    session.outgoingBuffer.setLength(0);
                    session.outgoingBuffer
                            .append("<compress xmlns='http://jabber.org/protocol/compress'>");
                    session.outgoingBuffer.append("<method>zlib</method>");
                    session.outgoingBuffer.append("</compress>");

                    return StateTransition.DataAvailable;
                } // if
                else
                {
                    Log2.debug("Compression not supported");
                } // if
            } // if
        } // if

        // This also runs on a features document, but finds nothing there because compressed has to
        // be the root element.
        String expression = "/*[local-name()= 'compressed' and "
                + "namespace-uri()='http://jabber.org/protocol/compress']";

        Node lookupResult = (Node) xpath.evaluate(expression, streamDocument,
                XPathConstants.NODE);

        if (lookupResult != null)
        {
            Log2.debug("XMPP", "Compression started");

            transition = StateTransition.TransitionStreamCompression;
        } // if

        return transition;
    }

    /**
     * Handles the last phase on both kinds of document. On a features document it requests a
     * resume of a stored stream, or a session directly on the iq-auth path, or sends a bind iq
     * whose id is kept in session.authzId. On replies it checks, in order, the bind result, the
     * session result (id in session.fullJid), and the stream-management resumed, enabled and
     * failed elements.
     */
    private StateTransition negotiateBind(ConnectionState session,
            NamespaceContext nsContext, Document streamDocument)
            throws XPathExpressionException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(nsContext);
        StateTransition transition;

        String ns = nsContext.getNamespaceURI("stream");

        if (ns != null)
        {
            // Stream Management Resume

            if (session.streamManagementEnabled
                    && !StringUtils.isEmpty(session.streamId))
            {
                Log2.debug("XMPP", "Request resume with h: "
                        + session.lastHandledCount + " previd: "
                        + session.streamId);

                session.outgoingBuffer.setLength(0);
                session.outgoingBuffer.append(String.format(
                        "<resume xmlns='urn:xmpp:sm:3' h='%d' previd='%s'/>",
                        session.lastHandledCount, session.streamId));

                return StateTransition.DataAvailable;
            }

            // On the iq-auth path the resource was already sent in the auth set, so no bind iq is
            // needed.
            if (session.tlsEnabled)
            {
                requestSession(session);
                return StateTransition.DataAvailable;
            }

            // Resource Bind

            String expression = "/stream:features"
                    + "/*[local-name() = 'bind'"
                    + " and namespace-uri() = 'urn:ietf:params:xml:ns:xmpp-bind']";

            NodeList lookupResult = (NodeList) xpath.evaluate(expression,
                    streamDocument, XPathConstants.NODESET);

            // Only a single bind feature starts binding. Otherwise the features document falls
            // through to the reply checks below and ends as None.
            if (lookupResult.getLength() == 1)
            {
                session.authzId = session.idGenerator.nextId();
                session.outgoingBuffer.setLength(0);
                session.outgoingBuffer.append(String.format(
                        "<iq type='set' id='%s'>", session.authzId));
                session.outgoingBuffer
                        .append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>");
                String resource = session.resource;
                // Without a configured resource the bind element is sent empty.
                if (resource != null && resource.length() > 0)
                {
                    session.outgoingBuffer.append("<resource>");
                    session.outgoingBuffer.append(HtmlEntities.INSTANCE
                            .escape(resource));
                    session.outgoingBuffer.append("</resource>");
                } // if
                session.outgoingBuffer.append("</bind></iq>");

                return StateTransition.DataAvailable;
            } // if
        } // if

        String expression;

        expression = "/*[local-name() = 'iq' and @type='result'"
                + " and @id='" + session.authzId + "']"
                + "/*[local-name() = 'bind' and namespace-uri() = "
                + "'urn:ietf:params:xml:ns:xmpp-bind']/*[local-name() = 'jid']/text()";

        // Resource Bound
        NodeList bindResult = (NodeList) xpath.evaluate(expression,
                streamDocument, XPathConstants.NODESET);

        // The server-assigned full address replaces session.resource. Only the part from the slash
        // onward is logged.
        if (bindResult.getLength() == 1)
        {
            session.resource = bindResult.item(0).getNodeValue();
            Log2.debug("XMPP", "Bound resource "
                    + session.resource.substring(session.resource.indexOf("/")));

            requestSession(session);

            transition = StateTransition.DataAvailable;
        }
        else
        {
            // Session Started
            expression = "/*[local-name() = 'iq' and @type='result'"
                    + " and @id='" + session.fullJid + "']";

            bindResult = (NodeList) xpath.evaluate(expression, streamDocument,
                    XPathConstants.NODESET);

            // A result with the id stored by requestSession means the session is established.
            if (bindResult.getLength() == 1)
            {
                Log2.debug("XMPP", "Session started");

                // When offered, stream management is enabled with resume before the stream counts
                // as bound. The enabled or failed reply finishes the step.
                if (session.streamManagementEnabled)
                {
                    Log2.debug("XMPP", "Request enable stream management");

                    session.outgoingBuffer.setLength(0);
                    session.outgoingBuffer
                            .append("<enable xmlns='urn:xmpp:sm:3' resume='true'/>");

                    transition = StateTransition.DataAvailable;
                }
                else
                {
                    transition = StateTransition.TransitionBound;
                } // if
            }
            else
            {
                expression = "/*[local-name() = 'resumed' and"
                        + " namespace-uri() = 'urn:xmpp:sm:3']";

                NodeList nl = (NodeList) xpath.evaluate(expression,
                        streamDocument, XPathConstants.NODESET);

                if (nl.getLength() == 1)
                {
                    // A resume performs no bind, so the resource is rebuilt as username/resource,
                    // as on the iq-auth path.
                    session.resource = session.username + "/"
                            + session.resource;

                    Element elm = (Element) nl.item(0);
                    session.streamManagementEnabled = true;
                    session.streamId = StringUtils.nullToEmpty(elm
                            .getAttribute("previd"));
                    try
                    {
                        // A missing or non-numeric h attribute makes parseInt throw, and this is
                        // reported as a processing error instead of resuming.
                        session.lastHandledCount = Integer.parseInt(elm
                                .getAttribute("h"));
                    }
                    catch (Exception e)
                    {
                        setError(StreamError.FailedProcessServerStanza);
                        return StateTransition.Error;
                    }
                    Log2.debug("XMPP", "Stream resumed with h: "
                            + session.lastHandledCount + " previd: "
                            + session.streamId);

                    transition = StateTransition.TransitionResumed;
                }
                else
                {
                    expression = "/*[local-name() = 'enabled' and"
                            + " namespace-uri() = 'urn:xmpp:sm:3']";
                    nl = (NodeList) xpath.evaluate(expression, streamDocument,
                            XPathConstants.NODESET);
                    if (nl.getLength() == 1)
                    {
                        Element elm = (Element) nl.item(0);
                        String resume = elm.getAttribute("resume");

                        session.streamManagementEnabled = true;

                        // Resumption counts as granted only for the values 1 and true. Then the id
                        // and location are kept for a later resume; otherwise both are cleared so
                        // no resume is attempted.
                        if ("1".equals(resume) || "true".equals(resume))
                        {
                            session.streamId = StringUtils.nullToEmpty(elm
                                    .getAttribute("id"));
                            session.boundJid = StringUtils.nullToEmpty(elm
                                    .getAttribute("location"));
                            Log2.debug("XMPP",
                                    "Stream management enabled with previd: "
                                            + session.streamId);
                        }
                        else
                        {
                            session.streamId = "";
                            session.boundJid = "";
                            Log2.debug("XMPP",
                                    "Stream management enabled without resume");
                        }

                        transition = StateTransition.TransitionBound;
                    }
                    else
                    {
                        expression = "/*[local-name() = 'failed' and"
                                + " namespace-uri() = 'urn:xmpp:sm:3']";
                        nl = (NodeList) xpath.evaluate(expression,
                                streamDocument, XPathConstants.NODESET);
                        if (nl.getLength() == 1)
                        {
                            // A non-empty streamId means this failure answers a resume request; an
                            // empty one means it answers an enable request.
                            if (!StringUtils.isEmpty(session.streamId))
                            {
                                Log2.debug("XMPP", "Stream resume failed.");
                                session.streamId = "";
                                session.boundJid = "";

                                // Bind with resource
                                if (session.tlsEnabled)
                                {
                                    requestSession(session);
                                    transition = StateTransition.DataAvailable;
                                }
                                else
                                {
                                    session.authzId = session.idGenerator
                                            .nextId();
                                    session.outgoingBuffer.setLength(0);
                                    session.outgoingBuffer
                                            .append(String
                                                    .format("<iq type='set' id='%s'>",
                                                            session.authzId));
                                    session.outgoingBuffer
                                            .append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>");
                                    String resource = session.resource;
                                    if (resource != null
                                            && resource.length() > 0)
                                    {
                                        session.outgoingBuffer
                                                .append("<resource>");
                                        session.outgoingBuffer
                                                .append(HtmlEntities
                                                        .INSTANCE
                                                        .escape(resource));
                                        session.outgoingBuffer
                                                .append("</resource>");
                                    }
                                    session.outgoingBuffer
                                            .append("</bind></iq>");
                                    transition = StateTransition.DataAvailable;
                                }
                            }
                            else
                            {
                                Log2.debug("XMPP",
                                        "Stream management failed.");
                                // Enable was refused, so the stream continues as bound without
                                // stream management.
                                session.streamManagementEnabled = false;
                                transition = StateTransition.TransitionBound;
                            }
                        }
                        else
                        {
                            // Nothing matched, and handleDocument turns this into an error.
                            transition = StateTransition.None;
                        }
                    }
                }
            }
        }
        return transition;
    }

    /**
     * Stores a new id in session.fullJid so negotiateBind can recognise the result iq, then queues
     * the session iq in place of anything already in outgoingBuffer.
     */
    private void requestSession(ConnectionState session)
    {
        session.fullJid = session.idGenerator.nextId();

        session.outgoingBuffer.setLength(0);
        session.outgoingBuffer.append(String.format(
                "<iq type='set' id='%s'>", session.fullJid));
        session.outgoingBuffer
                .append("<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
    }

    @Override
    public String toString()
    {
        return "StreamStarted";
    }

    /**
     * Each byte becomes two lowercase hex digits. Adding 0x100 forces three digits and
     * substring(1) drops the leading 1. For example, 0x0a gives 266, then "10a", then "0a"; -1
     * gives 511, then "1ff", then "ff".
     */
    public String toHex(byte[] b)
    {
        String result = "";
        for (int i = 0; (i < b.length); i++)
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        return result.toLowerCase();
    }
}
