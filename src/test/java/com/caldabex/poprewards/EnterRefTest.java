/*
 * Drives the referral-code screen, opened from the main screen, against the shared backend. It
 * checks the toast text, whether the screen closes, and the diamonds held by the app and by the
 * backend.
 */
package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import backend.BackendStub;

import com.caldabex.poprewards.ui.EnterRefActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnterRefTest extends AppTest {
    private static final String REFUSED = "Please check your REF-Code. Something went wrong.";

    private static EnterRefActivity enterRefScreen(MainActivity main) {
        main.findViewById(R.id.enterref).performClick();
        return next(main, EnterRefActivity.class);
    }

    /**
     * Waits for a toast beyond toastsBefore, so the caller must pass the number of toasts already
     * shown in this test.
     */
    private static void redeem(EnterRefActivity screen, String code, int toastsBefore) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.refcodeenter)).setText(code);
        screen.findViewById(R.id.enterrefcode).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toastsBefore);
    }

    @Test
    public void validCodeCreditsBonusOnce() throws InterruptedException {
        BackendStub.User referrer = backend.signUp("google-token-of-eve");
        BackendStub.User user = signedIn("google-token-of-fay");
        MainActivity main = mainScreen();
        EnterRefActivity screen = enterRefScreen(main);
        // The code is a prefix plus the referrer's ID in hex; the lowercase "pr" prefix is
        // accepted here.
        redeem(screen, "pr" + Integer.toHexString(referrer.id), 0);

        assertEquals("You got 50000 extra Coins.", lastToast());
        assertTrue(screen.isFinishing());
        // The 50000 bonus is shown with a dot as the thousands separator.
        assertEquals("50.000", text(main, R.id.Diamonds));
        assertEquals(50000, user.diamonds);
        // A freshly loaded main screen hides the enterref button once the backend reports that the
        // user has a referral.
        assertEquals(View.INVISIBLE, mainScreen().findViewById(R.id.enterref).getVisibility());

        // The second redemption, now with an uppercase prefix, is refused because the user already
        // has a referral, so the diamonds stay at 50000.
        redeem(enterRefScreen(main), "PR" + Integer.toHexString(referrer.id), 1);
        assertEquals(REFUSED, lastToast());
        assertEquals(50000, user.diamonds);
    }

    @Test
    public void malformedOwnAndUnknownCodesAreRefused() throws InterruptedException {
        BackendStub.User user = signedIn("google-token-of-gus");
        EnterRefActivity screen = enterRefScreen(mainScreen());
        // Empty and XY12 input get the format toast, while the user's own ID and PRFFFF, which is
        // ID 65535, get the refusal from the backend.
        redeem(screen, "", 0);
        assertEquals("Incorrect format", lastToast());
        redeem(screen, "XY12", 1);
        assertEquals("Incorrect format", lastToast());
        redeem(screen, "PR" + Integer.toHexString(user.id), 2);
        assertEquals(REFUSED, lastToast());
        redeem(screen, "PRFFFF", 3);
        assertEquals(REFUSED, lastToast());

        assertFalse(screen.isFinishing());
        assertEquals(0, user.diamonds);
    }
}
