/*
 * Covers how MainActivity starts up: the please-wait dialog while user info loads, digit grouping
 * of diamonds, the reward clock around pause and destroy, the fallback to the backup backend URL,
 * the privacy-policy consent dialog and the ad dialog the backend can request.
 */
package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendStub;

import com.caldabex.poprewards.ui.Const;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    @Test
    public void mainScreenShowsUserInfoAndAnimatesDiamondsOnResumeAndStopsOnDestroy() throws InterruptedException {
        BackendStub.User user = signedIn("google-token-of-bob");
        // Set on the backend's record before the activity loads, so the screen must show this
        // value as fetched.
        user.diamonds = 1234567;
        prefs().edit().putBoolean(Const.PRIVACYPOLICY, true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The latest dialog right after setup is the wait dialog; it is captured before it closes
        // so the test can wait on it.
        Dialog pleaseWait = ShadowDialog.getLatestDialog();
        assertNotNull(pleaseWait.findViewById(R.id.waitdialog));
        idleUntil(() -> !pleaseWait.isShowing());

        // The loaded value uses dots as thousands separators: 1234567 shows as 1.234.567.
        assertEquals("1.234.567", text(activity, R.id.Diamonds));
        assertTrue(activity.findViewById(R.id.nav_view).isShown());
        assertTrue(activity.findViewById(R.id.HourlyVideoCard).isShown());

        // After resume, 1.1 s of looper time turns the field into plain digits, and the assertion
        // pins that ungrouped format.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("1234567", text(activity, R.id.Diamonds));

        // Left right after a reward tap: the reward still arrives and the clock stops
        activity.findViewById(R.id.HourlyVideoCard).performClick();
        controller.pause().stop().destroy();
        // LastLogin is sampled after destroy. If it is still equal once the reward has landed and
        // another 1.1 s have passed, no clock is updating it any more.
        double lastLogin = UserService.GetUser().LastLogin;
        idleUntil(() -> UserService.GetUser().Scratches == 5);
        Thread.sleep(1100);
        assertEquals(lastLogin, UserService.GetUser().LastLogin, 0);
        // 5 is one hourly reward, so the backend credited it exactly once.
        assertEquals(5, user.scratches);
    }

    @Test
    public void unreachableBackendSwitchesToBackupAndReloads() throws InterruptedException {
        signedIn("google-token-of-bob");
        String backup = Const.BACKENDBASEURLBACKUP;
        // Port 1 on loopback is expected to refuse connections, so the first request fails while
        // the backup URL still points at the shared backend.
        Const.BACKENDBASEURL = "http://127.0.0.1:1/api/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(activity::isFinishing);

        assertEquals(backup, Const.BACKENDBASEURL);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the backup down too, it says so instead of reloading again
        Const.BACKENDBASEURL = Const.BACKENDBASEURLBACKUP = "http://127.0.0.1:1/api/";
        // With both URLs unreachable there is nothing left to fall back to, so one toast, no
        // restart and a closed wait dialog are expected.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Server not reachable. Please try again later.", lastToast());
        assertFalse(again.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstRunAsksForPolicyConsent() throws InterruptedException {
        signedIn("google-token-of-bob");
        Robolectric.buildActivity(MainActivity.class).setup();
        // No policy flag is stored, so the consent dialog appears, and its agree button stays
        // disabled until the page has loaded.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.AgreePolicyButton) != null);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertFalse(policy.findViewById(R.id.AgreePolicyButton).isEnabled());

        WebView page = policy.findViewById(R.id.PrivacyPolicyWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        // The page load is simulated by calling the WebView client's onPageFinished directly,
        // because Robolectric's WebView loads nothing.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(policy.findViewById(R.id.AgreePolicyButton).isEnabled());
        policy.findViewById(R.id.AgreePolicyButton).performClick();

        assertTrue(prefs().getBoolean(Const.PRIVACYPOLICY, false));
        assertFalse(policy.isShowing());
    }

    @Test
    public void extraDialogShowsAdDialogAfterConsent() throws IOException, InterruptedException {
        // A second backend, started for this test only, reports extraDialog as true in the user
        // info.
        BackendStub withExtraDialog = new BackendStub(true);
        signedIn(withExtraDialog, "google-token-of-bob");
        prefs().edit().putBoolean(Const.PRIVACYPOLICY, true).commit();
        // Only the main URL is pointed at the second backend; the user was signed up there too, so
        // the ID and key match.
        Const.BACKENDBASEURL = serve(withExtraDialog);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.closebuttonads) != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(shadowOf((WebView) ad.findViewById(R.id.webviewads)).getLastLoadedUrl().startsWith("https://"));

        ad.findViewById(R.id.closebuttonads).performClick();
        assertFalse(ad.isShowing());
    }
}
