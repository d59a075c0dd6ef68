/*
 * One listener per row, holding the row's adapter and location. The adapter's listener is looked
 * up at click time rather than stored here.
 */
package app.ui.adapter;

import android.view.View;

import app.vpn.client.model.LocationItem;

/**
 * Hands the tapped row's location to the adapter's ServerSelectListener.
 */
public class ServerClickListener implements View.OnClickListener {
    public final ServerListAdapter adapter;
    public final LocationItem item;

    public ServerClickListener(ServerListAdapter adapter, LocationItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        ServerListAdapter.getListener(adapter).onServerSelected(item);
    }
}
