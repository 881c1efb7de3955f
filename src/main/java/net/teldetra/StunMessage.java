/*
 * Builds, parses, serialises and checks STUN messages made of a StunHeader and a list of
 * PortMapMessage attributes. The byte-array constructor parses a datagram into header and known
 * attributes, while the factories build messages whose header length tracks attributes through
 * addAttribute. toBytes writes header then attributes in list order, and the integrity and
 * fingerprint methods hash a prefix of that output with the length field rewritten, so attribute
 * order decides what each check covers.
 */
package net.teldetra;

import app.xmpp.ByteUtils2;
import util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class StunMessage {
    private StunHeader header;
    private List attributes = new ArrayList();

    public StunMessage() {
    }

    /**
     * Requires at least 20 bytes; bytes 4–7 aren't read, so the header keeps its default four-byte
     * field.
     */
    public StunMessage(byte[] b) {
        byte[] typ = new byte[2];
        System.arraycopy(b, 0, typ, 0, 2);
        byte[] ln = new byte[2];
        System.arraycopy(b, 2, ln, 0, 2);
        byte[] tid = new byte[12];
        System.arraycopy(b, 8, tid, 0, 12);
        this.header = StunHeader.create(typ, ln, tid);
        int mln = ByteUtils2.bytesToInt(ln);
        // The loop stays inside the declared length and the array, needing four bytes for type and
        // length at each step.
        int end = Math.min(20 + mln, b.length);
        for (int i = 20; i + 4 <= end; ) {
            byte[] cmd = new byte[2];
            System.arraycopy(b, i, cmd, 0, 2);

            byte[] en = new byte[2];
            System.arraycopy(b, i + 2, en, 0, 2);
            int mn = ByteUtils2.bytesToInt(en);
            // Stops at the first attribute whose value would run past the array.
            if (mn < 0 || i + 4 + mn > b.length) {
                break;
            }

            byte[] val = new byte[mn];
            System.arraycopy(b, i + 4, val, 0, mn);

            // Only these nine types are kept; any other attribute is stepped over and dropped.
            if (Arrays.equals(cmd, PortMapMessage.COMMAND_32_ALT))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_32_ALT, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_6))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_6, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_32))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_32, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_36))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_36, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_8))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_8, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_NEG128_42))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_NEG128_42, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_NEG128_41))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_NEG128_41, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_NEG128_40))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_NEG128_40, val));
            else if (Arrays.equals(cmd, PortMapMessage.COMMAND_9))
                this.attributes.add(new PortMapMessage(PortMapMessage.COMMAND_9, val));
            // attribute values are padded to a multiple of 4 bytes
            if (mn % 4 != 0) {
                mn += 4 - (mn % 4);
            }
            // The step covers the four type and length bytes plus the padded value, e.g. length 5
            // becomes 8 and i advances by 12.
            i += mn + 4;
        }
    }

    public StunHeader getHeader() {
        return header;
    }

    public static StunMessage fromAttributes(List attr) {
        StunMessage stunMessage = new StunMessage();
        stunMessage.attributes = new ArrayList(attr);
        int length = 0;
        // Counts each attribute's type, length and payload bytes without padding, e.g. one
        // attribute with a 12-byte payload gives 16.
        for (PortMapMessage temp : (List<PortMapMessage>) attr) {
            length += temp.getCommand().length + temp.getLength().length + temp.getPayload().length;
        }
        stunMessage.header = StunHeader.createRequest(ByteUtils2.shortToBytes(length));
        return stunMessage;
    }

    /**
     * Order matters: the named request is added while header is still null, so its size is set
     * directly as the header length; then integrity is computed over the message so far and added,
     * and the fingerprint last, over everything including the integrity attribute. The header
     * takes the success type and the caller's transaction id.
     */
    public static StunMessage createSignedRequest(byte[] tid, String user, int realm, String pass) {
        StunMessage stunMessage = new StunMessage();
        PortMapMessage nr = PortMapMessage.createNamedRequest(user, realm);
        stunMessage.addAttribute(nr);
        stunMessage.header = StunHeader.createSuccess(ByteUtils2.shortToBytes(nr.getTotalSize()), tid);
        stunMessage.addAttribute(PortMapMessage.ofBytesA(stunMessage.computeIntegrity(pass)));
        stunMessage.addAttribute(PortMapMessage.ofBytesB(stunMessage.computeFingerprint()));
        return stunMessage;
    }

    public static StunMessage createEmpty() {
        StunMessage statusIq = new StunMessage();
        statusIq.header = StunHeader.createDefault();
        return statusIq;
    }

    /**
     * Writes no padding between attributes; returns null if the stream throws.
     */
    public byte[] toBytes() {
        byte[] stunbytes = null;
        try {
            ByteArrayOutputStream messageBytes = new ByteArrayOutputStream();
            messageBytes.write(this.header.getType());
            messageBytes.write(this.header.getLength());
            messageBytes.write(this.header.getPadding());
            messageBytes.write(this.header.getTransactionId());
            for (PortMapMessage attribute : (List<PortMapMessage>) this.attributes) {
                messageBytes.write(attribute.getCommand());
                messageBytes.write(attribute.getLength());
                messageBytes.write(attribute.getPayload());
            }
            stunbytes = messageBytes.toByteArray();
        } catch (IOException e) {
        }
        return stunbytes;
    }

    /**
     * Walks attributes in order, summing the sizes of those before the current one. At a COMMAND_8
     * attribute it takes the first 20 + sum bytes, sets the length field to 20 + sum + 4, and
     * compares the HMAC-SHA1 under pass with the payload; e.g. one earlier attribute with a
     * 12-byte payload gives sum 16, 36 bytes hashed and a field of 40. Any failing check returns
     * false at once.
     */
    public boolean verifyIntegrity(String user, String pass) {
        int length = 0;
        boolean success = false;
        for (PortMapMessage temp : (List<PortMapMessage>) this.attributes) {
            if (Arrays.equals(temp.getCommand(), PortMapMessage.COMMAND_8)) {
                byte[] newLength = ByteUtils2.shortToBytes(20 + length + 4);
                ByteArrayOutputStream integrityString = new ByteArrayOutputStream();
                integrityString.write(toBytes(), 0, 20 + length);
                byte[] integrityBytes = ByteUtil.copyInto(integrityString.toByteArray(), 2, 2, newLength);
                byte[] result = ByteUtils2.hmacSha1(pass.getBytes(), integrityBytes);
                if (!Arrays.equals(result, temp.getPayload())) {
                    return false;
                }
                success = true;
            }
            if (Arrays.equals(temp.getCommand(), PortMapMessage.COMMAND_6)) {
                ByteArrayOutputStream username = new ByteArrayOutputStream();
                // The first 9 payload bytes are compared with user's bytes, so user must encode to
                // exactly 9 bytes to match.
                if (temp.getPayload().length < 9) {
                    return false;
                }
                username.write(temp.getPayload(), 0, 9);
                if (!Arrays.equals(ByteUtils2.stringToBytes(user), username.toByteArray())) {
                    return false;
                }
            }
            length += temp.getCommand().length + temp.getLength().length + temp.getPayload().length;
        }

        // Only a message integrity that matches verifies the message; the username alone doesn't.
        return success;
    }

    /**
     * Sums getTotalSize of the attributes before the first COMMAND_NEG128_40, runs CRC32 over the
     * first 20 + sum bytes with the length field set to 8 + sum, XORs the result with four
     * constant bytes and compares it with that attribute's payload.
     */
    public boolean verifyFingerprint() {
        int length = 0;
        for (PortMapMessage temp : (List<PortMapMessage>) this.attributes) {
            if (!Arrays.equals(temp.getCommand(), PortMapMessage.COMMAND_NEG128_40)) {
                length += temp.getTotalSize();
            } else {
                byte[] newLength = ByteUtils2.shortToBytes(8 + length);
                ByteArrayOutputStream integrityString = new ByteArrayOutputStream();
                byte[] bytes = toBytes();
                integrityString.write(bytes, 0, 20 + length);
                byte[] fingerprintBytes = ByteUtil.copyInto(integrityString.toByteArray(), 2, 2, newLength);
                CRC32 crc32 = new CRC32();
                crc32.update(fingerprintBytes);
                byte[] result = ByteUtils2.xorBytes(ByteUtils2.longToFourBytes(crc32.getValue()), new byte[]{0x53, 0x54, 0x55, 0x4e});
                return Arrays.equals(result, temp.getPayload());
            }
        }
        // A message without that attribute passes.
        return true;
    }

    public byte[] computeIntegrity(String pass) {
        byte[] bytes = toBytes();
        // The length field is set to the current body length plus 24, counting the integrity
        // attribute still to be added; e.g. a 48-byte message is hashed with a field of 52.
        byte[] ibytes = ByteUtil.copyInto(bytes, 2, 2, ByteUtils2.shortToBytes(bytes.length - 20 + 24));
        byte[] integrity = ByteUtils2.hmacSha1(pass.getBytes(), ibytes);
        return integrity;
    }

    public byte[] computeFingerprint() {
        byte[] bytes = toBytes();
        // Reserves 8 bytes for the fingerprint attribute to come; a 72-byte message is checksummed
        // with a field of 60.
        byte[] fbytes = ByteUtil.copyInto(bytes, 2, 2, ByteUtils2.shortToBytes(bytes.length - 20 + 8));
        CRC32 fp_crc32 = new CRC32();
        fp_crc32.update(fbytes);
        byte[] fingerprint = ByteUtils2.xorBytes(ByteUtils2.longToFourBytes(fp_crc32.getValue()), new byte[]{0x53, 0x54, 0x55, 0x4e});
        return fingerprint;
    }

    public void addAttribute(PortMapMessage mm) {
        // Without a header the length isn't updated, which is why createSignedRequest sets the
        // header length itself after the first attribute.
        if (this.header != null) {
            this.header.setLength(mm.getTotalSize());
        }
        this.attributes.add(mm);
    }

    /**
     * Requires a header; a message from the no-argument constructor has none until a factory sets
     * it.
     */
    public boolean isRequest() {
        return Arrays.equals(this.header.getType(), StunHeader.BINDING_REQUEST);
    }

    public boolean isSuccess() {
        return Arrays.equals(this.header.getType(), StunHeader.BINDING_SUCCESS);
    }

    /**
     * Returns the first attribute of that type, or null.
     */
    public PortMapMessage findAttribute(byte[] type) {
        for (PortMapMessage pmm : (List<PortMapMessage>) this.attributes) {
            if (Arrays.equals(pmm.getCommand(), type)) {
                return pmm;
            }
        }
        return null;
    }

    /**
     * Checks only for at least 20 bytes and that the first two bytes are one of four known types;
     * use before the parsing constructor.
     */
    public static boolean isStunMessage(byte[] bytes) {
        boolean self = false;
        if (bytes.length >= 20) {
            ByteArrayOutputStream type = new ByteArrayOutputStream();
            type.write(bytes, 0, 2);
            byte[] msgType = type.toByteArray();
            if (Arrays.equals(msgType, StunHeader.BINDING_REQUEST) || Arrays.equals(msgType, StunHeader.BINDING_ERROR) || Arrays.equals(msgType, StunHeader.BINDING_SUCCESS) || Arrays.equals(msgType, StunHeader.TYPE_0010)) {
                self = true;
            }
        }
        return self;
    }
}
