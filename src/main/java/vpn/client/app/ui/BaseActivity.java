package vpn.client.app.ui;

import android.app.Activity;

/**
 * Plain Activity subclass with no behaviour of its own.
 */
public class BaseActivity extends Activity {
}
