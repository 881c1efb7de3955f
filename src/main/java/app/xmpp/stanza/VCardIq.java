/*
 * Represents a vCard iq: GET requests with or without a target, an ERROR reply, and a SET that
 * carries a name, a media type, a body and a sid. Besides the constructor values it holds an
 * enabled flag and a description set later. It also holds raw vCard XML, which setVcardXml trims
 * and getVcardBase64 encodes.
 */
package app.xmpp.stanza;

import util.StringUtils;
import xmpp.stream.Jid;
import xmpp.stream.MediaType;

public class VCardIq extends Iq {
    private String body;
    private MediaType namespace;
    private String name;
    private final String sid;
    /**
     * Stays false until setEnabled is called.
     */
    private boolean enabled;
    private String description;
    private String vcardXml;

    public static VCardIq createRequest(String id) {
        return new VCardIq(null, id, null, IqType.GET,
                true, null, null, null, null);
    }

    public static VCardIq createError(String id) {
        return new VCardIq(null, id, null, IqType.ERROR,
                true, null, null, null, null);
    }

    public static VCardIq createRequestTo(String stanzaId, Jid to) {
        return new VCardIq(null, stanzaId, to, IqType.GET,
                true, null, null, null, null);
    }

    public static VCardIq createWithNamespace(String id, String name, MediaType namespace, String body,
                                              String sid) {

        return new VCardIq(null, id, null, IqType.SET,
                true, name, namespace, body, sid);
    }

    public VCardIq(Jid from, String id, Jid to, IqType type, boolean hasType, String name, MediaType namespace,
                   String body, String sid) {
        super(from, id, to, type, hasType);
        // A null namespace becomes MediaType.OCTET_STREAM, so getNamespace never returns null.
        if (namespace == null) namespace = MediaType.OCTET_STREAM;
        this.name = name;
        this.namespace = namespace;
        this.body = body;
        this.sid = sid;
    }

    public String getBody() {
        return body;
    }

    public MediaType getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean adv) {
        this.enabled = adv;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVcardXml(String vcardXml) {
        // Keeps the text from the first <vCard up to, but not including, the last </iq, so
        // "<iq><vCard>x</vCard></iq>" becomes "<vCard>x</vCard>". Both markers must be present and
        // in that order, or substring throws.
        int start = vcardXml.indexOf("<vCard");
        int end = vcardXml.lastIndexOf("</iq");
        this.vcardXml = vcardXml.substring(start, end);
    }

    public String getDescription() {
        return description;
    }

    public String getSid() {
        return sid;
    }

    /**
     * setVcardXml must be called first. getBytes uses the platform default charset before the
     * bytes go to StringUtils.encodeBase64.
     */
    public String getVcardBase64() {
        byte[] base = vcardXml.getBytes();
        return StringUtils.encodeBase64(base);
    }
}
