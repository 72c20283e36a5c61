package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendStub;

import com.caldabex.poprewards.ui.Const;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app against the in-process backend stand-in, as a new user on a fresh install would use it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Served once per JVM and shared by all tests, so users from earlier tests stay in it.
     */
    protected static final BackendStub backend = new BackendStub(false);
    private static String url;

    protected static String serve(BackendStub stub) throws IOException {
        // Port 0 lets the OS pick a free port, and the real one is read back from the server.
        return "http://127.0.0.1:" + stub.serve(0).getAddress().getPort() + "/api/";
    }

    @Before
    public void pointAppAtBackend() throws IOException {
        if (url == null) {
            url = serve(backend);
        }
        Const.BACKENDBASEURL = Const.BACKENDBASEURLBACKUP = url;
        // Clears UserService's _userInstance so no user carries over from an earlier test.
        ReflectionHelpers.setStaticField(UserService.class, "_userInstance", null);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A user signed up at the backend and saved as the app's sign-in saves it. */
    protected static BackendStub.User signedIn(String token) {
        return signedIn(backend, token);
    }

    protected static BackendStub.User signedIn(BackendStub stub, String token) {
        BackendStub.User user = stub.signUp(token);
        // commit rather than apply, so the values are on disk before the activity reads them.
        prefs().edit().putInt(Const.USERID, user.id).putString(Const.APIKEY, user.apiKey).commit();
        return user;
    }

    /** Runs the main looper, where Volley answers, until the condition holds; at most 10 s. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of idle plus a 50 ms sleep give the 10 s limit. The sleep gives Volley's
        // worker threads real time to answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test when the limit runs out first.
        assertTrue(condition.getAsBoolean());
    }

    /** MainActivity of the signed-in user with the policy agreed, once its user info has loaded. */
    protected static MainActivity mainScreen() throws InterruptedException {
        prefs().edit().putBoolean(Const.PRIVACYPOLICY, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The please-wait dialog closing marks the user info as loaded.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** The activity that this one started last, created from its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the activity started last is of another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
