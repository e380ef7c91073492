/* Stand-in for the Facebook Audience Network SDK (not served by Maven Central): serves no ad. */
package com.facebook.ads;

public interface Ad {
}
