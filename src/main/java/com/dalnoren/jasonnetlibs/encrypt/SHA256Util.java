/*
 * Hashes a string's UTF-8 bytes with SHA-256 and renders the 32-byte digest as 64 lowercase hex
 * characters; any failure is rethrown unchecked.
 */
package com.dalnoren.jasonnetlibs.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class SHA256Util {
    /**
     * UTF-8字节的SHA-256，小写十六进制
     */
    public static String getSHA256StrJava(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            // Each masked byte prints as exactly two digits, for example 0x0a gives "0a".
            for (byte b : hash) builder.append(String.format("%02x", b & 0xff));
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
