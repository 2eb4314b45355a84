package com.obbemex.encryption;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text fields of every record before they are stored. AES in CBC mode with a
 * random IV per value; the output is Base64 of IV followed by ciphertext. The key is the same on
 * every install, so backups and cloud copies decrypt on another device. A null value stays null
 * in both directions.
 */
public class KeyEncryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_PHRASE = "com.obbemex.passwordwallet.records";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec key;

	public KeyEncryption() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(UTF8));
		key = new SecretKeySpec(digest, 0, 16, "AES");
	}

	public String encryptString(String plain) {
		if (plain == null)
			return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plain.getBytes(UTF8));
			byte[] out = new byte[IV_LENGTH + enc.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws IllegalArgumentException when the text is not a value made by encryptString.
	 */
	public String decryptString(String encrypted) {
		if (encrypted == null)
			return null;
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH)
			throw new IllegalArgumentException("not an encrypted value");
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
