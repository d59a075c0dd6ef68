// Stand-in for the mobile ads SDK's MobileAds: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId, Object settings) {
    }
}
