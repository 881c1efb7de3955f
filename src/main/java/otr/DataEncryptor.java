package otr;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.Log2;

/**
 * Provides AES methods for encrypting and decrypting arbitrary
 * byte arrays using a specific key.
 */
public class DataEncryptor {
	private final SecretKeySpec key;
	private String provider = "SC";
	
	/**
	 * Create a DataEncryptor with the provided key.
	 */
	public DataEncryptor(SecretKeySpec key) {
		this.key = key;
	}

	/**
	 * Get the java security provider name that
	 * should be used for creating Ciphers.
	 */
	protected String getProvider() {
		return provider;
	}
	
	/**
	 * Encrypt the data using AES/CBC/PKCS5Padding, a
	 * random initialization vector and the configured key.
	 */
	public CipherResult encryptCbc(byte[] decrypted) throws GeneralSecurityException {
		SecureRandom random = new SecureRandom();
		
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", getProvider());;
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		
		byte[] encryptedData = cipher.doFinal(decrypted);
		return new CipherResult(encryptedData, iv);
	}
	
	/**
	 * Decrypt the data using AES/CBC/PKCS5Padding, the
	 * provided initialization vector and the configured key.
	 */
	public byte[] decryptCbc(CipherResult cipherData) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", getProvider());;
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipherData.getIv()));
		
		byte[] decrypted = cipher.doFinal(cipherData.getData());
		return decrypted;
	}
	
	/**
	 * Encrypt the data using AES/EAX/NoPadding, a 
	 * random initialization vector and the configured key.
	 * @throws GeneralSecurityException 
	 */
	public CipherResult encryptEax(byte[] decrypted) throws GeneralSecurityException  {
		SecureRandom random = new SecureRandom();
		
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		
		Cipher cipher = Cipher.getInstance("AES/EAX/NoPadding", getProvider());;
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		
		byte[] encryptedData = cipher.doFinal(decrypted);
		return new CipherResult(encryptedData, iv);
	}
	
	/**
	 * Decrypt the data using AES/EAX/NoPadding, the
	 * provided initialization vector and the configured key.
	 * @throws GeneralSecurityException 
	 */
	public byte[] decryptEax(CipherResult cipherData) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/EAX/NoPadding", getProvider());;
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipherData.getIv()));
		
		byte[] decrypted = cipher.doFinal(cipherData.getData());
		return decrypted;
	}
	
	public byte[] encrypt(byte[] raw) {
		byte[] result = raw;
		try {
			CipherResult cipherResult = encryptEax(raw);
			result = cipherResult.getBytes();
		} catch (Exception e) {
			Log2.debug("DataEncryptor", "Failed to encrypt data : " + e);
			throw new IllegalStateException("Failed to encrypt data", e);
		}
		return result;
	}
	
	public byte[] decrypt(byte[] data) {
		byte[] result = data;
		try {
			result = decryptEax(new CipherResult(data));
		} catch(Exception e) {
			Log2.debug("DataEncryptor","Failed to decrypt data : " + e);			
		}
		return result;
	}
}
