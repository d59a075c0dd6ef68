/*
 * Static helpers for a generated username, the device maker and the installed version code.
 */
package vpn.client.app.util;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class AppUtil {

    /**
     * A new username for the first-run registration.
     */
    public static String createUsername(Context ctx) {
        // A random UUID without its dashes is 32 hex digits, so every name is "u" plus 32
        // characters.
        return "u" + UUID.randomUUID().toString().replace("-", "");
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getVersionCode(Context ctx) {
        try {
            // Any failure in the lookup yields 0.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
