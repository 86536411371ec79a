package com.velnedor.commonutils.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting.
 */
public class NumberUtils {

    /**
     * Rounds half up to the given decimals: (85.25, 1) gives "85.3", (80, 1) gives "80.0".
     */
    public static String doubleFormater(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

}
