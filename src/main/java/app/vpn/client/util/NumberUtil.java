/*
 * Price formatting is fixed to Locale.US, so the decimal separator is always a dot.
 */
package app.vpn.client.util;

import java.util.Locale;

public class NumberUtil {

    /**
     * Two decimals, e.g. 4.5 → "4.50".
     */
    public static String formatPrice(double price) {
        return String.format(Locale.US, "%.2f", price);
    }
}
