/*
 * Dialog button handler that records KEY_SHARED and opens the system share chooser with the given
 * uri as plain text.
 */
package vpn.client.app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;

public class ShareClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String uri;

    public ShareClickListener(MainActivity activity, String uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.getUserStore(activity).prefs.edit().putBoolean("KEY_SHARED", true).apply();
        // An ACTION_SEND intent of type text/plain with EXTRA_TEXT is what share targets accept,
        // and createChooser lets the user pick one under the share_msg_title heading.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, uri);
        MainActivity.asActivity(activity).startActivity(Intent.createChooser(intent, activity.getString(R.string.share_msg_title)));
    }
}
