package app.vpn.client.ui;

import app.vpn.client.model.LocationItem;

/**
 * Told by ServerListAdapter's rows which location was tapped.
 */
public interface ServerSelectListener {
    void onServerSelected(LocationItem item);
}
