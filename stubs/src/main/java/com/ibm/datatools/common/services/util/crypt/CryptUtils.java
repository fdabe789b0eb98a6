/*
 * Stand-in for an outside utility (com.ibm.datatools.common.services.util.crypt.CryptUtils) that
 * encrypts the passwords kept in response files. Any reversible scheme serves: AES under a key
 * built into the stand-in, then Base64.
 */
package com.ibm.datatools.common.services.util.crypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

	private static final SecretKeySpec KEY = new SecretKeySpec(
			"stubs.CryptUtils".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encryptString(String plain) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptString(String encrypted) throws IOException {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, KEY);
			return new String(c.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IOException("Not an encrypted value", e);
		} catch (IllegalArgumentException e) {
			throw new IOException("Not an encrypted value", e);
		}
	}
}
