package app.vpn.client.ui;

/**
 * Told by AppListAdapter's rows after an app was ticked or unticked and the selection saved.
 */
public interface AppListListener {
    void onAppsChanged();
}
