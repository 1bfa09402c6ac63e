/*
 * Encrypts a string with AES in CBC mode and returns Base64 text; any failure, including a null
 * argument, is logged and turned into an empty string rather than thrown.
 */
package app.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the 16-character key as both key and IV, Base64 out.
 */
public abstract class CipherUtils {

	/** Returns "" when the text or key is missing or the key is not 16 bytes. */
	public static String encrypt(String plain, String key) {
		try {
			// The key's UTF-8 bytes serve as both key and IV, so the key must encode to exactly 16
			// bytes; non-ASCII characters count by their multi-byte encoding.
			byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the output on one line with no line breaks.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.logError("CipherUtils", "encrypt failed: " + e);
			return "";
		}
	}
}
