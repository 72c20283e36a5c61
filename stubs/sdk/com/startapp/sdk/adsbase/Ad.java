// Stand-in for the StartApp SDK, which is not served here: no ad network answers, so no ad is ever ready.
package com.startapp.sdk.adsbase;

public class Ad {
}
