/*
 * Start screen built on PhotoActivity that lets the user pick a photo to send to cropping, or open
 * saved creations, while showing native and interstitial ads. onCreate sets a fullscreen window,
 * gets the analytics instance and then prepares one interstitial from each ad network. The two
 * show helpers decide which network to try when the user leaves for CropActivity or
 * MyCreationActivity. Every ad load request, successful load and show is logged to analytics with
 * the ad unit id, and each interstitial reloads itself after it is dismissed or closed. A two-step
 * back press guards exit.
 */
package com.tool.beauty.plus.beautycamplus.beauty;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import bl.ToastBuilder;
import bl.ToastDuration;
import bl.ToastStyle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.activity.CropActivity;
import com.tool.beauty.plus.beautycamplus.activity.MyCreationActivity;
import com.tool.beauty.plus.beautycamplus.photoactivity.PhotoActivity;
import com.tool.beauty.plus.beautycamplus.ui.LauncherActivity;
import com.tool.beauty.plus.beautycamplus.ui.MyApplication;

public class SelectBeautyImage extends PhotoActivity {
    int[] iconIds = {
            R.mipmap.ic_launcher_foreground
    };
    private FirebaseAnalytics analytics;
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    /**
     * Set by the first back press and never cleared in this class, so once it is true every later
     * press exits.
     */
    private boolean backPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new com.elvalia.beautylib.TempFolder(SelectBeautyImage.this);
        // The window feature and fullscreen flags are applied before super.onCreate, because
        // requestWindowFeature throws once content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        super.onCreate(savedInstanceState);
        // analytics must be assigned before initAds, since the load helpers log through it
        // straight away and would hit a null reference otherwise.
        analytics = FirebaseAnalytics.getInstance(SelectBeautyImage.this);
        initAds();

        FrameLayout nativeAd = findViewById(R.id.fb_native_ad);
        MyApplication.loadNativeAd(SelectBeautyImage.this, nativeAd);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_select;
    }

    @Override
    protected int getModeIndex() {
        return 0;
    }

    @Override
    protected void onImageSelected() {
        // Converts 650 dp to pixels for the current screen and truncates the result; at a density
        // of 2.0 this gives 1300, which is passed to CropActivity as MAX_SIZE.
        int maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 650.0F, activity.getResources().getDisplayMetrics());
        Intent intent = new Intent(getApplicationContext(),
                CropActivity.class);
        intent.putExtra("selectedImagePath", selectedImage.path);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        startActivity(intent);
        // The interstitial is requested right after CropActivity is launched; if no ad has loaded
        // yet, the call does nothing.
        showInterstitialForCrop();
    }

    @Override
    protected int[] getIconIds() {
        return iconIds;
    }

    @Override
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.colmir_mirror) {
            openGallery(101);
        }

        else if (id == R.id.colmir_collage) {
            startActivity(new Intent(SelectBeautyImage.this, MyCreationActivity.class));
            showInterstitialForCreation();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and arms the flag; the second press falls through to
        // the normal back handling.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            ToastBuilder.setContext(SelectBeautyImage.this, null);
            ToastBuilder.setStyle(ToastStyle.CUSTOM, Color.BLACK);
            ToastBuilder.setText("Click Back Again to Exit");
            ToastBuilder.setDuration(ToastDuration.LONG);
            ToastBuilder.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where createFbInterstitial never ran.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isSelectScreen() {
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK reply to request code 2 is passed up to this activity's caller and closes
        // the screen; other results get only the superclass handling.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initAds() {
        // Each network's ad is created before it is loaded, because both load helpers do nothing
        // when their field is null.
        createFbInterstitial();
        loadFbInterstitial();
        createAdMobInterstitial(SelectBeautyImage.this);
        loadAdMobInterstitial();
    }

    private void showInterstitialForCrop() {
        // Crop navigation prefers Facebook when its flag equals 1 and falls back to AdMob for any
        // other value; there is no second attempt if the chosen ad is not loaded.
        if (LauncherActivity.adConfig.getIsfbEnable() == 1) {
            showFbInterstitial();
        } else {
            showAdMobInterstitial();
        }
    }

    private void showInterstitialForCreation() {
        // Unlike the crop path, this one checks the AdMob flag first, so the two screens can
        // favour different networks under the same config.
        if (LauncherActivity.adConfig.getIsAdmobEnable() == 1) {
            showAdMobInterstitial();
        } else {
            showFbInterstitial();
        }
    }

    private void createFbInterstitial() {
        // A new ad object is built only when none exists or the current one has no loaded ad, so
        // an ad that is already loaded is kept.
        if (fbInterstitialAd == null || !fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd = new InterstitialAd(SelectBeautyImage.this, LauncherActivity.adConfig.getFbInter());
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloading on dismissal keeps a fresh ad ready for the next navigation.
                    loadFbInterstitial();
                }

                @Override
                public void onError(Ad ad, AdError adError) {


                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Bundle bundle = new Bundle();
                    bundle.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
                    analytics.logEvent("FbInterLoaded", bundle);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    private void loadFbInterstitial() {
        // Skips the request while an ad is already loaded, so a loaded ad is not requested again.
        if (fbInterstitialAd != null && !fbInterstitialAd.isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
            analytics.logEvent("FBInterLoading", bundle);
            fbInterstitialAd.loadAd();
        }
    }

    private void showFbInterstitial() {
        // Showing does nothing when no ad has loaded yet.
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getFbInter());
            analytics.logEvent("FBInterShow", bundle);
            fbInterstitialAd.show();
        }
    }

    private void createAdMobInterstitial(Context context) {
        // Unlike the Facebook side, this always builds a fresh instance and replaces any earlier
        // one.
        adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitialAd.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        adMobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
                analytics.logEvent("AdMobInterLoaded", bundle);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Closing an ad triggers the next load, matching onInterstitialDismissed on the
                // Facebook side.
                loadAdMobInterstitial();
            }
        });
    }

    private void loadAdMobInterstitial() {
        // The isLoaded() check guards this load as isAdLoaded does for Facebook;
        // showAdMobInterstitial uses the same check before show().
        if (adMobInterstitialAd != null && !adMobInterstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
            analytics.logEvent("AdMobInterLoading", bundle);
            adMobInterstitialAd.loadAd((new AdRequest.Builder()).build());
        }
    }

    private void showAdMobInterstitial() {
        if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + LauncherActivity.adConfig.getAdMobInter());
            analytics.logEvent("AdMobInterShow", bundle);
            adMobInterstitialAd.show();
        }
    }
}
