// Stand-in for the AdColony SDK, which is not served here: every interstitial request is not filled.
package com.adcolony.sdk;

public class AdColonyZone {
}
