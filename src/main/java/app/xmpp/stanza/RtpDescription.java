/*
 * Represents a feature-discovery iq: a GET request to a Jid, or a RESULT that carries feature
 * strings. isAudioSupported checks those strings for audio Jingle support.
 */
package app.xmpp.stanza;

import java.util.ArrayList;
import java.util.List;
import xmpp.stream.Jid;

public class RtpDescription extends Iq {

    public List features = new ArrayList();

    public RtpDescription(Jid from, String id, Jid to, IqType type, boolean hasType) {
        super(from, id, to, type, hasType);
    }

    public static RtpDescription createDescription(String id, Jid to) {
        return new RtpDescription(null, id, to, IqType.GET, true);
    }

    public static RtpDescription createDescriptionWith(String id, Jid to, List features) {
        RtpDescription description = new RtpDescription(null, id, to, IqType.RESULT, true);
        // The given list is stored, not copied, so addFeature writes into the caller's list.
        description.features = features;
        return description;
    }

    public List getFeatures() {
        return features;
    }

    public void addFeature(String feature) {
        this.features.add(feature);
    }

    /**
     * True only when all three namespaces are present; if any one is missing, audio is reported as
     * unsupported.
     */
    public boolean isAudioSupported() {
        return features.contains("urn:xmpp:jingle:1") && features.contains("urn:xmpp:jingle:apps:rtp:1")
                && features.contains("urn:xmpp:jingle:apps:rtp:audio");
    }
}
