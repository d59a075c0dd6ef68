/* Stand-in for the Google sign-in options: keeps the client id asked for. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public String clientId;

    public static class Builder {
        public final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.clientId = base.clientId;
        }

        public Builder requestIdToken(String clientId) {
            options.clientId = clientId;
            return this;
        }

        /**
         * Adds nothing, unlike the SDK, which requests the email scope; requestProfile likewise
         * adds nothing.
         */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
