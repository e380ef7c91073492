/*
 * Shows the edited image, lets the user send it to other apps, and sends the user back to the
 * image picker with an interstitial ad. The preview comes from BeautyActivity.resultBitmap, while
 * each share button sends the file at BeautyActivity.dataPath through an ACTION_SEND intent built
 * in onClick. Two interstitials, one per ad network, are created and start loading in onCreate.
 * showInterstitialAd picks one of them by the remote ad config, and each listener reloads its ad
 * after it is dismissed so the next show has one ready. Each load request, finished load and show
 * is logged to Firebase Analytics with its ad unit id.
 */
package com.tool.beauty.plus.beautycamplus.ShareImage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalia.beautylib.BeautyActivity;
import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;
import com.tool.beauty.plus.beautycamplus.ui.LauncherActivity;
import com.tool.beauty.plus.beautycamplus.ui.MyApplication;

import data.GalleryStore;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView homeButton;
    private ImageView shareImageView;
    private ImageView moreButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private ImageView whatsappButton;

    /**
     * Assigned in onCreate before initAds, because the ad load calls and listeners log through it
     * and would hit a null reference otherwise.
     */
    private FirebaseAnalytics analytics;

    /**
     * Fully qualified to tell the AdMob interstitial apart from the imported Audience Network
     * InterstitialAd class used for fbInterstitial.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd fbInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Hands the adMobView container to the application-level ad loader; the two interstitials
        // below are handled separately inside this activity.
        MyApplication.loadShareScreenAd(this, findViewById(R.id.adMobView));

        analytics = FirebaseAnalytics.getInstance(this);

        // Starting the loads here gives them the whole time on this screen to finish; an ad that
        // has not loaded by onBackPressed is simply not shown.
        initAds();
        initViews();
    }

    private void initViews() {
        homeButton = findViewById(R.id.icHome);
        homeButton.setOnClickListener(this);

        shareImageView = findViewById(R.id.main_share_image);

        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);

        facebookButton = findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);

        twitterButton = findViewById(R.id.ivTwitter);
        twitterButton.setOnClickListener(this);

        instagramButton = findViewById(R.id.ivInsta);
        instagramButton.setOnClickListener(this);

        whatsappButton = findViewById(R.id.ivWhatsapp);
        whatsappButton.setOnClickListener(this);

        loadShareImage();
    }

    private void loadShareImage() {
        // With no result bitmap the image view keeps whatever its layout sets.
        if (BeautyActivity.resultBitmap != null)
            shareImageView.setImageBitmap(BeautyActivity.resultBitmap);
    }

    @Override
    public void onClick(View v) {
        // The same send intent is built for every button, including home, which ignores it; only
        // the package restriction differs per target.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The shared text is the gallery folder name followed by a store listing address built
        // from this app's package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, GalleryStore.folderName + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());

        // From Android M (API 23) up the file goes out as a content URI from FileProvider, whose
        // authority string must match the provider declared in the manifest; older versions send a
        // plain file URI.
        Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? FileProvider.getUriForFile(this, "com.tool.beauty.plus.beautycamplus.provider", new File(BeautyActivity.dataPath))
                : Uri.fromFile(new File(BeautyActivity.dataPath));

        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        switch (v.getId()) {
            case R.id.icHome:
                onBackPressed();
                break;
            case R.id.ivMore:
                // The chooser lets the user pick any installed app that accepts an image send.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
            case R.id.ivFacebook:
                try {
                    // Restricting the intent to one package makes startActivity throw
                    // ActivityNotFoundException when that app is missing, and the catch turns that
                    // into a toast; the other three buttons work the same way.
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivTwitter:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivInsta:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivWhatsapp:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Start a fresh task on the image picker instead of going back
        Intent intent = new Intent(ShareActivity.this, SelectBeautyImage.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, this one
        // included, so back from the picker does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The ad is shown only if the chosen network has one loaded; otherwise the user just lands
        // on the picker.
        showInterstitialAd();
    }

    private void initAds() {
        ///FaceBook
        createFbInterstitial();
        loadFbInterstitial();

        ///AdMob
        createAdMobInterstitial(this);
        loadAdMobInterstitial();
    }

    private void showInterstitialAd() {
        // A config value of exactly 1 selects AdMob; any other value, including 0, goes to the
        // Audience Network ad, with no fallback if the chosen one is not loaded.
        if (LauncherActivity.adConfig.getIsAdmobEnable() == 1) {
            showAdMobInterstitial();
        } else {
            showFbInterstitial();
        }
    }

    private void createFbInterstitial() {
        // An instance that already holds a loaded ad is kept; from onCreate the field is still
        // null, so a new one is always built there.
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            return;
        }

        fbInterstitial = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());

        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // Requesting a new ad after each dismissal keeps one ready for the next
            // showInterstitialAd call.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadFbInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Bundle params = new Bundle();
                params.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
                analytics.logEvent("FbInterLoaded", params);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    private void loadFbInterstitial() {

        // Skips the request when an ad is already loaded, so the calls from onCreate and from the
        // dismiss listener never reload a ready ad.
        if (fbInterstitial != null && !fbInterstitial.isAdLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
            analytics.logEvent("FBInterLoading", params);

            fbInterstitial.loadAd();
        }

    }

    private void showFbInterstitial() {
        // Does nothing when no ad has loaded yet; the caller neither waits nor retries.
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {

            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
            analytics.logEvent("FBInterShow", params);

            fbInterstitial.show();
        }

    }

    private void createAdMobInterstitial(Context context) {

        // Built with the given context and the AdMob unit id from the remote config; unlike the
        // Audience Network setup, this always replaces the field.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());

        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close keeps an ad ready for the next show, matching the Audience
                // Network dismiss handler.
                loadAdMobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load is not retried here; the next loadAdMobInterstitial call comes
                // only after a shown ad closes.
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
                analytics.logEvent("AdMobInterLoaded", params);
            }

            @Override
            public void onAdOpened() {
            }
        });

    }

    private void loadAdMobInterstitial() {

        // Only requests when nothing is loaded, mirroring loadFbInterstitial.
        if (adMobInterstitial != null && !adMobInterstitial.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterLoading", params);

            adMobInterstitial.loadAd(new AdRequest.Builder()
                    .build());
        }

    }

    private void showAdMobInterstitial() {

        // With no ready ad this falls through, and the back navigation happens without one.
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {

            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterShow", params);

            adMobInterstitial.show();
        }

    }
}
