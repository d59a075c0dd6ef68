/*
 * Dialog button handler that closes the dialog and opens the system screen asking to exempt this
 * package from battery optimization, with the result returning to the activity under request code
 * 110. If launching that screen throws, it shows a failure toast and records a skip flag in the
 * user preferences instead.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;

public class BatteryOptimizationClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public BatteryOptimizationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the dialog whether or not the intent launches.
        dialog.dismiss();
        try {
            String packageName = activity.getPackageName();

            // ask the user to exempt the app from battery optimization
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivityForResult(intent, 110);
        } catch (Exception e) {
            // Any exception while building or starting the intent lands here. The stored true flag
            // is the lasting trace of the failure, and apply writes it asynchronously.
            Toast.makeText(activity, R.string.battery_settings_failed, Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = MainActivity.getUserStore(activity).prefs.edit();
            editor.putBoolean("KEY_BATTERY_SAVE_SKIP", true);
            editor.apply();
        }
    }
}
