/*
 * Claims the hourly and daily rewards of a new user once, then checks that both turn into
 * countdowns and that taps during the countdown change nothing.
 */
package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import backend.BackendStub;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RewardsTest extends AppTest {

    @Test
    public void dueRewardsPayOutOnceThenCountDown() throws InterruptedException {
        BackendStub.User user = signedIn("google-token-of-cem");
        MainActivity activity = mainScreen();
        // Back from the payout tab the dashboard loads its ads, with the user's times known: none fills
        activity.findViewById(R.id.navigation_notifications).performClick();
        // Leaving the dashboard removes its cards, which lets the next wait tell when the
        // dashboard is back.
        idleUntil(() -> activity.findViewById(R.id.HourlyVideoCard) == null);
        activity.findViewById(R.id.navigation_dashboard).performClick();
        // A new user's reward times on the backend count from 0, so both rewards are due and show
        // Click.
        idleUntil(() -> activity.findViewById(R.id.HourlyVideoCard) != null
                && text(activity, R.id.HourlyVideoTextView).equals("Click")
                && text(activity, R.id.DailyLoginTextView).equals("Click"));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.ProgressHourlyNew)).getProgress());
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.joining());
        // No ad network fills in the test, and the failures are seen through the events logged
        // under the FirebaseAnalytics tag.
        assertTrue(events.contains("FacebookFailedHourly") && events.contains("StartAppFailedDaily"));

        activity.findViewById(R.id.HourlyVideoCard).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("You got 5 extra Scratches.", lastToast());
        activity.findViewById(R.id.DailyVideoCard).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("You got 25 extra Scratches.", lastToast());
        // 5 hourly plus 25 daily makes 30 scratches on the backend.
        assertEquals(30, user.scratches);

        // After a claim the hourly label counts down from one hour; both 00:59 and 01:00 are
        // accepted because a second may tick over.
        idleUntil(() -> text(activity, R.id.HourlyVideoTextView).matches("00:59|01:00"));
        assertTrue(text(activity, R.id.DailyLoginTextView).matches("23:59|24:00"));
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.ProgressHourlyNew)).getProgress());
        // Taps during the countdown must produce no toast and add no scratches.
        activity.findViewById(R.id.HourlyVideoCard).performClick();
        activity.findViewById(R.id.DailyVideoCard).performClick();
        Thread.sleep(500);
        idleUntil(() -> true);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(30, user.scratches);
        assertNotEquals(100, ((ProgressBar) activity.findViewById(R.id.ProgressDaily)).getProgress());
    }
}
