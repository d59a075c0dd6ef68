/*
 * Adapter for server locations that shows a flag, a name and a selected or unselected look for
 * each row. The selected location is looked up once in the constructor from the user store, and a
 * row counts as selected when its id equals that location's id. Each row view keeps a
 * ServerViewHolder in its tag to cache its child views, and its container gets a
 * ServerClickListener bound to the row's item.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bramevik.supervpnfree.R;

import app.vpn.client.model.LocationItem;
import app.vpn.client.model.UserStore;
import app.vpn.client.ui.ServerSelectListener;
import vpn.client.app.util.IconUtil;

import java.util.List;

public class ServerListAdapter extends BaseAdapter {

    public UserStore settings;
    public LayoutInflater inflater;

    public ServerSelectListener listener;
    public List<LocationItem> items;

    /**
     * Fixed at construction, so a later selection change in the store shows only if this field is
     * updated.
     */
    public LocationItem selectedServer;
    /**
     * Holds only the holder of the most recently bound row, because each getView overwrites it.
     */
    public ServerViewHolder viewHolder;

    public ServerListAdapter(Context context, List<LocationItem> countryList, ServerSelectListener listener) {
        this.items = countryList;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

        settings = UserStore.getInstance(context);
        selectedServer = settings.getSelectedLocation(countryList);
    }

    public static ServerSelectListener getListener(ServerListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_server, null);
        }

        // Reused rows already carry a holder. A fresh inflation has no tag, so its child views are
        // looked up once and cached.
        viewHolder = (ServerViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ServerViewHolder(this, null);
            convertView.setTag(viewHolder);

            viewHolder.flagView = convertView.findViewById(R.id.flagImage);
            viewHolder.nameText = convertView.findViewById(R.id.titleText);
            viewHolder.container = convertView.findViewById(R.id.container);
            viewHolder.statusIcon = convertView.findViewById(R.id.selectIcon);
        }

        final LocationItem item = items.get(position);

        viewHolder.flagView.setImageDrawable(IconUtil.getFlag(item.country));
        viewHolder.nameText.setText(item.name);

        // A new click listener on each bind makes the recycled container report the item it now
        // shows.
        viewHolder.container.setOnClickListener(new ServerClickListener(this, item));

        // With no selected server the id is null, and equals(null) is false, so no row is shown as
        // selected.
        String id = (selectedServer != null) ? selectedServer.id : null;
        if (item.id.equals(id)) {
            // selected
            viewHolder.container.setBackgroundResource(R.drawable.bg_server_selected);
            viewHolder.statusIcon.setImageResource(R.drawable.ic_server_selected);
            // Both branches reset the background, the icon and the selected state, so a recycled
            // row does not keep the previous row's look.
            viewHolder.container.setSelected(true);
        } else {
            viewHolder.container.setBackgroundResource(R.drawable.bg_server_unselected);
            viewHolder.statusIcon.setImageResource(R.drawable.ic_server_unselected);
            viewHolder.container.setSelected(false);
        }
        return convertView;
    }
}
