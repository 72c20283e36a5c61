/*
 * Tests ViewabilityChecker and VisibilityPoller on a 200×100 view inside a 100×100 parent, so half
 * of the view's area is on screen.
 */
package com.caldabex.poprewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.startapp.sdk.adsbase.j.ViewabilityChecker;
import com.startapp.sdk.adsbase.j.VisibilityPoller;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisibilityPollerTest {
    private Activity activity;
    private View halfShown;

    @Before
    public void showViewHalfClippedByItsParent() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        halfShown = new View(activity);
        parent.addView(halfShown, new FrameLayout.LayoutParams(200, 100));
        // The content is 100 wide, so the 200-wide child is clipped to 100×100 of its 200×100
        // area, which is 50 percent.
        activity.setContentView(parent, new ViewGroup.LayoutParams(100, 100));
        // Idling runs layout, and isViewable needs the view to be laid out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewableWhenShownLaidOutAndEnoughOfItIsOnScreen() {
        // 50 percent passes a threshold of 50 (100·10000 ≥ 50·20000) but not 51.
        assertTrue(ViewabilityChecker.isViewable(halfShown, 50));
        assertFalse(ViewabilityChecker.isViewable(halfShown, 51));
        assertFalse(ViewabilityChecker.isViewable(null, 0));
        // A new view that was never attached is not shown, so it fails even at threshold 0.
        assertFalse(ViewabilityChecker.isViewable(new View(activity), 0));
        halfShown.setVisibility(View.INVISIBLE);
        assertFalse(ViewabilityChecker.isViewable(halfShown, 0));
    }

    @Test
    public void pollingStopsWhenListenerDeclinesAndAfterStop() {
        List<Boolean> updates = new ArrayList<>();
        // The listener returns false on the third update, which ends the polling, so a second of
        // looper time yields exactly three updates.
        new VisibilityPoller(halfShown, 50, viewable -> updates.add(viewable) && updates.size() < 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(true, true, true), updates);

        List<Boolean> moreUpdates = new ArrayList<>();
        // At 60 percent the half-shown view is not viewable, so every update is false, and
        // stopping after 250 ms keeps the two updates taken by then.
        VisibilityPoller poller = new VisibilityPoller(halfShown, 60, moreUpdates::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        poller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(false, false), moreUpdates);
    }
}
