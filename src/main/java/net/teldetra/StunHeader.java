/*
 * Holds the fields written at the front of a STUN message, type, length and transaction id, plus a
 * fixed four-byte field between length and id, with factories for request, success and TYPE_0010
 * headers.
 */
package net.teldetra;

import app.xmpp.ByteUtils2;

import java.util.Random;

public class StunHeader {
    public static final byte[] EMPTY = {0x21, 0x12, (byte) 0xa4, 0x42};
    public static final byte[] ZERO_BYTE = {0};
    public static final byte[] BINDING_REQUEST = new byte[]{0x00, 0x01};
    public static final byte[] BINDING_SUCCESS = new byte[]{0x01, 0x01,};
    public static final byte[] BINDING_ERROR = new byte[]{0x01, 0x11};
    public static final byte[] TYPE_0010 = new byte[]{0x00, 0x10};
    public static final byte[] EMPTY_PAIR = new byte[]{0x00, 0x00};
    private byte[] type;
    private byte[] length;
    /**
     * Always the StunHeader.EMPTY bytes; StunMessage.toBytes writes it after the length, and
     * parsing doesn't read it from input.
     */
    private byte[] padding = EMPTY;
    private byte[] transactionId;
    public static StunHeader createRequest(byte[] len) {
        StunHeader h = new StunHeader();
        h.type = BINDING_REQUEST;
        h.length = len;
        // Requests get a fresh random 12-byte id; createSuccess and create take the caller's id,
        // e.g. to answer with a request's own id.
        h.transactionId = randomBytes(12);
        return h;
    }

    public static StunHeader createDefault() {
        StunHeader h = new StunHeader();
        h.type = TYPE_0010;
        h.length = EMPTY_PAIR;
        h.transactionId = randomBytes(12);
        return h;
    }

    public static StunHeader createSuccess(byte[] len, byte[] id) {
        StunHeader h = new StunHeader();
        h.type = BINDING_SUCCESS;
        h.length = len;
        h.transactionId = id;
        return h;
    }

    // adds len to the current length
    public void setLength(int len) {
        // The current two-byte length is read as a number and rewritten as a short, e.g. 8 plus a
        // 12-byte attribute gives 20.
        this.length = ByteUtils2.shortToBytes(ByteUtils2.bytesToInt(getLength()) + len);
    }

    public static StunHeader create(byte[] type, byte[] length, byte[] id) {
        StunHeader h = new StunHeader();
        h.type = type;
        h.length = length;
        h.transactionId = id;
        return h;
    }
    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new Random().nextBytes(bytes);
        return bytes;
    }

    public byte[] getType() {
        return this.type;
    }

    public byte[] getLength() {
        return this.length;
    }

    public byte[] getPadding() {
        return this.padding;
    }

    public byte[] getTransactionId() {
        return this.transactionId;
    }
}
