package otr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.crypto.AsymmetricCipherKeyPair;

/**
 * The encrypted, MACed part that the reveal-signature and signature messages share: the sender's
 * long-term public key, its DH key id and its signature.
 */
abstract class AkeSignatureMessage extends MessageBase implements OtrMessage
{
	private final boolean reveal;
	private byte[] encrypted;
	private byte[] mac;
	private byte[] signerKey;
	private DSAPublicKey signerPublicKey;
	private int keyId;

	protected AkeSignatureMessage(byte type, boolean reveal)
	{
		super((short) 3, type);
		this.reveal = reveal;
	}

	protected void readSignature(InputStream in) throws IOException
	{
		encrypted = DataReader.readData(in);
		mac = DataReader.readMac(in);
	}

	/**
	 * Check the MAC, decrypt, and check the sender's signature; the key id and keys are known
	 * only after this.
	 */
	public void verify(AsymmetricCipherKeyPair ours, BigInteger theirDh) throws GeneralSecurityException, IOException
	{
		AkeKeys keys = new AkeKeys(ours, theirDh, reveal);
		verifyMac(mac, keys.mac(encrypted));

		ByteArrayInputStream in = new ByteArrayInputStream(keys.crypt(Cipher.DECRYPT_MODE, encrypted));
		byte[] key = DataReader.readData(in);
		int id = DataReader.readInt(in);
		byte[] signature = DataReader.readData(in);

		DSAPublicKey publicKey = (DSAPublicKey) KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(key));
		Signature verifier = Signature.getInstance("SHA1withDSA");
		verifier.initVerify(publicKey);
		verifier.update(keys.authenticator(theirDh, keys.ourDh, key, id));
		if (!verifier.verify(signature))
		{
			throw new GeneralSecurityException("AKE signature does not verify");
		}

		signerKey = key;
		signerPublicKey = publicKey;
		keyId = id;
	}

	/**
	 * The sender's DH key id.
	 */
	public int getKeyId()
	{
		return keyId;
	}

	/**
	 * The sender's long-term public key, encoded.
	 */
	public byte[] getSignerKey()
	{
		return signerKey;
	}

	public DSAPublicKey getSignerPublicKey()
	{
		return signerPublicKey;
	}
}
