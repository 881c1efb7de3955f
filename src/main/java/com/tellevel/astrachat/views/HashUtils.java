/*
 * Derives a short hash for an answer string in deriveShortHash. An empty answer yields null. An
 * empty longAnswerHash triggers a new SHA-1 over answer plus salt. Otherwise the given long hash
 * is returned unchanged.
 */
package com.tellevel.astrachat.views;

import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.Base642;

public class HashUtils {

	public static String deriveShortHash(String answer, String longAnswerHash,
			String salt) {

		String returnValue = longAnswerHash;

		if (StringUtils.isEmpty(answer)) {
			returnValue = null;
		} else if (StringUtils.isEmpty(longAnswerHash)) {

			try {

				// The digest is taken over the UTF-8 bytes of answer followed by salt, then
				// encoded with Base642.
				String preshortHash = Base642.encode(MessageDigest
						.getInstance("SHA-1").digest(
								(answer + salt).getBytes("UTF-8")));
				// Truncated to the answer's length; a 6-character answer keeps the first 6 encoded
				// characters.
				returnValue = preshortHash.substring(0,
						Math.min(preshortHash.length(), answer.length()));

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// Missing SHA-1 or UTF-8 support is rethrown as an Error rather than returned as
				// null.
				throw new Error(e);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new Error(e);
			}
		}
		return returnValue;
	}
}
