/*
 * Stand-in for Google sign-in. Whoever answers the sign-in screen puts the account in the result
 * intent's extras below; an answer without EXTRA_ID_TOKEN is a refused sign-in (ApiException).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "stub.signin.SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "displayName";
    public static final String EXTRA_PHOTO = "photoUrl";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are ignored, so the client carries no requested client id, unlike the SDK's.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            return new Task<>(null, new ApiException(12501));
        }
        GoogleSignInAccount account = new GoogleSignInAccount();
        account.idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        account.email = data.getStringExtra(EXTRA_EMAIL);
        account.displayName = data.getStringExtra(EXTRA_NAME);
        String photo = data.getStringExtra(EXTRA_PHOTO);
        account.photoUrl = photo == null ? null : Uri.parse(photo);
        return new Task<>(account, null);
    }
}
