/* Stand-in for the Facebook Audience Network SDK (not served by Maven Central): serves no ad. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
