/*
 * Turns a string into its SHA-1 digest written as lower-case hex text, through one static method
 * with no shared state.
 */
package com.velnedor.commonsecurity.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex text.
 */
public class HashUtils {

    /**
     * SHA-1 of the UTF-8 bytes of source, as 40 lower-case hex characters.
     */
    public static String computeSHA1Hash(String source) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] digest = messageDigest.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte digestByte : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
                // gives "ff" rather than the sign-extended "ffffffff".
                String hex = Integer.toHexString(digestByte & 0xff);
                // Values below 16 yield one digit; padding keeps every byte at two, so 10 becomes
                // "0a".
                if (hex.length() < 2) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

}
