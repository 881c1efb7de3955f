package otr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.agreement.DHBasicAgreement;
import org.spongycastle.crypto.params.DHParameters;
import org.spongycastle.crypto.params.DHPublicKeyParameters;

/**
 * The keys of the AKE's signature stage, derived from the DH secret s as the OTR spec does with
 * h2(b) = SHA-256(b, MPI(s)): the reveal-signature message uses c, m1 and m2, the signature
 * message c', m1' and m2'.
 */
class AkeKeys
{
	final BigInteger ourDh;
	private final BigInteger theirDh;
	private final byte[] aesKey;
	private final byte[] signedMacKey;
	private final byte[] dataMacKey;

	AkeKeys(AsymmetricCipherKeyPair ours, BigInteger theirDh, boolean reveal) throws GeneralSecurityException, IOException
	{
		BigInteger s;
		try
		{
			DHBasicAgreement agreement = new DHBasicAgreement();
			agreement.init(ours.getPrivate());
			s = agreement.calculateAgreement(new DHPublicKeyParameters(theirDh, new DHParameters(MessageBase.DH_PRIME, MessageBase.DH_GENERATOR)));
		}
		catch (IllegalArgumentException e)
		{
			throw new GeneralSecurityException("Bad DH public value: " + e.getMessage());
		}
		this.ourDh = ((DHPublicKeyParameters) ours.getPublic()).getY();
		this.theirDh = theirDh;

		byte[] cs = h2((byte) 1, s);
		aesKey = new byte[16];
		System.arraycopy(cs, reveal ? 0 : 16, aesKey, 0, 16);
		signedMacKey = h2(reveal ? (byte) 2 : (byte) 4, s);
		dataMacKey = h2(reveal ? (byte) 3 : (byte) 5, s);
	}

	/**
	 * Sign and encrypt our long-term public key and DH key id.
	 */
	byte[] seal(KeyPair longTerm, int keyId) throws GeneralSecurityException, IOException
	{
		byte[] publicKey = longTerm.getPublic().getEncoded();
		Signature signer = Signature.getInstance("SHA1withDSA");
		signer.initSign(longTerm.getPrivate());
		signer.update(authenticator(ourDh, theirDh, publicKey, keyId));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataWriter.writeData(publicKey, out);
		DataWriter.writeInt(keyId, out);
		DataWriter.writeData(signer.sign(), out);
		return crypt(Cipher.ENCRYPT_MODE, out.toByteArray());
	}

	byte[] crypt(int mode, byte[] data) throws GeneralSecurityException
	{
		return DhCommitMessage.aesCtr(mode, aesKey, data);
	}

	/**
	 * The first 160 bits of the MAC over the encrypted part, written as DATA.
	 */
	byte[] mac(byte[] encrypted) throws GeneralSecurityException, IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataWriter.writeData(encrypted, out);
		byte[] mac = new byte[20];
		System.arraycopy(hmac(dataMacKey, out.toByteArray()), 0, mac, 0, mac.length);
		return mac;
	}

	/**
	 * The value that is signed: a MAC over the signer's DH value, the other DH value, the signer's
	 * long-term public key and its key id.
	 */
	byte[] authenticator(BigInteger signerDh, BigInteger otherDh, byte[] publicKey, int keyId) throws GeneralSecurityException, IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataWriter.writeBigInteger(signerDh, out);
		DataWriter.writeBigInteger(otherDh, out);
		DataWriter.writeData(publicKey, out);
		DataWriter.writeInt(keyId, out);
		return hmac(signedMacKey, out.toByteArray());
	}

	private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data);
	}

	private static byte[] h2(byte b, BigInteger s) throws GeneralSecurityException, IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(b);
		DataWriter.writeBigInteger(s, out);
		return MessageDigest.getInstance("SHA-256").digest(out.toByteArray());
	}
}
