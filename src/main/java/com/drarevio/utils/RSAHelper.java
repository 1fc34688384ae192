/*
 * Encrypts and decrypts short text with RSA keys given as Base64 text. encrypt parses an X.509
 * public key, encrypts the text's UTF-8 bytes and returns the result as single-line Base64.
 * decrypt parses a PKCS#8 private key, decodes the Base64 cipher and reads the plaintext back as
 * UTF-8. Both share decodeKey, so bad key text of either kind surfaces as a checked
 * InvalidKeySpecException.
 */
package com.drarevio.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAHelper {
    /**
     * With PKCS#1 v1.5 padding, one doFinal takes at most the key size less 11 bytes, e.g. 117
     * bytes for a 1024-bit key; longer input throws IllegalBlockSizeException.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * @param keyProfile Base64 text of an X.509 public key
     * @return the Base64 text of the cipher
     */
    public static String encrypt(String keyProfile, String plainText) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodeKey(keyProfile));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(keySpec));
        // NO_WRAP keeps the cipher text on one line, without newlines.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * @param keyProfile Base64 text of a PKCS#8 private key
     * @param cipherText Base64 text of the cipher
     */
    public static String decrypt(String keyProfile, String cipherText) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decodeKey(keyProfile));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(keySpec));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
    }

    private static byte[] decodeKey(String keyProfile) throws InvalidKeySpecException {
        try {
            return Base64.decode(keyProfile, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeySpecException(e);
        }
    }
}
