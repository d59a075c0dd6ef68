/* Stand-in for a signed-in Google account. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    /**
     * Public fields, unlike the SDK's account, which exposes these only through getters.
     */
    public String idToken;
    public String email;
    public String displayName;
    public Uri photoUrl;

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
