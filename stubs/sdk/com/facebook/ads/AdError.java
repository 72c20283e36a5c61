// Stand-in for the Facebook Audience Network SDK, which is not served here: every load reports no fill.
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError();
}
