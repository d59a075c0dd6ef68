/* Stand-in for the Google sign-in client: its intent goes to a screen the app does not have. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** Completes at once. */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
