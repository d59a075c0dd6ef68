/*
 * Row click listener that flips one app's membership in the adapter's UserStore selection, saves
 * it, and then notifies the adapter's listener when one is set.
 */
package app.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.view.View;

import app.vpn.client.model.UserStore;
import app.vpn.client.ui.AppListListener;

/**
 * Ticks or unticks one app: toggles its package in selectedApps, saves, tells the listener.
 */
public class AppCheckListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final ApplicationInfo info;

    public AppCheckListener(AppListAdapter adapter, ApplicationInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        UserStore settings = AppListAdapter.getSettings(adapter);
        // remove returns false when the package was absent, so this one call unticks a present
        // package or, failing that, ticks it by adding it.
        if (!settings.selectedApps.remove(info.packageName)) {
            settings.selectedApps.add(info.packageName);
        }
        settings.saveSelectedApps();
        AppListListener listener = AppListAdapter.getListener(adapter);
        if (listener != null) {
            listener.onAppsChanged();
        }
    }
}
