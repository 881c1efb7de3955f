/*
 * Builds an encrypted data message as a base64 string wrapped in '?OTR:' and '.'. Callers set the
 * random source, key ids, counter, our current and next DH pairs, the peer's DH public, the text
 * and optional TLVs, then call encode. encode writes the header and key fields, then derives an
 * AES key and a MAC key from the DH agreement. It encrypts the text plus TLVs in CTR mode with the
 * counter as IV, appends an HMAC-SHA1 over everything written so far, then appends any old MAC
 * keys. A display string is also recorded and can be read through getDisplayText after encode.
 */
package otr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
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

public class DataMessageBuilder extends MessageBase
{
	private SecureRandom random;
	/**
	 * Written as the flag byte: 0x01 when true and 0x00 when false; it is set through
	 * setErrorMessagingEnabled.
	 */
	private boolean ignoreFlag;

	private int senderKeyId;
	private int recipientKeyId;

	private BigInteger theirDhPublic;
	private AsymmetricCipherKeyPair ourCurrentKeyPair, ourNextKeyPair;

	/**
	 * Written in the clear and also used as the first part of the AES counter block.
	 */
	private long senderCounter;
	private String messageText;

	/**
	 * Written raw after the MAC, in array order; null writes nothing.
	 */
	private byte[][] oldMacKeys;
	private String displayText;
	private List tlvs;

	public DataMessageBuilder()
	{
		// Version 3 and message type 3, the same pair MessageParser maps to DataMessage.
		super((short) 3, (byte) 3);
	}

	public void setRandom(SecureRandom random)
	{
		this.random = random;
	}

	public void setSenderKeyId(int senderKeyId)
	{
		this.senderKeyId = senderKeyId;
	}

	public void setRecipientKeyId(int recipientKeyId)
	{
		this.recipientKeyId = recipientKeyId;
	}

	public void setSenderCounter(long senderCounter)
	{
		this.senderCounter = senderCounter;
	}

	public void setNextKeyPair(AsymmetricCipherKeyPair ourNextKeyPair)
	{
		this.ourNextKeyPair = ourNextKeyPair;
	}

	public void setCurrentKeyPair(AsymmetricCipherKeyPair ourCurrentKeyPair)
	{
		this.ourCurrentKeyPair = ourCurrentKeyPair;
	}

	public void setTheirDhPublic(BigInteger theirDhPublic)
	{
		this.theirDhPublic = theirDhPublic;
	}

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	public void setTlvs(List tlvs)
	{
		this.tlvs = tlvs;
	}

	public void setErrorMessagingEnabled(boolean ignoreFlag)
	{
		this.ignoreFlag = ignoreFlag;
	}

	public void setOldMacKeys(byte[][] oldMacKeys)
	{
		this.oldMacKeys = oldMacKeys;
	}

	public String getDisplayText()
	{
		return displayText;
	}

	public String encode() throws OtrException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			writeHeader(out);
			DataWriter.writeByte(ignoreFlag ? (byte) 0x01 : (byte) 0x00, out);
			DataWriter.writeInt(senderKeyId, out);
			DataWriter.writeInt(recipientKeyId, out);
			// Only the next public key is sent; ourCurrentKeyPair is used for this message's key
			// agreement.
			DataWriter.writeBigInteger(((DHPublicKeyParameters) ourNextKeyPair.getPublic()).getY(), out);
			DataWriter.writeLong(senderCounter, out);

			BigInteger two = BigInteger.valueOf(2);
			// Null, or values below 2 or above p - 2, abort encode with an OtrException.
			if (theirDhPublic == null || theirDhPublic.compareTo(two) < 0 || theirDhPublic.compareTo(DH_PRIME.subtract(two)) > 0)
			{
				throw new GeneralSecurityException("DH public value out of range");
			}

			DHParameters dhParams = new DHParameters(DH_PRIME, DH_GENERATOR);
			DHPublicKeyParameters otherKey = new DHPublicKeyParameters(theirDhPublic, dhParams);

			DHBasicAgreement agree = new DHBasicAgreement();
			agree.init(ourCurrentKeyPair.getPrivate());
			// s is the shared secret from our current private key and their public value.
			BigInteger s = agree.calculateAgreement(otherKey);

			// The side with the larger public key uses prefix byte 0x01, the other 0x02
			int keyOrder = ((DHPublicKeyParameters) ourCurrentKeyPair.getPublic()).getY().compareTo(theirDhPublic) > 0 ? 0x01 : 0x02;
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] encryptionKey = new byte[16];
			// The AES key is the first 16 bytes of SHA-1(keyOrder || s), and the MAC key is the
			// SHA-1 of those 16 bytes.
			byte[] buffer = sha1Prefixed(s, (byte) keyOrder);
			System.arraycopy(buffer, 0, encryptionKey, 0, encryptionKey.length);
			byte[] macKey = sha1.digest(encryptionKey);

			// The IV is the sender counter followed by a zero long, so each counter value gives a
			// different keystream start.
			ByteArrayOutputStream counterOutputStream = new ByteArrayOutputStream();
			DataWriter.writeLong(senderCounter, counterOutputStream);
			DataWriter.writeLong((long) 0, counterOutputStream);

			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "AES"), new IvParameterSpec(counterOutputStream.toByteArray()));

			byte[] messageTextBytes;
			// A null messageText throws here and surfaces as an OtrException.
			messageTextBytes = messageText.getBytes("UTF-8");

			// TLVs go after the text inside the same ciphertext, and writeTlvs puts a zero byte
			// between them.
			if (tlvs != null && tlvs.size() > 0)
			{
				ByteArrayOutputStream tlvOutputStream = new ByteArrayOutputStream();
				tlvOutputStream.write(messageTextBytes);
				writeTlvs(tlvs, tlvOutputStream);
				messageTextBytes = tlvOutputStream.toByteArray();
			}

			byte[] encryptedText = cipher.doFinal(messageTextBytes);
			DataWriter.writeData(encryptedText, out);
			// Keeps as many base64 characters as the text has characters; for example, "hello" is
			// 5 bytes, whose ciphertext encodes to 8 base64 characters, of which 5 are kept.
			displayText = Base64.toBase64String(encryptedText).substring(0, messageText.length());

			Mac hmac = Mac.getInstance("HmacSHA1");
			hmac.init(new SecretKeySpec(macKey, "HmacSHA1"));
			// The MAC covers every byte written so far: the header, flag, key ids, next public
			// key, counter and ciphertext. The old MAC keys appended after it are not covered.
			byte[] mac = hmac.doFinal(out.toByteArray());

			DataWriter.writeRaw(mac, out);

			if (oldMacKeys != null)
			{
				for (int i = 0; i < oldMacKeys.length; i++)
				{
					DataWriter.writeRaw(oldMacKeys[i], out);
				}
			}

			return "?OTR:" + org.spongycastle.util.encoders.Base64.toBase64String(out.toByteArray()) + ".";

		}
		catch (Exception e)
		{
			// Every exception, checked or unchecked, leaves encode as an OtrException.
			throw new OtrException(e);
		}
	}

	/**
	 * Writes a zero byte, then for each record its type and value length as two bytes each, low
	 * byte first, followed by the value. For example, type 0x101 with a 3-byte value writes 01 01
	 * 03 00 and then the 3 bytes. Only the low 16 bits of the type and length are kept.
	 */
	private void writeTlvs(List list, ByteArrayOutputStream out) throws IOException
	{
		if (list.size() > 0)
		{
			out.write(0);
		}
		for (Object aList : list)
		{
			TlvRecord tlv = (TlvRecord) aList;
			out.write((byte) (tlv.type & 0xFF));
			out.write((byte) ((tlv.type >> 8) & 0xFF));
			out.write((byte) (tlv.value.length & 0xFF));
			out.write((byte) ((tlv.value.length >> 8) & 0xFF));
			out.write(tlv.value);
		}
	}

	/**
	 * Returns the SHA-1 of the prefix byte b followed by s as written by
	 * DataWriter.writeBigInteger.
	 */
	protected byte[] sha1Prefixed(BigInteger s, byte b) throws GeneralSecurityException, IOException
	{
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(b);
		DataWriter.writeBigInteger(s, out);
		return sha1.digest(out.toByteArray());
	}
}
