/*
 * Builds and describes Jingle session iq stanzas, each a SET that carries an action, a session id,
 * participants, and optional payloads, candidates, reason or token. Static factories fill in the
 * fields a given action needs. Callers can then extend the payload and candidate lists. Nested
 * types map fixed reason and action tokens to and from their wire strings and define the two known
 * audio payload types. Session ids and tokens are random strings drawn with SecureRandom.
 */
package app.xmpp.stanza;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import xmpp.stream.Jid;

public class JingleIq extends Iq {

    public JingleAction action;
    public Jid from2;
    public Jid to;
    public String sid;
    public String initiator;
    public String mode;
    /**
     * Raw lists: payloads holds PayloadType objects and candidates holds IceCandidate objects, as
     * added by addPayload and addCandidate. hasContent calls size on both, so neither may be null.
     */
    public List payloads = new ArrayList();
    public List candidates = new ArrayList();
    public List extras = new ArrayList();
    public String group;
    public String title;
    public JingleReason reason;
    public String media;
    public String token;

    public JingleIq(Jid from, String id, Jid to, IqType type, boolean hasType) {
        super(from, id, to, type, hasType);
    }

    public static JingleIq createSessionInitiate(String id, Jid to, Jid from2, Jid from3, String sid,
                                                 List payloads, List candidates, String group, String title,
                                                 String token) {
        // The stanza's own from stays null and the to argument goes to Iq. This class's from2 and
        // to fields take from2 and from3.
        JingleIq iq = new JingleIq(null, id, to, IqType.SET, true);
        iq.action = JingleAction.sessionInitiate;
        iq.from2 = from2;
        iq.to = from3;
        iq.sid = sid;
        // initiator, mode and media are fixed strings here. The other factories leave initiator
        // and mode null.
        iq.initiator = "initiator";
        iq.mode = "voice";
        // payloads keeps the caller's list, so a later addPayload also changes that list.
        // candidates is copied, so addCandidate leaves the caller's list unchanged.
        iq.payloads = payloads;
        iq.candidates = new ArrayList(candidates);
        iq.group = group;
        iq.title = title;
        iq.media = "audio";
        iq.token = token;
        return iq;
    }

    public static JingleIq createTransportInitiate(String id, Jid to, Jid from2, Jid from3, String sid,
                                                   List payloads, List candidates, String group, String title) {
        JingleIq iq = new JingleIq(null, id, to, IqType.SET, true);
        // Carries the session-accept action with payloads and candidates but no initiator, mode or
        // token.
        iq.action = JingleAction.sessionAccept;
        iq.from2 = from2;
        iq.to = from3;
        iq.sid = sid;
        iq.payloads = payloads;
        iq.candidates = new ArrayList(candidates);
        iq.group = group;
        iq.title = title;
        iq.media = "audio";
        return iq;
    }

    public static JingleIq createAudioInitiate(String id, Jid to, Jid from2, Jid from3, String sid,
                                               List candidates, String group, String title) {
        JingleIq iq = new JingleIq(null, id, to, IqType.SET, true);
        // Carries the transport-info action with candidates only. payloads stays the empty list
        // from the field initializer and media stays null.
        iq.action = JingleAction.transportInfo;
        iq.from2 = from2;
        iq.to = from3;
        iq.sid = sid;
        iq.candidates = new ArrayList(candidates);
        iq.group = group;
        iq.title = title;
        return iq;
    }

    public static JingleIq createReasonTerminate(String id, Jid to, Jid from2, Jid from3, String sid,
                                                 JingleReason reason) {
        JingleIq iq = new JingleIq(null, id, to, IqType.SET, true);
        // Holds only the session id and a reason. Both lists stay empty, so hasContent returns
        // false.
        iq.action = JingleAction.sessionTerminate;
        iq.from2 = from2;
        iq.to = from3;
        iq.sid = sid;
        iq.reason = reason;
        return iq;
    }

    /**
     * Answers with an error stanza of type cancel that lists two conditions, item-not-found first,
     * built by the inherited createError.
     */
    public static Iq createSessionInfo(String id, Jid to) {
        List errors = new ArrayList();
        errors.add(JingleSessionError.itemNotFound);
        errors.add(JingleSessionError.sessionUnknown);
        return createError(id, to, XmppErrorType.cancel, errors);
    }

    /**
     * 22 characters from a 64-symbol alphabet, about 132 bits of randomness.
     */
    public static String randomSid() {
        return randomString((long) 22);
    }

    /**
     * 4 characters, so there are 64^4 = 16777216 possible tokens.
     */
    public static String randomToken() {
        return randomString((long) 4);
    }

    /**
     * Each character is an independent uniform pick from the 64 symbols, and a length of 0 yields
     * an empty string. A new SecureRandom is created on every call.
     */
    private static String randomString(long length) {
        String sid = "";
        String alphanum = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        SecureRandom rd = new SecureRandom();
        for (long i = 0; i < length; i++) {
            int index = rd.nextInt(alphanum.length());
            sid += alphanum.charAt(index);
        }
        return sid;
    }

    public void addCandidate(IceCandidate candidate) {
        candidates.add(candidate);
    }

    public void addPayload(PayloadType payload) {
        payloads.add(payload);
    }

    public boolean hasContent() {
        return payloads.size() > 0 || candidates.size() > 0;
    }

    public boolean hasToken() {
        return token != null;
    }

    /**
     * Fixed reason tokens. Without an equals override, compare instances with == only against
     * these constants or against results of fromValue.
     */
    public static final class JingleReason {

        public static final JingleReason success = new JingleReason("success");
        public static final JingleReason busy = new JingleReason("busy");
        public static final JingleReason decline = new JingleReason("decline");
        public static final JingleReason alternativeSession = new JingleReason("alternative-session");
        public static final JingleReason unsupportedTransport = new JingleReason("unsupported-transport");
        public static final JingleReason failedTransport = new JingleReason("failed-transport");
        public static final JingleReason unsupportedApplications = new JingleReason("unsupported-applications");
        public static final JingleReason failedApplications = new JingleReason("failed-applications");
        public static final JingleReason incompatibleParameters = new JingleReason("incompatible-parameters");

        private String text;

        public JingleReason(String text) {
            this.text = text;
        }

        public String toString() {
            return this.text;
        }

        /**
         * Matches the token text exactly and case-sensitively. Null input or an unknown token
         * yields null.
         */
        public static JingleReason fromValue(String v) {
            JingleReason result = null;

            if (v != null) {
                if (v.equals(success.toString()))
                    result = success;
                else if (v.equals(busy.toString()))
                    result = busy;
                else if (v.equals(decline.toString()))
                    result = decline;
                else if (v.equals(alternativeSession.toString()))
                    result = alternativeSession;
                else if (v.equals(unsupportedTransport.toString()))
                    result = unsupportedTransport;
                else if (v.equals(failedTransport.toString()))
                    result = failedTransport;
                else if (v.equals(unsupportedApplications.toString()))
                    result = unsupportedApplications;
                else if (v.equals(failedApplications.toString()))
                    result = failedApplications;
                else if (v.equals(incompatibleParameters.toString()))
                    result = incompatibleParameters;
            }

            return result;
        }
    }

    /**
     * Action tokens as they appear on the wire; toString returns the token, so sessionInitiate
     * prints session-initiate.
     */
    public static final class JingleAction {

        public static final JingleAction contentAccept = new JingleAction("content-accept");
        public static final JingleAction contentModify = new JingleAction("content-modify");
        public static final JingleAction contentAdd = new JingleAction("content-add");
        public static final JingleAction contentReject = new JingleAction("content-reject");
        public static final JingleAction contentRemove = new JingleAction("content-remove");
        public static final JingleAction descriptionInfo = new JingleAction("description-info");
        public static final JingleAction securityInfo = new JingleAction("security-info");
        public static final JingleAction sessionAccept = new JingleAction("session-accept");
        public static final JingleAction sessionInfo = new JingleAction("session-info");
        public static final JingleAction sessionInitiate = new JingleAction("session-initiate");
        public static final JingleAction sessionTerminate = new JingleAction("session-terminate");
        public static final JingleAction transportAccept = new JingleAction("transport-accept");
        public static final JingleAction transportInfo = new JingleAction("transport-info");
        public static final JingleAction transportReject = new JingleAction("transport-reject");
        public static final JingleAction transportReplace = new JingleAction("transport-replace");
        public String value;

        public JingleAction(String value) {
            this.value = value;
        }

        /**
         * Uses the same rule as JingleReason.fromValue: null for null or unrecognised input.
         */
        public static JingleAction fromValue(String v) {
            JingleAction result = null;

            if (v != null) {
                if (v.equals(contentAccept.value))
                    result = contentAccept;
                else if (v.equals(contentModify.value))
                    result = contentModify;
                else if (v.equals(contentAdd.value))
                    result = contentAdd;
                else if (v.equals(contentReject.value))
                    result = contentReject;
                else if (v.equals(contentRemove.value))
                    result = contentRemove;
                else if (v.equals(descriptionInfo.value))
                    result = descriptionInfo;
                else if (v.equals(securityInfo.value))
                    result = securityInfo;
                else if (v.equals(sessionAccept.value))
                    result = sessionAccept;
                else if (v.equals(sessionInfo.value))
                    result = sessionInfo;
                else if (v.equals(sessionInitiate.value))
                    result = sessionInitiate;
                else if (v.equals(sessionTerminate.value))
                    result = sessionTerminate;
                else if (v.equals(transportAccept.value))
                    result = transportAccept;
                else if (v.equals(transportInfo.value))
                    result = transportInfo;
                else if (v.equals(transportReject.value))
                    result = transportReject;
                else if (v.equals(transportReplace.value))
                    result = transportReplace;
            }
            return result;
        }

        public String toString() {
            return this.value;
        }
    }

    /**
     * Audio codec descriptor with an id, a name and a clock rate. The two constants are the only
     * values find can return.
     */
    public static final class PayloadType {

        public static final PayloadType ilbc = new PayloadType("95", "iLBC", 8000);
        public static final PayloadType speex = new PayloadType("101", "speex", 8000);

        private String id;
        private int clockRate;
        private String name;

        public String getId() {
            return this.id;
        }

        public int getClockRate() {
            return this.clockRate;
        }

        public String getName() {
            return this.name;
        }

        public PayloadType(String id, String name, int clockRate) {
            this.id = id;
            this.name = name;
            this.clockRate = clockRate;
        }


        /**
         * Both the name (case-sensitive) and the rate must match. ("iLBC", 8000) gives ilbc, while
         * ("speex", 16000) or ("ilbc", 8000) gives null. name must not be null.
         */
        public static PayloadType find(String name, int clickRate) {
            PayloadType result = null;

            if (name.equals(ilbc.name) && clickRate == ilbc.clockRate)
                result = ilbc;
            else if (name.equals(speex.name) && clickRate == speex.clockRate)
                result = speex;

            return result;
        }
    }
}
