/*
 * Binds the smart-route checkbox to UserStore and hosts an AppListFragment that lists the
 * installed apps. After recreation the existing fragment is found by its container id; otherwise
 * it is added once. This activity registers itself as the fragment's listener. onStart rebuilds
 * the app list from the package manager every time the screen becomes visible. A checkbox change
 * or an app toggle sets RESULT_OK, and the result is only ever set to RESULT_OK.
 */
package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.ui.AppListFragment;
import app.vpn.client.model.AppItem;
import app.vpn.client.model.UserStore;
import app.vpn.client.ui.AppListListener;

import com.bramevik.supervpnfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart route (request 108): the setting and the apps it routes, ticked from UserStore.selectedApps.
 * Returns RESULT_OK once anything changed.
 */
public class SmartRouteActivity extends Activity
        implements AppListListener, CompoundButton.OnCheckedChangeListener {
    public UserStore userStore;
    public AppListFragment appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_route);
        userStore = UserStore.getInstance(this);

        CheckBox smartRoute = findViewById(R.id.smartRouteCheck);
        // The state is set before the listener is attached, so loading the saved value neither
        // writes it back nor sets a result.
        smartRoute.setChecked(userStore.isSmartRoute());
        smartRoute.setOnCheckedChangeListener(this);

        appList = (AppListFragment) getFragmentManager().findFragmentById(R.id.appListContainer);
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only on first creation.
        if (appList == null) {
            appList = new AppListFragment();
            getFragmentManager().beginTransaction().add(R.id.appListContainer, appList).commit();
        }
        // Set before the fragment's view is made (after onCreate), as AppListFragment asks.
        appList.listener = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view and adapter exist from here on.
        PackageManager pm = getPackageManager();
        List<AppItem> items = new ArrayList<>();
        // Flag 0 returns all installed apps, system ones included, and each label is loaded here
        // on the main thread.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            AppItem item = new AppItem();
            item.info = info;
            item.label = info.loadLabel(pm).toString();
            items.add(item);
        }
        // The fragment's items are replaced on every start, for example after returning from
        // another app.
        appList.updateItems(items);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        userStore.setSmartRoute(checked);
        setResult(RESULT_OK);
    }

    @Override
    public void onAppsChanged() {
        setResult(RESULT_OK);
    }
}
