package com.startapp.sdk.adsbase.j;

import android.graphics.Rect;
import android.view.View;

public final class ViewabilityChecker {

    /**
     * True when the view is shown, laid out, and at least visibilityThreshold percent of its area is on screen.
     */
    public static boolean isViewable(View view, int visibilityThreshold) {
        if (view == null || !view.isShown() || !view.isLaidOut()) {
            return false;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        // Cross-multiplied in long, with no division or overflow. 100x100 shown of a 200x100 view
        // gives 1,000,000 >= 50*20,000.
        return area > 0 && 100L * visible.width() * visible.height() >= visibilityThreshold * area;
    }
}
