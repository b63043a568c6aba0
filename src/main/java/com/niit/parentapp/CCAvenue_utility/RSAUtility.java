/*
 * Encrypts text with an RSA public key given as Base64 of X.509-encoded key bytes, using PKCS#1
 * v1.5 padding. It returns the Base64 ciphertext, or null if any step fails.
 */
package com.niit.parentapp.CCAvenue_utility;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {

    public static String encrypt(String plainText, String rsaKeyBase64) {
        try {
            // Decode Base64 key
            byte[] keyBytes = Base64.decode(rsaKeyBase64, Base64.DEFAULT);

            // Generate public key
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            // Encrypt
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // With PKCS#1 padding, the UTF-8 input can be at most the key size in bytes minus 11,
            // for example 245 bytes for a 2048-bit key. Longer input throws, which ends in null.
            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));

            // Base64.DEFAULT inserts line breaks into the output.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
