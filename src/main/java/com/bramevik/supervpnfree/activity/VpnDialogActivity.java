/*
 * VpnService.prepare returns null when consent was already given, and the service then starts at
 * once. Otherwise the system consent screen opens, and onActivityResult starts the service only on
 * RESULT_OK. The activity finishes in every path.
 */
package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

/**
 * Asks for VPN consent when it is needed, then starts the service intent given as "vpn_intent".
 */
public class VpnDialogActivity extends Activity {
    public Intent vpnIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vpnIntent = getIntent().getParcelableExtra("vpn_intent");
        Intent consent = VpnService.prepare(this);
        if (consent == null) {
            startService(vpnIntent);
            finish();
        } else {
            startActivityForResult(consent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            startService(vpnIntent);
        }
        finish();
    }
}
