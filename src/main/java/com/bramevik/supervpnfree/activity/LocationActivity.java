package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import app.ui.adapter.ServerListAdapter;
import app.vpn.client.model.LocationItem;
import app.vpn.client.model.UserStore;
import app.vpn.client.ui.ServerSelectListener;

import com.bramevik.supervpnfree.R;

/**
 * The location picker (request 109): lists the stored locations with the current one marked; a
 * tap stores the pick and returns RESULT_OK.
 */
public class LocationActivity extends Activity implements ServerSelectListener {
    public UserStore userStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        userStore = UserStore.getInstance(this);
        ListView list = findViewById(R.id.locationList);
        list.setAdapter(new ServerListAdapter(this, userStore.getLocations(), this));
    }

    @Override
    public void onServerSelected(LocationItem item) {
        userStore.saveCurrentLocation(item);
        setResult(RESULT_OK);
        finish();
    }
}
