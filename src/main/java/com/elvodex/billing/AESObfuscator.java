package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An Obfuscator that uses AES to obscure data. The key is derived once from the package name and
 * the device hash, and kept for the life of the process, so later instances reuse it whatever they
 * are given.
 */
public class AESObfuscator implements Obfuscator {
	private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final byte[] IV =
		{ 93, -12, 40, 7, -66, 118, 25, -3, 81, -104, 60, 14, -27, 102, 33, -90 };
	/** Prefixed to the plain text, so text this obfuscator did not make is told apart **/
	private static final String HEADER = "com.elvodex.billing.AESObfuscator-1|";

	private static SecretKey sKey;

	private final Cipher mEncryptor;
	private final Cipher mDecryptor;

	public AESObfuscator(String packageName, String deviceHash) {
		try {
			synchronized (AESObfuscator.class) {
				if (sKey == null) {
					SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
					PBEKeySpec keySpec = new PBEKeySpec(deviceHash.toCharArray(),
							packageName.getBytes(StandardCharsets.UTF_8), 1024, 256);
					sKey = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
				}
			}
			mEncryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			mEncryptor.init(Cipher.ENCRYPT_MODE, sKey, new IvParameterSpec(IV));
			mDecryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			mDecryptor.init(Cipher.DECRYPT_MODE, sKey, new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES is not available", e);
		}
	}

	/**
	 * @return whether the key has been made
	 */
	public static synchronized boolean isReady() {
		return sKey != null;
	}

	public String obfuscate(String original) {
		try {
			byte[] encrypted = mEncryptor.doFinal((HEADER + original).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES is not available", e);
		}
	}

	public String unobfuscate(String obfuscated) throws ValidationException {
		try {
			String result = new String(mDecryptor.doFinal(Base64.decode(obfuscated, Base64.NO_WRAP)),
					StandardCharsets.UTF_8);
			if (!result.startsWith(HEADER)) {
				throw new ValidationException("not made by this obfuscator");
			}
			return result.substring(HEADER.length());
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			// Not Base64, or not encrypted with this key
			throw new ValidationException(e.getMessage());
		}
	}
}
