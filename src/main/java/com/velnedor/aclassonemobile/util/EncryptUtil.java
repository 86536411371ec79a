/*
 * Hashes text with SHA-256 and returns the digest as lower-case hex through a lazily created
 * shared instance; if the platform lacks SHA-256 the error is logged and an empty string comes
 * back.
 */
package com.velnedor.aclassonemobile.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    private static EncryptUtil instance;

    private EncryptUtil() {
    }

    public static EncryptUtil getInstance() {
        if (instance == null) {
            instance = new EncryptUtil();
        }
        return instance;
    }

    /**
     * SHA-256 of the UTF-8 text as 64 lower-case hex digits, e.g. "abc" gives "ba7816bf...".
     */
    public String parseString2SHA256Str(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask turns the signed byte into 0..255 so that -1 prints as "ff" and not as
                // a sign-extended value, and %02x pads 10 to "0a", which keeps every byte at
                // exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            LogHelper.debugLog("EncryptUtil", "parseString2SHA256Str", e);
            return "";
        }
    }
}
