/*
 * Builds flag and menu icons as GradientDrawables, a 48x32 rectangle or a 48x48 oval.
 */
package vpn.client.app.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Placeholder flags: a coloured shape whose colour comes from the country code.
 */
public class IconUtil {

    public static Drawable getFlag(String country) {
        return shape(country, GradientDrawable.RECTANGLE, 48, 32);
    }

    public static Drawable getMenuIcon(String country) {
        return shape(country, GradientDrawable.OVAL, 48, 48);
    }

    private static Drawable shape(String country, int kind, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(kind);
        drawable.setSize(width, height);
        // Lower-casing first gives "US" and "us" the same colour; a null code is treated like an
        // empty one.
        int hash = (country == null ? "" : country.toLowerCase()).hashCode() * 0x9E3779B1;
        // The top 24 bits of the hash become the RGB value, and 0xFF000000 makes the colour fully
        // opaque.
        drawable.setColor(0xFF000000 | (hash >>> 8));
        return drawable;
    }
}
