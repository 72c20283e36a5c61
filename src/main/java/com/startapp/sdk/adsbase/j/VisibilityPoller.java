/*
 * Checks on the main thread every 100 ms whether a weakly held view meets a visibility threshold,
 * and lets the listener stop polling by returning false; stop() cancels the pending check.
 */
package com.startapp.sdk.adsbase.j;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class VisibilityPoller {

    public interface UpdateListener {
        boolean onUpdate(boolean isViewable);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak so the poller never keeps the view alive; once the view is collected, null is what gets
     * checked.
     */
    private final WeakReference<View> viewRef;
    private final int visibilityThreshold;

    public VisibilityPoller(View root, int visibilityThreshold, UpdateListener listener) {
        this.viewRef = new WeakReference<>(root);
        this.visibilityThreshold = visibilityThreshold;
        // Re-checks every 100 ms for as long as the listener returns true.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (listener.onUpdate(ViewabilityChecker.isViewable(viewRef.get(), visibilityThreshold))) {
                    handler.postDelayed(this, 100L);
                }
            }
        }, 100L);
    }

    public final void stop() {
        // A null token clears every pending callback on this private handler.
        handler.removeCallbacksAndMessages(null);
    }
}
