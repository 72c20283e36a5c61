/*
 * Follows a PayPal payout from the payout tab through e-mail setup to the submit. It checks the
 * saved e-mail, the amounts shown, the backend's answer toast and the diamonds left on both sides.
 */
package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import backend.BackendStub;

import com.caldabex.poprewards.ui.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayoutTest extends AppTest {

    private static void enterEmails(PayPalSetup setup, String first, String second) {
        ((EditText) setup.findViewById(R.id.EMailInput1)).setText(first);
        ((EditText) setup.findViewById(R.id.EMailInput2)).setText(second);
        // Both inputs are set before the click, which checks them against each other.
        setup.findViewById(R.id.angry_btn).performClick();
    }

    @Test
    public void payoutTabPaysDiamondsOutByPayPal() throws InterruptedException {
        BackendStub.User user = signedIn("google-token-of-hal");
        user.diamonds = 3000000;
        MainActivity main = mainScreen();
        main.findViewById(R.id.navigation_notifications).performClick();
        // The tab's fragment is added through the main looper, so the card exists only after
        // idling.
        idleUntil(() -> main.findViewById(R.id.paypalcard) != null);
        main.findViewById(R.id.paypalcard).performClick();

        PayPalSetup setup = next(main, PayPalSetup.class);
        enterEmails(setup, "hal@example.com", "hal@example.com");
        assertEquals("hal@example.com", prefs().getString(Const.PAYPALMAIL, ""));
        PayPalPayout payout = next(setup, PayPalPayout.class);
        // 3000000 diamonds show as 3.0 here and as the unconverted 3000000 in the chip.
        assertEquals("3.0", text(payout, R.id.payoutcount));
        assertEquals("3000000", text(payout, R.id.payoutcountchip));

        payout.findViewById(R.id.paypal_sumbit).performClick();
        idleUntil(payout::isFinishing);
        assertEquals("Your payout to hal@example.com is on its way.", lastToast());
        // Both the app's user and the backend record drop to 0 after a full payout.
        assertEquals(0, UserService.GetUser().Diamonds);
        assertEquals(0, user.diamonds);
    }

    @Test
    public void setupChecksEmailsAndBackendRefusesTooLargePayout() throws InterruptedException {
        signedIn("google-token-of-ida").diamonds = 1000;
        mainScreen();
        // Built straight from an intent carrying 5000 as the payout, which is more than the user's
        // 1000 diamonds, so only the backend can refuse it.
        PayPalSetup setup = Robolectric.buildActivity(PayPalSetup.class,
                new Intent().putExtra("payout", 5000)).setup().get();
        enterEmails(setup, "ida@example.com", "ida@example.org");
        assertEquals("E-Mail are not equal.", lastToast());
        // Empty addresses are equal but invalid; neither failure stores the e-mail or moves on to
        // the next screen.
        enterEmails(setup, "", "");
        assertEquals("E-Mail is invalid.", lastToast());
        assertFalse(prefs().contains(Const.PAYPALMAIL));
        assertNull(shadowOf(setup).getNextStartedActivity());

        enterEmails(setup, "ida@example.com", "ida@example.com");
        PayPalPayout payout = next(setup, PayPalPayout.class);
        payout.findViewById(R.id.paypal_sumbit).performClick();
        // Waits for the fourth toast of this test, which is expected to carry the backend's
        // refusal text.
        idleUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Not enough diamonds for this payout.", lastToast());
        assertTrue(payout.isFinishing());
        // The refused payout leaves the 1000 diamonds in place.
        assertEquals(1000, UserService.GetUser().Diamonds);
    }
}
