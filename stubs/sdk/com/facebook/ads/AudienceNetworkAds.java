// Stand-in for the Facebook Audience Network SDK, which is not served here: every load reports no fill.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
