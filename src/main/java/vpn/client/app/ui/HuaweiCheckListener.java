/*
 * Persists the vendor dialog's "don't ask again" checkbox to preferences and closes that dialog
 * once the box is checked.
 */
package vpn.client.app.ui;

import android.widget.CompoundButton;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * "Don't ask again" is kept, and closes the vendor dialog.
 */
public class HuaweiCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public HuaweiCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The value is saved on every toggle, so unchecking writes false back.
        MainActivity.getUserStore(activity).prefs.edit().putBoolean("KEY_HUA_WEI_ALERT_SKIP", checked).apply();
        // Unchecking leaves the dialog open, and the null check covers a dialog that is not there.
        if (checked && MainActivity.getHuaweiDialog(activity) != null) {
            MainActivity.getHuaweiDialog(activity).dismiss();
        }
    }
}
