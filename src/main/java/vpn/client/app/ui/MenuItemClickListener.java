/*
 * Routes a tapped drawer row to the menu adapter by the row's tag, then closes the drawer.
 */
package vpn.client.app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Drawer rows: position 0 is the header; a row's tag is its menu id.
 */
public class MenuItemClickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;

    public MenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and has no menu id, so the tap is ignored and the drawer stays
        // open.
        if (position == 0) {
            return;
        }
        // The tag must be an Integer, which is unboxed for onMenuClick.
        MainActivity.getMenuAdapter(activity).onMenuClick((Integer) view.getTag());
        activity.mDrawerLayout.closeDrawer(activity.mDrawerList);
    }
}
