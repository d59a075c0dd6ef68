package vpn.client.app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import vpn.client.app.ui.menu.ActivityCallbacks;

/**
 * Ties the drawer to the action bar's home button.
 */
public class ActionBarToggle implements DrawerLayout.DrawerListener {

    public final Activity activity;
    public final DrawerLayout drawerLayout;
    public final int openRes;
    public final int closeRes;
    /**
     * True once an indicator of its own is set; until then useThemeUpIndicator() takes the theme's.
     */
    public boolean hasCustomUpIndicator = false;

    public ActionBarToggle(Activity activity, ActivityCallbacks callbacks, DrawerLayout drawerLayout, int openRes, int closeRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openRes = openRes;
        this.closeRes = closeRes;
    }

    /**
     * Takes the theme's up indicator again.
     */
    public void useThemeUpIndicator() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(0);
        }
    }

    /**
     * Syncs the home button's description with the drawer.
     */
    public void syncState() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(drawerLayout.isDrawerOpen(Gravity.START) ? closeRes : openRes);
        }
    }

    /**
     * The home button opens or closes the drawer.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
