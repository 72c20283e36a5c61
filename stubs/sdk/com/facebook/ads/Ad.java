// Stand-in for the Facebook Audience Network SDK, which is not served here: every load reports no fill.
package com.facebook.ads;

public interface Ad {
}
