/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding under one fixed key string, which also
 * supplies the IV, and carries the ciphertext as Base64.
 */
package com.lorreno.user.paypoplibrary.network.crypto;

import android.util.Base64;

import com.lorreno.user.paypoplibrary.network.utils.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Both the AES key and the 16-byte CBC IV come from these bytes, so the string must be exactly
     * 16 bytes long.
     */
    static String key = "YOUR_AES_KEY_16B";

    public static String encrypt(String str) {
        String encodeStr = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            byte[] dataToSend = str.getBytes();
            // 2. 암호화

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(key.getBytes()));

            byte[] encrypt = c.doFinal(dataToSend);

            // Padding fills whole 16-byte blocks: 5 bytes of text encrypt to 16 bytes, which is 24
            // Base64 characters.
            encodeStr = Base64.encodeToString(encrypt, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            // On any error, both methods return the literal "fail" instead of throwing, so callers
            // must check for it.
            return "fail";
        }
        return encodeStr;
    }

    public static String decrypt(String text) {

        String decodeStr = "";
        Log.i("testDecode", "decode: text " + text);
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(key.getBytes()));


            byte[] decrypt = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            decodeStr = new String(decrypt);
        } catch (Exception e) {
            e.printStackTrace();
            return "fail";
        }

        return decodeStr;


    }
}
