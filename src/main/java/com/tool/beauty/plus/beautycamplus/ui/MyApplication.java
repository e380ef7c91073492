/*
 * Fills a screen's FrameLayout with a banner. loadFacebookBanner and loadNativeAd use the Facebook
 * network, each with its own id from LauncherActivity.adConfig, at 50 dp height. The crop and
 * share screens share one AdMob banner id.
 */
package com.tool.beauty.plus.beautycamplus.ui;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

/**
 * Puts the ad network's view for the ids in LauncherActivity.adConfig into the container a screen
 * gives.
 */
public class MyApplication extends Application {

    public static void loadFacebookBanner(Activity activity, FrameLayout container) {
        loadFacebookAd(activity, container, LauncherActivity.adConfig.getFbBanner());
    }

    public static void loadNativeAd(Activity activity, FrameLayout container) {
        loadFacebookAd(activity, container, LauncherActivity.adConfig.getFbNative());
    }

    /**
     * Same banner as loadShareScreenAd.
     */
    public static void loadCropScreenAd(Activity activity, FrameLayout container) {
        loadAdMobBanner(activity, container);
    }

    public static void loadShareScreenAd(Activity activity, FrameLayout container) {
        loadAdMobBanner(activity, container);
    }

    private static void loadFacebookAd(Activity activity, FrameLayout container, String placementId) {
        AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
        // Old views are removed first, so repeated calls leave a single ad in the container.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd();
    }

    private static void loadAdMobBanner(Activity activity, FrameLayout container) {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdUnitId(LauncherActivity.adConfig.getAdMobBanner());
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
