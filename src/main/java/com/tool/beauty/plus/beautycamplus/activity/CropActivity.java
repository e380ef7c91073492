/*
 * Lets the user crop and rotate a decoded photo, then passes the result on to BeautyActivity and
 * closes itself when that editor reports success. The image path and size limit arrive as intent
 * extras. The decoded bitmap, and later the crop output, are kept in the public static
 * croppedBitmap, which is set before BeautyActivity starts. A button click either changes the crop
 * view's aspect mode or rotation, or moves the flow on, and a failure in loading or in a click
 * ends in the same error toast. As in ShareActivity, two interstitials are created and loaded at
 * start and one is shown when Done is pressed; the Audience Network one is destroyed in onDestroy.
 */
package com.tool.beauty.plus.beautycamplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.isseiaoki.simplecropview.CropImageView;
import com.elvalia.beautylib.BeautyActivity;
import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.ui.LauncherActivity;
import com.tool.beauty.plus.beautycamplus.ui.MyApplication;

import util.BitmapLoader;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity and other classes can reach it without passing the
     * bitmap in an intent; it first holds the uncropped source and is replaced with the crop
     * output when Done is pressed.
     */
    public static Bitmap croppedBitmap;
    CropImageView cropImageView;
    private LinearLayout originalRatioButton;
    private LinearLayout freeRatioButton;
    private LinearLayout ratio1x1Button;
    private LinearLayout ratio3x4Button;
    private LinearLayout ratio4x3Button;
    private LinearLayout ratio9x16Button;
    private LinearLayout ratio16x9Button;
    private ImageView cancelButton;
    private ImageView rotateRightButton;
    private ImageView rotateLeftButton;
    private ImageView doneButton;
    private LinearLayout ratio4x6Button;
    private LinearLayout ratio6x4Button;
    private FirebaseAnalytics analytics;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private InterstitialAd fbInterstitial;
    /**
     * Holds the decoded source; croppedBitmap starts out as this same object.
     */
    private Bitmap sourceBitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen without a title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is set only after the window feature and fullscreen flags, since
        // requestWindowFeature throws once content has been added.
        this.setContentView(R.layout.activity_crop);

        MyApplication.loadCropScreenAd(this, findViewById(R.id.adMobView));
        // Analytics must exist before initAds, whose load calls and listeners log through it.
        this.analytics = FirebaseAnalytics.getInstance(this);

        // initAds runs outside the try block, so only view setup and image decoding are covered by
        // the error toast below.
        this.initAds();
        try {
            this.initViews();
            Bundle extras = this.getIntent().getExtras();
            // Expects both "selectedImagePath" and "MAX_SIZE" extras; missing extras throw, and the
            // empty crop view then says the image could not be loaded.
            this.sourceBitmap = BitmapLoader.decodeBitmap(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"));
            // The source and the static field start as the same bitmap, so the crop view and any
            // other reader see the uncropped image until Done replaces it.
            croppedBitmap = this.sourceBitmap;
            // Only fills the crop view when it holds no image yet, leaving an image it already
            // shows untouched.
            if (this.cropImageView.getImageBitmap() == null) {
                this.cropImageView.setImageBitmap(croppedBitmap);
            }
        } catch (Exception | Error e) {
            Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        this.cropImageView = this.findViewById(R.id.cropImageView);
        this.freeRatioButton = this.findViewById(R.id.lll_free);
        this.freeRatioButton.setOnClickListener(this);

        this.originalRatioButton = this.findViewById(R.id.lll_Original);

        this.originalRatioButton.setOnClickListener(this);
        this.ratio1x1Button = this.findViewById(R.id.lll_1_1);
        this.ratio1x1Button.setOnClickListener(this);
        this.ratio3x4Button = this.findViewById(R.id.lll_3_4);
        this.ratio3x4Button.setOnClickListener(this);
        this.ratio4x3Button = this.findViewById(R.id.lll_4_3);
        this.ratio4x3Button.setOnClickListener(this);
        this.ratio4x6Button = this.findViewById(R.id.lll_4_6);
        this.ratio4x6Button.setOnClickListener(this);
        this.ratio6x4Button = this.findViewById(R.id.lll_6_4);
        this.ratio6x4Button.setOnClickListener(this);
        this.ratio9x16Button = this.findViewById(R.id.lll_9_16);
        this.ratio9x16Button.setOnClickListener(this);
        this.ratio16x9Button = this.findViewById(R.id.lll_16_9);
        this.ratio16x9Button.setOnClickListener(this);
        // FREE is the starting crop mode, matching the free ratio button.
        this.cropImageView.setCropMode(CropImageView.CropMode.FREE);

        this.doneButton = this.findViewById(R.id.buttonDone);
        this.doneButton.setOnClickListener(this);
        this.cancelButton = this.findViewById(R.id.buttonCancel);
        this.cancelButton.setOnClickListener(this);
        this.rotateLeftButton = this.findViewById(R.id.buttonRotateLeft);
        this.rotateLeftButton.setOnClickListener(this);
        this.rotateRightButton = this.findViewById(R.id.buttonRotateRight);
        this.rotateRightButton.setOnClickListener(this);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        // One try covers every button, so a crop or rotate failure, even an Error, only shows the
        // toast and leaves the screen open.
        try {
            switch (v.getId()) {
                case R.id.buttonCancel:
                    this.finish();
                    break;
                case R.id.buttonDone:
                    // Stored in the static field before BeautyActivity starts, so the cropped
                    // image is already in place when that activity is created.
                    croppedBitmap = this.cropImageView.getCroppedBitmap();
                    // Request code 11 is the one onActivityResult checks before closing this
                    // screen after the editor.
                    this.startActivityForResult(new Intent(this, BeautyActivity.class), 11);
                    // The interstitial is requested right after the editor launch and is skipped
                    // when none has loaded.
                    this.showInterstitialAd();
                    break;
                case R.id.buttonRotateLeft:
                    this.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    this.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.lll_16_9:
                    this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
                case R.id.lll_1_1:
                    this.cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.lll_3_4:
                    this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;
                case R.id.lll_4_3:
                    this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
                case R.id.lll_4_6:
                    // The 4:6 and 6:4 buttons have no preset mode, so they set a custom ratio;
                    // every other ratio button uses a CropMode constant.
                    this.cropImageView.setCustomRatio(4, 6);
                    break;
                case R.id.lll_6_4:
                    this.cropImageView.setCustomRatio(6, 4);
                    break;
                case R.id.lll_9_16:
                    this.cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;
                case R.id.lll_Original:
                    // Original maps to FIT_IMAGE, whose frame follows the image's own aspect
                    // ratio.
                    this.cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.lll_free:
                    // As the last case it needs no break.
                    this.cropImageView.setCropMode(CropImageView.CropMode.FREE);
            }
        } catch (Exception | Error e) {
            Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close the crop screen as well once the editor finished successfully
        if(resultCode == RESULT_OK && requestCode ==11){
            // Passing RESULT_OK on reports the finished edit to whichever activity started this
            // one for a result; a cancel or any other result keeps the crop screen open for
            // another try.
            setResult(RESULT_OK);
            finish();
        }
    }

    protected void onDestroy() {
        // The Audience Network ad is destroyed before super.onDestroy, so it is released together
        // with the activity.
        if (this.fbInterstitial != null) {
            this.fbInterstitial.destroy();
        }
        super.onDestroy();
    }

    private void initAds() {
        this.createFbInterstitial();
        this.loadFbInterstitial();
        this.createAdMobInterstitial(this);
        this.loadAdMobInterstitial();
    }

    private void showInterstitialAd() {
        // A config value of exactly 1 picks AdMob and anything else picks the Audience Network ad;
        // a network with no loaded ad shows nothing, with no fallback to the other.
        if (LauncherActivity.adConfig.getIsAdmobEnable() == 1) {
            this.showAdMobInterstitial();
        } else {
            this.showFbInterstitial();
        }

    }

    private void createFbInterstitial() {
        // Only builds a new instance when there is none or the current one has no ad loaded; from
        // onCreate the field is null, so one is always built there.
        if (this.fbInterstitial == null || !this.fbInterstitial.isAdLoaded()) {
            this.fbInterstitial = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());
            this.fbInterstitial.setAdListener(new InterstitialAdListener() {
                public void onInterstitialDisplayed(Ad ad) {
                }

                // Each dismissal starts loading the next ad, so a later Done press can show one
                // too.
                public void onInterstitialDismissed(Ad ad) {
                    CropActivity.this.loadFbInterstitial();
                }

                public void onError(Ad ad, AdError adError) {
                }

                public void onAdLoaded(Ad ad) {
                    Bundle params = new Bundle();
                    params.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
                    CropActivity.this.analytics.logEvent("FbInterLoaded", params);
                }

                public void onAdClicked(Ad ad) {
                }

                public void onLoggingImpression(Ad ad) {
                }
            });
        }
    }

    private void loadFbInterstitial() {
        // Skips the request when an ad is already loaded, so repeated calls never reload a ready
        // one.
        if (this.fbInterstitial != null && !this.fbInterstitial.isAdLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
            this.analytics.logEvent("FBInterLoading", params);
            this.fbInterstitial.loadAd();
        }

    }

    private void showFbInterstitial() {
        // Shows and logs only when an ad is ready.
        if (this.fbInterstitial != null && this.fbInterstitial.isAdLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
            this.analytics.logEvent("FBInterShow", params);
            this.fbInterstitial.show();
        }

    }

    private void createAdMobInterstitial(Context context) {
        // Unlike the Audience Network setup, this always replaces the field with a new instance.
        this.adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        this.adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        this.adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                // Reloading after each close keeps an ad ready for the next Done press.
                CropActivity.this.loadAdMobInterstitial();
            }

            public void onAdFailedToLoad(int i) {
                // A failed load is not retried; the next request comes only after a shown ad
                // closes.
                super.onAdFailedToLoad(i);
            }

            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
                CropActivity.this.analytics.logEvent("AdMobInterLoaded", params);
            }

            public void onAdOpened() {
            }
        });
    }

    private void loadAdMobInterstitial() {
        // Only requests a new ad when none is loaded.
        if (this.adMobInterstitial != null && !this.adMobInterstitial.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            this.analytics.logEvent("AdMobInterLoading", params);
            this.adMobInterstitial.loadAd((new AdRequest.Builder()).build());
        }

    }

    private void showAdMobInterstitial() {
        // A null instance and a not-yet-loaded ad both fall through without showing anything.
        if (this.adMobInterstitial != null && this.adMobInterstitial.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            this.analytics.logEvent("AdMobInterShow", params);
            this.adMobInterstitial.show();
        }

    }
}
