/*
 * Persists the battery dialog's "don't remind again" checkbox to preferences and closes that
 * dialog when the box gets checked.
 */
package vpn.client.app.ui;

import android.widget.CompoundButton;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * "Don't remind again" is kept, and closes the battery dialog.
 */
public class BatteryCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public BatteryCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The value is written on every toggle, so unchecking stores false again; apply saves in
        // the background.
        MainActivity.getUserStore(activity).prefs.edit().putBoolean("KEY_BATTERY_SAVE_SKIP", checked).apply();
        // Unchecking leaves the dialog open, and the null check covers a dialog that is not there.
        if (checked && MainActivity.getBatteryDialog(activity) != null) {
            MainActivity.getBatteryDialog(activity).dismiss();
        }
    }
}
