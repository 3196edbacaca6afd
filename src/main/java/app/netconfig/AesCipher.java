/*
 * AES/CBC/PKCS5Padding helpers with Base64 text, using the same scheme as AesCodec. ConfigUploader
 * uses them for request bodies, replies and the cached config.
 */
package app.netconfig;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public enum AesCipher {
    ;

    /**
     * The String helpers take text, IV and key in that order, while the byte helpers take IV, key
     * and data. postPayload must reorder its own key-then-IV arguments to match.
     */
    public static String decrypt(String text, String iv, String key) {
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            bytes = AesCipher.decrypt(iv.getBytes("UTF-8"), key.getBytes("UTF-8"), bytes);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any failure, from invalid Base64 to a wrong key or bad padding, yields null, and
            // uploadConfig then stops.
            return null;
        }
    }

    public static String encrypt(String text, String iv, String key) {
        try {
            return Base64.encodeToString(AesCipher.encrypt(iv.getBytes("UTF-8"), key.getBytes("UTF-8"), text.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes; padding adds 1 to 16 bytes, so 16
     * bytes of text become 32.
     */
    public static byte[] encrypt(byte[] iv, byte[] key, byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        return cipher.doFinal(text);
    }

    public static byte[] decrypt(byte[] iv, byte[] key, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        return cipher.doFinal(encrypted);
    }

}
