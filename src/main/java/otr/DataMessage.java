package otr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.agreement.DHBasicAgreement;
import org.spongycastle.crypto.params.DHParameters;
import org.spongycastle.crypto.params.DHPublicKeyParameters;
import org.spongycastle.util.encoders.Base64;

/**
 * Represents an OTR encoded message that contains data.
 */
public class DataMessage extends MessageBase implements OtrMessage {
	private int senderInstance;
	private int recipientInstance;
	private BigInteger dhY;		
	private long counter;
	
	private String message, encodedPrefix;
	private byte[] raw;
	private boolean ignoreUnreadable;
	private List tlvs;
	
	/**
	 * Create a new data message.
	 */
	public DataMessage() {
		super((short) 3, (byte) 3);
	}
	
	/**
	 * Get the sender instance of this message, used by SSID.
	 */
	public int getSenderInstance() {
		return senderInstance;
	}

	/**
	 * Get the recipient instance (sender instance for
	 * the recipient).
	 */
	public int getRecipientInstance() {
		return recipientInstance;
	}
	
	/**
	 * Get the DH value Y read from the message.
	 */
	public BigInteger getDhY() {
		return dhY;
	}
	
	/**
	 * Get the counter.
	 */
	public long getCounter() {
		return counter;
	}	
	
	/**
	 * Get the message text.
	 */
	public String getMessage() {
		return message;
	}
	
	public String getEncodedPrefix() {
		return encodedPrefix;
	}
	
	/**
	 * Get the TLVs that were received in the message.
	 */
	public List getTlvs() {
		return tlvs;
	}
	
	/**
	 * Decode the message and read the header, flag and instances.
	 */
	public void parse(String messageText) throws IOException {
		if(!messageText.startsWith("?OTR:")) {
			throw new IllegalArgumentException("illegal prefix " + messageText.substring(0, Math.min(5, messageText.length())));
		}
		// Read the raw bytes.
		int base64Start = 5;
		int base64End = messageText.indexOf('.', base64Start);
		messageText = messageText.substring(base64Start, base64End);
		raw = Base64.decode(messageText);
		
		// Read the header.
		ByteArrayInputStream in = new ByteArrayInputStream(raw);
		readHeader(in);
		
		// Set the flag
		int flag = DataReader.readByte(in) & 0x01;
		this.ignoreUnreadable = flag == 0x01;
		
		this.senderInstance = DataReader.readInt(in);
		this.recipientInstance = DataReader.readInt(in);
	}
	
	/**
	 * Decrypt the message and read the message text.
	 */
	public void decrypt(AsymmetricCipherKeyPair ourKeys, BigInteger theirPublicValue) throws GeneralSecurityException, IOException  {
		// Parse the remaining attributes.
		ByteArrayInputStream in = new ByteArrayInputStream(raw);
		readHeader(in);
		
		// Set the flag
		int flag = DataReader.readByte(in) & 0x01;
		this.ignoreUnreadable = flag == 0x01;
				
		this.senderInstance = DataReader.readInt(in);
		this.recipientInstance = DataReader.readInt(in);
		
		this.dhY = DataReader.readBigInteger(in);
		
		// Seed the CTR IV by using the counter.
		byte[] ctrBlock = DataReader.readBytes(in);
		this.counter = BigIntegers.fromUnsignedBytes(ctrBlock).longValue();
		byte[] ctrIv = new byte[16];
		System.arraycopy(ctrBlock, 0, ctrIv, 0, 8);
		
		
		// Generate our secret s.
		DHParameters parms = new DHParameters(DH_PRIME, DH_GENERATOR);
		DHPublicKeyParameters theirPublicKey = new DHPublicKeyParameters(theirPublicValue, parms);
		DHBasicAgreement agreement = new DHBasicAgreement();
		agreement.init(ourKeys.getPrivate());
		BigInteger s = agreement.calculateAgreement(theirPublicKey);
		
		// Use a hash for the symmetric aes key.
		boolean high = ((DHPublicKeyParameters) ourKeys.getPublic()).getY().compareTo(theirPublicValue) > 0;
		byte[] keyBytes, ssidBytes;

		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		
		keyBytes = new byte[16];
		ssidBytes = hashSecret(s, high ? (byte) 2 : (byte) 1);
		System.arraycopy(ssidBytes, 0, keyBytes, 0, 16);
		byte[] aesKeyB = sha1.digest(keyBytes);
		
		// Decrypt the contents.
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		SecretKeySpec aesKeyC = new SecretKeySpec(keyBytes, "AES");
		cipher.init(Cipher.DECRYPT_MODE, aesKeyC, new IvParameterSpec(ctrIv));
		byte[] enMessage = DataReader.readData(in);
		
		// Do the MAC
		Mac sha1hmac = Mac.getInstance("HmacSHA1");
		sha1hmac.init(new SecretKeySpec(aesKeyB, "HmacSHA1"));
		sha1hmac.update(raw, 0, raw.length - in.available());
		byte[] mac = sha1hmac.doFinal();
		byte[] receivedMac = DataReader.readMac(in);
		verifyMac(receivedMac, mac);
		
		byte[] message = new byte[0];
		if (enMessage != null && enMessage.length > 0) {
			message = cipher.doFinal(enMessage);
		}
		
		int tlvBegin = -1;
		for (int i = 0; i < message.length; i++) {
			if (message[i] == 0) {
				tlvBegin = i;
				break;
			}
		}

		if (tlvBegin == -1) {
			this.message = message.length > 0 ? new String(message, "UTF-8") : "";	
		} else {
			this.message = new String(message, 0, tlvBegin, "UTF-8");
			this.tlvs = readTlvs(message, tlvBegin, message.length - tlvBegin);
		}
		
		// Keep a prefix of the encoded data as long as the message text.
		encodedPrefix = this.message.length() > 0 ? Base64.toBase64String(enMessage).substring(0, this.message.length()) : "";
	}

	private List readTlvs(byte[] message, int messageLen, int tlvByteLen) {
		int messagePos = messageLen + 1;
		int messageEndPos = Math.min(messagePos + tlvByteLen - 1, message.length);
		int type, len;
		
		List tlvs = new ArrayList();
		while (messagePos < messageEndPos) {
			if (messageEndPos - messagePos < 4) {
				break;
			}
			type = (message[messagePos++] & 0xff) | ((message[messagePos++] & 0xff) << 8);
			len = (message[messagePos++] & 0xff) | ((message[messagePos++] & 0xff) << 8);
			if (len < 0 || len > messageEndPos - messagePos) {
				break;
			}
			byte[] value = new byte[len];
			System.arraycopy(message, messagePos, value, 0, len);
			messagePos += len;
			tlvs.add(new TlvRecord((short) type, value));
		}
		
		return tlvs;
	}

	/**
	 * Hash the magic byte followed by the encoded secret with SHA-1.
	 */
	protected byte[] hashSecret(BigInteger s, byte magic) throws GeneralSecurityException, IOException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(magic);
		DataWriter.writeBigInteger(s, out);
		
		return sha1.digest(out.toByteArray());
	}
}
