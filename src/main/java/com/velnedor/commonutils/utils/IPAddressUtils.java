/*
 * Validates, joins and splits the dotted parts of an IPv4 address shown in an array of text
 * fields, one part per field, with a dot between parts.
 */
package com.velnedor.commonutils.utils;

import android.widget.EditText;

/**
 * IPv4 addresses typed into four input fields.
 */
public class IPAddressUtils {

    /**
     * One dotted part: 1 to 3 digits, 0 to 255.
     */
    public static boolean isValidIPPart(String part) {
        if (part == null || part.length() == 0 || part.length() > 3) {
            return false;
        }
        for (int i = 0; i < part.length(); i++) {
            if (!Character.isDigit(part.charAt(i))) {
                return false;
            }
        }
        // At most three digits reach this point, so parseInt cannot overflow; "007" passes as 7.
        return Integer.parseInt(part) <= 255;
    }

    public static String combineIPFourPartsIntoIPAddress(EditText[] ipPartEdits) {
        StringBuilder ipAddress = new StringBuilder();
        for (int i = 0; i < ipPartEdits.length; i++) {
            if (i > 0) {
                ipAddress.append('.');
            }
            // Fields are joined as typed, without validation, so an empty second field gives e.g.
            // "10..0.1".
            ipAddress.append(ipPartEdits[i].getText().toString().trim());
        }
        return ipAddress.toString();
    }

    public static void populateIPAddressIntoIPFourParts(EditText[] ipPartEdits, String ipAddress) {
        if (ipPartEdits == null) {
            return;
        }
        // split takes a regex, so the dot is escaped; a null address clears every field.
        String[] parts = ipAddress == null ? new String[0] : ipAddress.trim().split("\\.");
        for (int i = 0; i < ipPartEdits.length; i++) {
            // Fields past the last part are blanked, and parts beyond the number of fields are
            // dropped.
            ipPartEdits[i].setText(i < parts.length ? parts[i] : "");
        }
    }

}
