/*
 * Takes a user with no saved credentials through the Google sign-in button. A result with an ID
 * token signs up at the backend, saves the ID and API key and restarts MainActivity; a cancelled
 * result leaves everything as it was.
 */
package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.caldabex.poprewards.ui.Const;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends AppTest {

    /**
     * With no saved user, MainActivity shows the sign-in button and hides the action bar, and the
     * click must start the Google sign-in intent with request code 200.
     */
    private MainActivity loginScreenAfterClick() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = activity.findViewById(R.id.SignInWithGoogleButton);
        assertTrue(button.isShown());
        assertFalse(activity.getSupportActionBar().isShowing());
        button.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, signIn.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        return activity;
    }

    @Test
    public void signInSignsUpAndReloadsIntoMainScreen() throws InterruptedException {
        MainActivity activity = loginScreenAfterClick();
        // The result is delivered for the started sign-in intent, with the ID token passed as an
        // extra.
        shadowOf(activity).receiveResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token-of-ann"));
        idleUntil(activity::isFinishing);

        // signUp with the same token returns the existing user, so it reads back the ID and key
        // the app must have saved.
        assertEquals(backend.signUp("google-token-of-ann").id, prefs().getInt(Const.USERID, -1));
        assertEquals(backend.signUp("google-token-of-ann").apiKey, prefs().getString(Const.APIKEY, ""));
        assertNotNull(next(activity, MainActivity.class).findViewById(R.id.nav_view));
    }

    @Test
    public void cancelledSignInStaysOnLoginScreen() throws InterruptedException {
        MainActivity activity = loginScreenAfterClick();
        shadowOf(activity).receiveResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN), Activity.RESULT_CANCELED, null);
        idleUntil(() -> true);

        assertFalse(activity.isFinishing());
        assertFalse(prefs().contains(Const.USERID));
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(activity).peekNextStartedActivity().getAction());
        assertTrue(activity.findViewById(R.id.SignInWithGoogleButton).isShown());
    }
}
