/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, carried as Base64. The
 * String methods turn the IV, key and text into UTF-8 bytes and call the byte-array methods. They
 * map any failure to null, which AccountApi treats as a failed request.
 */
package app.allezo;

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

public enum AesCodec {

    ;// static helpers only

    /**
     * Returns null for invalid Base64, a wrong key or IV length, or padding that does not check
     * out.
     */
    public static String decrypt(String text, String iv, String key) {
        try {
            byte[] cipherText = Base64.decode(text, Base64.DEFAULT);
            byte[] plainText = decrypt(iv.getBytes("UTF-8"), key.getBytes("UTF-8"), cipherText);
            return new String(plainText, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String text, String iv, String key) {
        try {

            // Base64.DEFAULT wraps lines and adds a trailing newline; a 20-byte text encrypts to
            // 32 bytes, which become 44 Base64 characters plus that newline.
            return Base64.encodeToString(encrypt(iv.getBytes("UTF-8"), key.getBytes("UTF-8"), text.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * AES needs a 16, 24 or 32-byte key and CBC a 16-byte IV, or init throws. PKCS5 always adds 1
     * to 16 bytes, so 20 bytes encrypt to 32 and 32 bytes to 48.
     */
    public static byte[] encrypt(byte[] iv, byte[] key, byte[] plainText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");


        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

        return cipher.doFinal(plainText);
    }

    /**
     * Needs the IV and key used for encryption; a mismatch usually surfaces as
     * BadPaddingException.
     */
    public static byte[] decrypt(byte[] iv, byte[] key, byte[] cipherText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

        return cipher.doFinal(cipherText);
    }
}
