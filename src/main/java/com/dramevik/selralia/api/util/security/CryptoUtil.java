/*
 * Static crypto and encoding helpers with no shared state: AES key generation, AES-CBC decryption,
 * RSA-OAEP encryption with a public key loaded from PEM text, and Base64 and hex conversion.
 */
package com.dramevik.selralia.api.util.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. A wrong key or
     * altered data usually shows up as BadPaddingException.
     */
    public static byte[] AESDecrypt(byte[] encrypted, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher ciper = getAESDecryptCipher(key, iv);
        return ciper.doFinal(encrypted);
    }

    public static String byteToBase64(byte[] data) {
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] base64ToBytes(String data) {
        // DEFAULT decoding skips whitespace, and malformed input throws IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String bytesToHex(byte[] data) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            // Masking maps each byte to 0..255 so the index is never negative. For example, byte
            // -1 becomes 255, both nibbles are 15, and the output is "FF".
            int v = data[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static Cipher getAESDecryptCipher(byte[] key, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // CBC needs the 16-byte IV given at init, and the returned cipher is ready for update or
        // doFinal.
        Cipher ciper = Cipher.getInstance("AES/CBC/PKCS7Padding");
        ciper.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

        return ciper;
    }

    public static byte[] RSAEncrypt(byte[] data, PublicKey key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // OAEP with SHA-256 limits the input to the key length in bytes minus 66, so a 2048-bit
        // key takes at most 190 bytes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static PublicKey loadPublicKey(String stored) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        String begin = "-----BEGIN PUBLIC KEY-----";
        String end = "-----END PUBLIC KEY-----";

        // Stripping the PEM markers and line breaks leaves the Base64 of the DER key that
        // X509EncodedKeySpec expects.
        String data = stored.replace(begin, "").replace(end, "");

        byte[] raw = Base64.decode(data.replaceAll("\n", "").replaceAll("\r", "").getBytes("UTF-8"), Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(raw);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(spec);
    }

    public static SecretKey generateAESSecretKey(int keySize) throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // keySize is in bits, normally 128, 192 or 256.
        keyGenerator.init(keySize);
        return keyGenerator.generateKey();
    }
}
