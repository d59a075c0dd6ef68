/*
 * List adapter that shows each installed app's icon and label, with a checkbox that reflects
 * whether the app's package name is in the user store's selected set. The app list is owned by the
 * caller and read directly. Each checkbox gets a fresh AppCheckListener bound to its row's
 * ApplicationInfo.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;

import app.vpn.client.model.AppItem;
import app.vpn.client.model.UserStore;
import app.vpn.client.ui.AppListListener;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    public UserStore settings;
    public PackageManager packageManager;

    /**
     * This is shared by reference with the caller; AppListFragment.updateItems changes this same
     * list, so getCount and getView see the new entries once notified.
     */
    public List<AppItem> apps;
    public LayoutInflater inflater;
    public AppListListener listener;

    public AppListAdapter(Context context, List<AppItem> apps) {
        settings = UserStore.getInstance(context);
        packageManager = context.getPackageManager();

        this.apps = apps;

        inflater = LayoutInflater.from(context);
    }

    public static UserStore getSettings(AppListAdapter adapter) {
        return adapter.settings;
    }

    public static AppListListener getListener(AppListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view, and a recycled row is fully
        // rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app, null);
        }

        ImageView icon = convertView.findViewById(R.id.icon);
        TextView name = convertView.findViewById(R.id.appName);
        CheckBox checkBox = convertView.findViewById(R.id.appCheck);

        AppItem item = apps.get(position);
        ApplicationInfo info = item.info;

        // The icon is loaded from the package manager on every bind rather than cached.
        icon.setImageDrawable(info.loadIcon(packageManager));
        name.setText(item.label);

        // The checked state is recomputed from settings on each bind, so a recycled row never
        // keeps the previous app's state.
        checkBox.setChecked(settings.selectedApps.contains(info.packageName));
        // A new listener on each bind ties the click to this row's app, not to the app the view
        // showed before.
        checkBox.setOnClickListener(new AppCheckListener(this, info));

        return convertView;
    }
}
