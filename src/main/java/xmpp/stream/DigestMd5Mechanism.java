/*
 * SASL DIGEST-MD5 client steps, chosen by the inherited state counter. At step 1 it splits the
 * challenge on commas into key=value pairs, strips quotes, requires a single nonce and algorithm
 * and a qop of auth, and replies with username, realm, nonces, digest-uri and a response hash
 * built from the credentials. At step 2 it only looks for rspauth and moves to step 3. It sends no
 * initial response, and null is returned on every rejected challenge and after rspauth.
 */
package xmpp.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Vector;

import unnamed.Log2;
import util.Base642;
import util.StringUtils;

public class DigestMd5Mechanism extends SaslMechanism {
	@Override
	protected String evaluateChallenge(String challenge, ConnectionState state) throws IOException {
		String key;
		String val;
		Vector pairs;
		if (this.state == 1) {
			Vector items = StringUtils.split(challenge, ',');
			String nonce = "";
			String realm = "";
			String algorithm = "";
			for (int i = 0; i < items.size(); i++) {
				String pair = (String) items.elementAt(i);
				// Splits at the first '=' only, so a value such as nonce="ab==" keeps its padding.
				pairs = splitAtFirstEquals(pair);
				if (pairs.size() != 2) {
					Log2.error("DIGEST-MD5 - Invalid format of attribute " + pair);
					return null;
				}
				key = (String) pairs.elementAt(0);

				val = (String) pairs.elementAt(1);
				if (key.equals("nonce")) {
					if (!StringUtils.isEmpty(nonce)) {
						Log2.error("DIGEST-MD5 - Received double nonce");
						return null;
					}
					nonce = val.replace("\"", "");
				} else if (key.equals("realm")) {
					realm = val.replace("\"", "");
				} else if (key.equals("qop")) {
					val = val.replace("\"", "");
					if (!val.equals("auth")) {
						Log2.error("DIGEST-MD5 - qop doesn't support auth");
						return null;
					}
				} else if (key.equals("algorithm")) {
					if (!StringUtils.isEmpty(algorithm)) {
						Log2.error("DIGEST-MD5 - Double algorithm");
						return null;
					}
					// Kept as received; only its presence is checked.
					algorithm = val;
				}
			}

			if (StringUtils.isEmpty(nonce)) {
				Log2.error("DIGEST-MD5 - Server doesn't send nonce");
				return null;
			}
			if (StringUtils.isEmpty(algorithm)) {
				Log2.error("DIGEST-MD5 - Invalid algorithm");
				return null;
			}
			String userName = Jid.extractNode(state.username);

			// The client nonce has as many random bytes as the server nonce has bytes: a
			// 16-character ASCII nonce gives 16 random bytes, Base64-encoded.
			String cnonce = generateCnonce(nonce.getBytes().length);
			// The digest-uri uses state.host, and the same string goes into both the hash and the
			// reply.
			String digestUri = "xmpp/" + state.host;
			String reponse = computeResponseDigest(userName, realm, state.password, nonce, cnonce, digestUri);

			return String.format(
					"username=\"%s\",realm=\"%s\",nonce=\"%s\",cnonce=\"%s\",nc=00000001,qop=auth,digest-uri=\"%s\",response=%s,charset=utf-8",
					new Object[] { userName, realm, nonce, cnonce, digestUri, reponse });
		}
		if (this.state == 2) {
			Vector items = StringUtils.split(challenge, ',');
			for (int i = 0; i < items.size(); i++) {
				String pair2 = (String) items.elementAt(i);
				// Splits on every '=', so only pairs with exactly one '=' pass; "rspauth=ab="
				// gives three parts and is rejected.
				pairs = StringUtils.split(pair2, '=');
				if (pairs.size() != 2) {
					Log2.error("DIGEST-MD5 - Invalid format of attribute " + pair2);

					return null;
				}
				key = (String) pairs.elementAt(0);
				if (key.equals("rspauth")) {
					this.state = 3;

					return null;
				}
			}
		}

		return null;
	}

	/**
	 * The inner hash of user:realm:password stays raw bytes and is followed by :nonce:cnonce; that
	 * hash and the hash of AUTHENTICATE:digest-uri become lowercase hex, joined with nonce, nc,
	 * cnonce and qop, then hashed again. The nc 00000001 and qop auth must match the reply string.
	 */
	private String computeResponseDigest(String userName, String realm, String password, String nonce, String cnonce, String digestUri)
			throws IOException {
		String X = String.format("%s:%s:%s", new Object[] { userName, realm, password });
		byte[] HashedX = StringUtils.hash(X.getBytes(), false);

		ByteArrayOutputStream Y = new ByteArrayOutputStream();
		Y.write(HashedX);
		Y.write(String.format(":%s:%s", new Object[] { nonce, cnonce }).getBytes("UTF-8"));

		String HexHashedY = StringUtils.toHex(StringUtils.hash(Y.toByteArray(), false)).toLowerCase();

		String A2 = String.format("AUTHENTICATE:%s", new Object[] { digestUri });

		String HashedA2 = StringUtils.toHex(StringUtils.hash(A2.getBytes(), false)).toLowerCase();

		String response = String.format("%s:%s:%s:%s:%s:%s", new Object[] { HexHashedY, nonce, "00000001", cnonce,
				"auth", HashedA2 });

		String responseDigest = StringUtils.toHex(StringUtils.hash(response.getBytes(), false)).toLowerCase();

		return responseDigest;
	}

	@Override
	protected String getMechanismName() {
		return "DIGEST-MD5";
	}

	@Override
	protected byte[] buildInitialResponse(ConnectionState state) throws IOException {
		return null;
	}

	/**
	 * Without '=' the result has one element, which the caller rejects.
	 */
	private static Vector splitAtFirstEquals(String pair) {
		Vector parts = new Vector();
		int idx = pair.indexOf('=');
		if (idx < 0) {
			parts.addElement(pair);
		} else {
			parts.addElement(pair.substring(0, idx));
			parts.addElement(pair.substring(idx + 1));
		}
		return parts;
	}

	private String generateCnonce(int length) {
		byte[] nonce = new byte[length];
		SecureRandom randGen = new SecureRandom();
		randGen.nextBytes(nonce);
		return Base642.encode(nonce);
	}
}
