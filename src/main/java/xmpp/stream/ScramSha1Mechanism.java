package xmpp.stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.pqc.math.linearalgebra.ByteUtils;

import unnamed.Log2;
import util.Base642;
import util.StringUtils;

public class ScramSha1Mechanism extends SaslMechanism {
	
	static private Map saltedPasswordCache = new LinkedHashMap();
	
	static private Map serverKeyCache = new LinkedHashMap();
	
	/**
	 * The client nonce sent in the client-first-message.
	 */
	private String clientNonce;
	
	/**
	 * State variable representing our client-first-message-bare.
	 */
	private String clientFirstBare;
	
	/**
	 * The expected server signature, compared against the server's final message
	 * so that state == 3 if the signatures match.
	 */
	private byte[] serverSignature;
	
	@Override
	protected String getMechanismName() {
		return "SCRAM-SHA-1";
	}
	
	/**
	 * Build the :
	 *  n,,n=user,r=nonce
	 * @return An initial response.
	 */
	@Override
	protected byte[] buildInitialResponse(ConnectionState sessionData) throws IOException {
		
		// SASLprep normalizes with NFKC; StringUtils.normalize is the phone-number one
		String username =  Normalizer.normalize(Jid.extractNode(sessionData.username),Normalizer.Form.NFKC);
		
		// Build client nonce
		clientNonce = StringUtils.randomString(32);
		
		// Client first-message-bare
		clientFirstBare = String.format("n=%s,r=%s",escapeUsername(username),clientNonce);
		
		// Client first-message, without channel binding or authzid
		return String.format("n,,%s",clientFirstBare).getBytes("UTF-8");
	}
	
	@Override
	protected String evaluateChallenge(String challenge,ConnectionState sessionData)
	 throws IOException {
		
		// First state
		if(state == 1) {
			Vector serverFirstMessage = StringUtils.split(challenge,',');
			
			if(serverFirstMessage.size() < 3) {
				Log2.error("SCRAM-SHA-1 - Invalid challenge attribute. Size is only "+serverFirstMessage.size());
				return null;
			}
			
			String authToServerNonce = "";
			String serverIteration = "";
			String serverSalt = "";
			
			for(int index=0;index < serverFirstMessage.size(); index++) {
				String attribute = (String)serverFirstMessage.elementAt(index);
				if(attribute.length() < 2 || attribute.charAt(1) != '=') {
					Log2.error("SCRAM-SHA-1 - Invalid format of attribute "+attribute);
					return null;
				}
				
				// Parse attribute
				String name = attribute.substring(0,1);
				String value = attribute.substring(2,attribute.length());
				
				if(name.equals("r")) {
					authToServerNonce = value;
				}
				else if(name.equals("i")) {
					serverIteration = value;
				}
				else if(name.equals("s")) {
					serverSalt = value;
				}
			}
			
			// Verify nonce
			if(StringUtils.isEmpty(authToServerNonce)) {
				return null;
			}
			else if(authToServerNonce.length() <= clientNonce.length()) {
				return null;
			}
			else if(!authToServerNonce.substring(0,clientNonce.length()).equals(clientNonce)) {
				return null;
			}
			
			// Verify iterations
			if(StringUtils.isEmpty(serverIteration)) {
				return null;
			}
			int maximumIterations;
			try {
				maximumIterations = Integer.parseInt(serverIteration);
			}
			catch(NumberFormatException e) {
				Log2.error("SCRAM-SHA-1 - Invalid iteration count "+serverIteration);
				return null;
			}
			
			// Verify salt
			if(StringUtils.isEmpty(serverSalt)) {
				return null;
			}
			
			// Client final message. Not including the proof
			String clientFinalMessageWithoutProof = String.format
			(
				"c=%s,r=%s",Base642.encodeString("n,,"),authToServerNonce
			);
			
			// A. Auth message: client-first-message-bare + , + server-first-message + , + client-final-message without the proof
			byte[] authMessage = String.format
			(
				"%s,%s,%s",
				clientFirstBare,
				challenge,
				clientFinalMessageWithoutProof
			)
			.getBytes("UTF-8");
			
			// Cache
			String passwordCacheKey = sessionData.password+","+serverSalt;
			byte[] clientKey = (byte[])saltedPasswordCache.get(passwordCacheKey);
			byte[] serverKey = (byte[])serverKeyCache.get(passwordCacheKey);
			// Only derive the keys when they aren't cached
			if(clientKey == null || serverKey == null) {
				// B. Salted password
				byte[] saltedPassword = pbkdf2(
					Normalizer.normalize(sessionData.password,Normalizer.Form.NFKC),Base642.decode(serverSalt),maximumIterations
				);
				
				// C. ServerKey with HMAC of SaltedPassword
				serverKey = hmac(saltedPassword,"Server Key".getBytes("UTF-8"));
				
				// D. Client key with HMAC of SaltedPassword
				clientKey = hmac(saltedPassword,"Client Key".getBytes("UTF-8"));
				
				saltedPasswordCache.put(passwordCacheKey,clientKey);
				serverKeyCache.put(passwordCacheKey,serverKey);
			}
			
			// The server signature depends on this exchange's auth message
			serverSignature = hmac(serverKey,authMessage);
			
			// E. StoredKey from the ClientKey
			byte[] storedKey = StringUtils.digest(clientKey,(byte)0,false);
			
			// F. Client signature with the HMAC of the StoreKey with the authMesage
			byte[] clientSignature = hmac(storedKey,authMessage);
			
			// G. Client proof with clientSignature XOR clientKey
			byte[] clientProof = new byte[clientKey.length];
			for(int i=0; i<clientProof.length; i++) {
				clientProof[i] = (byte)(clientKey[i] ^ clientSignature[i]);
			}
			
			// Send final
			return String.format("%s,p=%s",clientFinalMessageWithoutProof,Base642.encode(clientProof,8));
		}
		
		else if(state == 2) {
			// Verify server signature
			String myServerSignature = "v="+Base642.encode(serverSignature,8);
			if(!myServerSignature.equals(challenge)) {
				return null;
			}
			
			// Transition to stream
			state = 3;
		}
		
		return null;
	}
	
	private String escapeUsername(String username) {
		
		StringBuilder escape = new StringBuilder((int)(username.length()*1.1));
		char ch;
		
		for(int i=0;i<username.length();i++) {
			ch = username.charAt(i);
			switch(ch) {
				case ',':
					escape.append("=2C");
				break;
				case '=':
					escape.append("=3D");
				break;
				default:
					escape.append(ch);
				break;
			}
		}
		
		return escape.toString();
	}
	
	private byte[] hmac(byte[] key, byte[] data) {
		// HMAC with sha1
		Mac mac;
		
		try {
			mac = Mac.getInstance("HmacSHA1");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		
		try {
			mac.init(new SecretKeySpec(key,"HmacSHA1"));
		} catch (InvalidKeyException e) {
			return null;
		}
		
		return mac.doFinal(data);
	}
	
	/**
	 * Hi(str,salt,i) = U1 xor U2 ... ^ Ui
	 *   SaltedPassword := Hi(Normalize(password), salt, i)
	 *   U1   := HMAC(str, salt + INT(1))
	 *   U2   := HMAC(str, U1)
	 *   ...
	 *   Ui-1 := HMAC(str, Ui-2)
	 *   Ui   := HMAC(str, Ui-1)
	 * password = str from right above
	 * 
	 * @return Returns bits, not hex.
	 */
	private byte[] pbkdf2(String password,byte[] salt,int i) {
		byte[] key = password.getBytes(Charset.forName("UTF-8"));
		byte[] u;
		
		// Base case
		byte[] prevU = hmac(key,ByteUtils.concatenate(salt,new byte[]{0,0,0,1}));
		byte[] temp = (byte[])prevU.clone();
		
		for(int ui=1;ui<i;ui++) {
			u = hmac(key,prevU);
			
			for(int xor = 0; xor < u.length; xor++) {
				temp[xor] ^= u[xor];
			}
			
			prevU = u;
		}
		
		return temp;
	}
}
