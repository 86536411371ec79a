package com.velnedor.commonutils.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public class Base64Utils {

    public static String encode(String source) {
        if (source == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(source.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Tolerates surrounding whitespace and line breaks in the encoded text
        return new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }

}
