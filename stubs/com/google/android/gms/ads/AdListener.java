/* Stand-in for Google Mobile Ads (AdMob, not served by Maven Central): serves no ad. The one-letter
 * method names are the ones this app calls. */
package com.google.android.gms.ads;

public class AdListener {
    /** Loaded. */
    public void a() {
    }

    /** Opened. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
