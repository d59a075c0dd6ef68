/*
 * Shows installed-app entries in a list whose rows are bound by AppListAdapter. Callers push new
 * entries through updateItems, which replaces the adapter's list in place and redraws it. The
 * adapter exists only after onCreateView, and the listener is copied into it once at that time.
 */
package app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramevik.supervpnfree.R;

import app.vpn.client.model.AppItem;
import app.ui.adapter.AppListAdapter;
import app.vpn.client.ui.AppListListener;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment {
    public AppListAdapter adapter;
    public AppListListener listener;

    /**
     * Does nothing until onCreateView has created the adapter. After that it clears and refills
     * the same list object the adapter reads, then notifies the view.
     */
    public void updateItems(List<AppItem> items) {
        if (adapter != null) {
            adapter.apps.clear();
            adapter.apps.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
        ListView appListView = rootView.findViewById(R.id.appList);

        adapter = new AppListAdapter(this.getActivity(), new ArrayList<AppItem>());
        // The listener must be set on the fragment before this runs; a later assignment to the
        // fragment's field does not reach the adapter.
        adapter.listener = listener;
        appListView.setAdapter(adapter);

        return rootView;
    }

    public static AppListAdapter getAdapter(AppListFragment fragment) {
        return fragment.adapter;
    }
}
