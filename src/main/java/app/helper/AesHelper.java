/*
 * Encrypts and decrypts strings with AES under a key derived from an app id, and wraps the
 * ciphertext twice for transport. encrypt runs the raw text through the cipher, writes the bytes
 * as uppercase hex and Base64-encodes that hex text. decrypt undoes the same steps in reverse
 * order. Both paths call deriveKey with the app id bytes, so a value can only be read back with
 * the same app id. Null or empty input returns null instead of throwing.
 */
package app.helper;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesHelper {

  private static final byte[] iv = {
    0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
    0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0
  };

  private static void appendHexByte(StringBuffer sb, byte b) {
    // Masking with 0x0f after the shift drops sign extension: byte 0xAB is -85, -85 >> 4 is -6,
    // and -6 & 0x0f is 10, giving 'A'; then 0xAB & 0x0f is 11, giving 'B'.
    sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f));
    sb.append("0123456789ABCDEF".charAt(b & 0x0f));
  }

  public static String decrypt(String appId, String encoded) throws
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
      if (encoded == null || encoded.equals("")) return null;

      byte[] appIdBytes = appId.getBytes();
      System.arraycopy(appIdBytes, 0, iv, 0, appIdBytes.length < 16 ? appIdBytes.length : 16);

      // The Base64 layer holds hex text rather than raw ciphertext, so it is decoded to a string
      // first and then parsed two characters at a time.
      String hexStr = new String(Base64.decode(encoded, Base64.DEFAULT));

      byte[] keyBytes = deriveKey(appIdBytes);
      byte[] dataBytes = hexToBytes(hexStr);
      byte[] decrypted = aesDecrypt(keyBytes, dataBytes);

      return new String(decrypted);
    }

  private static byte[] aesDecrypt(byte[] keyBytes, byte[] encoded) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, key);

    byte[] decrypted = cipher.doFinal(encoded);

    return decrypted;
  }

  public static String encrypt(String appId, String raw) throws
    InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
      if (raw == null || raw.equals("")) return null;

      byte[] appIdBytes = appId.getBytes();
      byte[] keyBytes = deriveKey(appIdBytes);
      byte[] dataBytes = raw.getBytes();
      byte[] encrypted = aesEncrypt(keyBytes, dataBytes);

      String hexStr = bytesToHex(encrypted);

      return Base64.encodeToString(hexStr.getBytes(), Base64.DEFAULT);
    }

  private static byte[] aesEncrypt(byte[] keyBytes, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.ENCRYPT_MODE, key);

    byte[] encrypted = cipher.doFinal(data);

    return encrypted;
  }

  /**
   * Seeds a SHA1PRNG generator with the app id bytes and hands it to the AES key generator. It
   * tries a 256-bit key first, then 192, then 128 if a size is rejected, and returns the raw key
   * bytes.
   */
  private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
    byte[] keyBits;
    KeyGenerator kgen = KeyGenerator.getInstance("AES");
    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    sr.setSeed(seed);
    try {
      kgen.init(256, sr);
    } catch (Exception e1) {
      try {
        kgen.init(192, sr);
      } catch (Exception e2) {
        kgen.init(128, sr);
      }
    }
    keyBits = kgen.generateKey().getEncoded();

    return keyBits;
  }

  public static byte[] hexToBytes(String hexString) {
    // Each output byte takes two characters, so an odd trailing character is ignored; "7F80" gives
    // 127, then 128 cast to byte, which is -128.
    int length = hexString.length() / 2;
    byte[] bytes = new byte[length];
    for (int index = 0; index < bytes.length; index++) {
      int startPos = index * 2;
      bytes[index] = (byte) Integer.parseInt(hexString.substring(startPos, startPos + 2), 16);
    }
    return bytes;
  }

  public static String bytesToHex(byte[] data) {
    if (data == null) {
      return "";
    }

    StringBuffer sb = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      appendHexByte(sb, data[i]);
    }

    return sb.toString();
  }
}
