/*
 * Converts strings to and from AES ciphertext. aesEncode turns UTF-8 text into Base64 text without
 * line breaks, and aesDecode reverses it. Both use the key string from Check.getKey with
 * AES/ECB/PKCS7Padding from the "BC" provider, and both return null after printing the stack trace
 * when anything fails.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.util.Base64;

import cheung.aescheck.Check;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * The raw bytes of this string, in the platform default charset, become the AES key, so their
     * length must be 16, 24 or 32.
     */
    private static final String encryptKey = Check.getKey();
    public static final String ALGORITHM = "AES/ECB/PKCS7Padding";


    public static String aesDecode(String encode) {
        try {
            // getInstance throws when the "BC" provider is not registered, and the catch block
            // then makes the method return null.
            Cipher cipher = Cipher.getInstance(ALGORITHM, "BC");
            Key sk = new SecretKeySpec(encryptKey.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            byte[] original = cipher.doFinal(base64Decode(encode));
            String originalString = new String(original, StandardCharsets.UTF_8);
            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String aesEncode(String plainText) {
        byte[] cipherBytes = null;
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM, "BC");
            Key sk = new SecretKeySpec(encryptKey.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, sk);
            cipherBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Strips any CR, LF or CRLF sequence so the result is always one line.
        return base64Encode(cipherBytes).replaceAll("(\\r\\n|\\r|\\n|\\n\\r)", "");
    }

    public static String base64Encode(byte[] inputByte) {
        return new String(Base64.encode(inputByte, Base64.NO_WRAP));
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. aesDecode catches it and
     * returns null.
     */
    public static byte[] base64Decode(String inputWords) throws Exception {
        return Base64.decode(inputWords, Base64.NO_WRAP);
    }
}
