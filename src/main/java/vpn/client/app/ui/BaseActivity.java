package vpn.client.app.ui;

import android.app.ActionBar;
import android.app.Activity;

public class BaseActivity extends Activity {

    /**
     * The action bar, or null when the window has none.
     */
    public a.b.h.a.d f() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a.b.h.a.d(actionBar);
    }
}
