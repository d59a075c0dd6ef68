/*
 * Menu list adapter whose items are string resource ids. Each id serves as the row title, the key
 * for its icon and badge, and the tag set on the row. The item list is fixed at construction, with
 * the smart route entry added only on Lollipop or later. onMenuClick maps an id to an action: some
 * ids start an activity directly, with or without a request code, and the subscriptions and
 * upgrade ids go to the optional MenuListener.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.AboutActivity;
import com.bramevik.supervpnfree.activity.FaqActivity;
import com.bramevik.supervpnfree.activity.SmartRouteActivity;
import com.bramevik.supervpnfree.activity.TicketActivity;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Activity activity;
    /**
     * List order is display order, so position 0 is smart route on Lollipop and later and
     * subscriptions otherwise.
     */
    public List<Integer> items = new ArrayList<>();

    /**
     * The badge flags are read in getView, so a change shows only when rows are bound again.
     */
    public boolean ticketBadge = false;
    public boolean aboutBadge = false;
    public MenuListener listener;

    public MenuAdapter(Activity activity) {
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
        // On older releases the list has four entries; on Lollipop and later it has five.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            items.add(R.string.menu_smart_route);
        }
        items.add(R.string.menu_subscriptions);
        items.add(R.string.menu_upgrade);
        items.add(R.string.menu_faq);
        items.add(R.string.menu_about);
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
            convertView = inflater.inflate(R.layout.item_menu, null);
        }

        // The stored value is a string resource id, so getString turns it straight into the title.
        int id = items.get(position);
        String title = activity.getString(id);
        ((TextView) convertView.findViewById(R.id.menuTitle)).setText(title);

        // Both branches set visibility, so a recycled row does not keep the badge of the row it
        // showed before.
        if ((id == R.string.menu_ticket && ticketBadge) || (id == R.string.menu_about && aboutBadge)) {
            ImageView view = convertView.findViewById(R.id.badge);
            view.setVisibility(View.VISIBLE);
        } else {
            ImageView view = convertView.findViewById(R.id.badge);
            view.setVisibility(View.GONE);
        }

        ImageView menuIcon = convertView.findViewById(R.id.icon);
        // Each id the constructor adds has its own case here, so every row's icon is set on each
        // bind.
        switch (id) {
            case R.string.menu_about:
                menuIcon.setImageResource(R.drawable.ic_menu_about);
                break;
            case R.string.menu_faq:
                menuIcon.setImageResource(R.drawable.ic_menu_faq);
                break;
            case R.string.menu_upgrade:
                menuIcon.setImageResource(R.drawable.ic_menu_upgrade);
                break;
            case R.string.menu_subscriptions:
                menuIcon.setImageResource(R.drawable.ic_menu_subscriptions);
                break;
            case R.string.menu_smart_route:
                menuIcon.setImageResource(R.drawable.ic_menu_smart_route);
                break;
            case R.string.menu_ticket:
                menuIcon.setImageResource(R.drawable.ic_menu_ticket);
                break;
            default:
                break;
        }

        // The tag holds the resource id, so code that holds the row view can recover which menu
        // item it is.
        convertView.setTag(id);
        return convertView;
    }

    /**
     * Compares the id against each menu string id in turn, and an id matching none does nothing.
     * The ticket and smart route screens start with request codes 104 and 108, so their results
     * come back to the activity's onActivityResult; faq and about start without a result.
     */
    public void onMenuClick(int menuId) {
        if (menuId == R.string.menu_ticket) {
            Intent intent = new Intent(activity, TicketActivity.class);
            activity.startActivityForResult(intent, 104);
        } else if (menuId == R.string.menu_smart_route) {
            Intent intent = new Intent(activity, SmartRouteActivity.class);
            activity.startActivityForResult(intent, 108);

        } else if (menuId == R.string.menu_faq) {
            activity.startActivity(new Intent(activity, FaqActivity.class));
        } else if (menuId == R.string.menu_about) {
            // open about
            activity.startActivity(new Intent(activity, AboutActivity.class));
        } else if (menuId == R.string.menu_subscriptions) {
            // Subscriptions and upgrade do nothing when no listener is set.
            if (listener != null) listener.onSubscriptionsClick();
        } else if (menuId == R.string.menu_upgrade) {
            if (listener != null) listener.onUpgradeClick();
        }
    }
}
