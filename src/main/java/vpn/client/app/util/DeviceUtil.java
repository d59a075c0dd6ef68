package vpn.client.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Device facts sent with the API requests, and the engine's last log line.
 */
public class DeviceUtil {

    public static String getChannel(Context ctx) {
        return "google";
    }

    public static String getAlias(Context ctx) {
        return Build.MODEL;
    }

    /**
     * Hash of the app's signing certificate, "" when there is none.
     */
    public static String getSign(Context ctx) {
        try {
            Signature[] sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return sigs != null && sigs.length > 0 ? Integer.toHexString(sigs[0].hashCode()) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalGeo(Context ctx) {
        return Locale.getDefault().getCountry();
    }

    /**
     * The last non-empty line of the engine's log (files/charon.log), null if none.
     */
    public static String readLastError(Context ctx) {
        File log = new File(ctx.getFilesDir(), "charon.log");
        String last = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(log))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    last = line;
                }
            }
        } catch (Exception e) {
            // no log yet
        }
        return last;
    }
}
