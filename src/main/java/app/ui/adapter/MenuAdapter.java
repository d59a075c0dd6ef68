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

import com.bramevik.supervpnfree.activity.AboutActivity;
import com.bramevik.supervpnfree.activity.FaqActivity;
import com.bramevik.supervpnfree.activity.SmartRouteActivity;
import com.bramevik.supervpnfree.activity.TicketActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry is a string resource id. The same id supplies the title and is the key for the icon,
 * the badge and the click action.
 */
public class MenuAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Activity activity;
    public List<Integer> items = new ArrayList<>();

    public boolean ticketBadge = false;
    public boolean aboutBadge = false;
    public MenuListener listener;

    public MenuAdapter(Activity activity) {
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
        // The first entry exists only on API 21+, so every later position shifts by one on older
        // devices. Always map entries by id, never by position.
        if (Build.VERSION.SDK_INT >= 21) {
            items.add(2131492981);
        }
        items.add(2131492980);
        items.add(2131492979);
        items.add(2131492978);
        items.add(2131492977);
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
            convertView = inflater.inflate(2131361848, null);
        }

        int id = items.get(position);
        String title = activity.getString(id);
        ((TextView) convertView.findViewById(2131230988)).setText(title);

        // ticketBadge applies to an id the constructor does not add, and aboutBadge applies to the
        // last entry. Visibility is set in both branches, so a recycled row never keeps a stale
        // badge.
        if ((id == 2131492982 && ticketBadge) || (id == 2131492977 && aboutBadge)) {
            ImageView view = (ImageView) convertView.findViewById(2131230871);
            view.setVisibility(View.VISIBLE);
        } else {
            ImageView view = (ImageView) convertView.findViewById(2131230871);
            view.setVisibility(View.GONE);
        }

        ImageView menuIcon = (ImageView) convertView.findViewById(2131230873);
        // An id with no case here leaves whatever icon a recycled row already had.
        switch (id) {
            case 2131492977:
                menuIcon.setImageResource(2131165332);
                break;
            case 2131492978:
                menuIcon.setImageResource(2131165333);
                break;
            case 2131492979:
                menuIcon.setImageResource(2131165334);
                break;
            case 2131492980:
                menuIcon.setImageResource(2131165335);
                break;
            case 2131492981:
                menuIcon.setImageResource(2131165336);
                break;
            case 2131492982:
                menuIcon.setImageResource(2131165337);
                break;
            default:
                break;
        }

        // The id is stored as the view's tag, so the entry can be read back from the row, e.g. to
        // pass to onMenuClick.
        convertView.setTag(id);
        return convertView;
    }

    /**
     * Request codes 104 and 108 return results to the activity. Subscriptions and upgrade go to
     * the listener and do nothing when it is null. Unknown ids are ignored.
     */
    public void onMenuClick(int menuId) {
        if (menuId == 2131492982) {
            Intent intent = new Intent(activity, TicketActivity.class);
            activity.startActivityForResult(intent, 104);
        } else if (menuId == 2131492981) {
            Intent intent = new Intent(activity, SmartRouteActivity.class);
            activity.startActivityForResult(intent, 108);

        } else if (menuId == 2131492978) {
            activity.startActivity(new Intent(activity, FaqActivity.class));
        } else if (menuId == 2131492977) {
            // open about
            activity.startActivity(new Intent(activity, AboutActivity.class));
        } else if (menuId == 2131492980) {
            if (listener != null) listener.onSubscriptionsClick();
        } else if (menuId == 2131492979) {
            if (listener != null) listener.onUpgradeClick();
        }
    }
}
