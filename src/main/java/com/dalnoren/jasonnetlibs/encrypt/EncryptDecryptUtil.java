/*
 * Encrypts a token's UTF-8 bytes with AES (ECB mode, PKCS5 padding) under the fixed KEY, then
 * Base64-encodes the result without line wrapping.
 */
package com.dalnoren.jasonnetlibs.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptUtil {
    private static final String KEY = "dalnoren_netlibs";

    /**
     * 授权码AES加密后Base64，即存储并作为Bearer发送的值
     */
    public static String encryptAccessToken(String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            // Padding fills whole 16-byte blocks, so a 20-byte token yields 32 bytes, which encode
            // as 44 characters.
            return Base64.encodeToString(cipher.doFinal(token.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
