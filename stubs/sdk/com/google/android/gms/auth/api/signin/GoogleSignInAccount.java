// Stand-in for Google Sign-In, which is not served here: the sign-in screen is the host's, and its result
// intent carries the account's ID token under GoogleSignIn.EXTRA_ID_TOKEN.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
