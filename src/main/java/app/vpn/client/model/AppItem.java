package app.vpn.client.model;

import android.content.pm.ApplicationInfo;

/**
 * An installed app of the smart-route list.
 */
public class AppItem {

    public ApplicationInfo info;
    public String label;
}
