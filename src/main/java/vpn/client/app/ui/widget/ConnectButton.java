/*
 * TextView drawn as the connect button. Each showX method picks a colour resource and a string
 * resource for one VPN state and passes both to show(), which sets the background colour and text.
 */
package vpn.client.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;

/**
 * The round connect button: a plain colour and a word for each state.
 */
public class ConnectButton extends TextView {

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Starts in the disconnected look, so the button reads as connect before any state
        // arrives.
        showDisconnected();
    }

    public void showConnected() {
        show(R.color.main_accent, R.string.button_disconnect);
    }

    public void showConnecting() {
        show(R.color.main_yellow, R.string.connecting);
    }

    public void showDisconnected() {
        show(R.color.main_plain, R.string.button_connect);
    }

    public void showDisconnecting() {
        // Shares main_yellow with showConnecting; only the text tells these two in-between states
        // apart.
        show(R.color.main_yellow, R.string.disconnecting);
    }

    public void showError() {
        show(R.color.main_error, R.string.button_retry);
    }

    public final void show(int color, int text) {
        setBackgroundColor(getResources().getColor(color));
        setText(text);
    }
}
