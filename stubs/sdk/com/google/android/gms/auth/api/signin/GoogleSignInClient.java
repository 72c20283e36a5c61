// Stand-in for Google Sign-In, which is not served here: the sign-in screen is the host's, and its result
// intent carries the account's ID token under GoogleSignIn.EXTRA_ID_TOKEN.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Succeeds at once; clears nothing.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
