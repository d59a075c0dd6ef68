/*
 * onCreate reads the app's own package info and the UpdateInfo cached in UserStore. A versionCode
 * comparison decides whether the newer-version views appear. The chosen info is kept in a field
 * for the click handler, which opens its url with a view intent.
 */
package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.vpn.client.model.UserStore;
import vpn.client.app.data.UpdateInfo;

import com.bramevik.supervpnfree.R;

/**
 * About: the app's name and version and, while the server knows a newer version (the drawer's
 * badge), that version with a button opening its link.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    /**
     * Set only when the newer-version views are shown, so it is non-null whenever the update
     * button can be clicked.
     */
    public UpdateInfo updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        PackageInfo pkg;
        try {
            pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so the checked exception is turned into
            // an unchecked one instead of being handled.
            throw new IllegalStateException(e);
        }
        ((TextView) findViewById(R.id.versionText)).setText(getString(R.string.about_version, pkg.versionName));

        UpdateInfo info = UserStore.getInstance(this).getUpdateInfo();
        // Compares integer version codes, not names. For example, a stored 12 against an installed
        // 11 shows the views, while an equal or lower code leaves them hidden.
        if (info != null && info.versionCode > pkg.versionCode) {
            updateInfo = info;
            TextView newVersion = findViewById(R.id.newVersionText);
            newVersion.setText(getString(R.string.new_version) + " " + info.versionName);
            newVersion.setVisibility(View.VISIBLE);
            Button update = findViewById(R.id.updateButton);
            update.setVisibility(View.VISIBLE);
            update.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.url)));
    }
}
