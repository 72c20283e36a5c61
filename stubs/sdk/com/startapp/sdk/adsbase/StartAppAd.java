// Stand-in for the StartApp SDK, which is not served here: no ad network answers, so no ad is ever ready.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode { REWARDED_VIDEO }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }

    /**
     * Listener is dropped; onVideoCompleted never fires.
     */
    public void setVideoListener(VideoListener listener) {
    }

    // A load reports no fill, later on the main thread as the SDK's callbacks come
    public void loadAd(AdMode mode, AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
