package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.LandmarkSet;
import com.tool.beauty.plus.beautycamplus.ui.LauncherActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * This is the editing screen: it finds the face, prepares smoothing data in background tasks and
 * draws each effect onto the view's work canvas.
 */
public class BeautyActivity extends AppCompatActivity {

    public static String imagePath;
    public static String dataPath;
    TextView editLabel;
    TextView customEditLabel;
    SeekBar intensitySeekBar;
    SmoothingTask autoBeautyTask;
    View effectPanel;
    BeautyCanvasView beautyView;
    ImageView applyButton;
    ImageView cancelButton;
    ImageView compareButton;
    ImageView menuButton;
    LinearLayout toolbarLayout;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    RecyclerView effectList;
    SeekBar intensitySeekBar2;
    TextView labelText;
    View toolPanel;
    EffectFragment effectFragment;
    //Face landmarks of the selected face
    int[] faceLandmarks;
    //Bounds of the largest detected face
    int[] faceRect;
    int colorIndex;
    ProgressDialog loadingDialog;
    SkinSmoothTask applyTask;
    Bitmap sourceBitmap;
    View bottomPanel;
    LinearLayout colorLayout;
    TextView effectLabel;
    ViewFlipper viewFlipper;
    int pageIndex;
    ProgressDialog beautyProgressDialog;
    ProgressDialog acneProgressDialog;
    int selectionIndex;
    int eyeColorSelection;
    int styleIndex;
    private ImageView previewImage;
    private boolean eyeBagPath;
    private RectF cropRect;
    private FirebaseAnalytics analytics;

    //Facebook Audience Network
    private InterstitialAd interstitialAd;

    //AdMob Interstitial Reklamı
    private com.google.android.gms.ads.InterstitialAd rewardedAd;

    AcneInitTask acneTask;
    TextView autoModeLabel;
    TextView manualModeLabel;
    int brushSize = 1;
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode previousMode = BeautyMode.NONE;
    Context context = this;
    boolean eyeBagEnabled = true;
    boolean faceDetecting = true;
    boolean mouthOpen = true;
    boolean compareRunning = false;
    boolean applying = false;

    public enum BeautyMode {NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH}

    private Bitmap captureView2(BeautyCanvasView targetView) {
        // ARGB_8888 keeps transparency, and a view with zero width or height makes createBitmap
        // throw.
        Bitmap viewBitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        targetView.draw(canvas);
        return viewBitmap;
    }

    //Picks the largest detected face and loads its landmarks into the view
    public void initFaceTracking(BeautyCanvasView targetView, boolean saveToFile) {
        // This stays true until startTasks runs with masking.
        faceDetecting = true;

        // When saveToFile is false and this call returns 0, no landmarks are set up. startTasks
        // then runs without masking, which only turns eye bag off and closes the dialog.
        if (!saveToFile && BeautyJNI.a(sourceBitmap, imagePath) == 0) {
            startTasks(beautyView, false);
            return;
        }
        int faceRects[] = BeautyJNI.a();
        int faces[] = new int[4];
        // faceRect is the same array as faces, so the writes in the loop below show through
        // faceRect.
        faceRect = faces;
        int maxFaceSize = 0;
        int dum = 0;
        // The array is read in groups of four ints (left, top, right, bottom), and leftover ints
        // are ignored. With no groups, faceRect stays all zeros and index 0 is still used below.
        for (int q = 0; q < faceRects.length / 4; q++) {

            int left = faceRects[4 * q + 0];
            int top = faceRects[4 * q + 1];
            int right = faceRects[4 * q + 2];
            int bottom = faceRects[4 * q + 3];
            int width = right - left;
            int height = bottom - top;
            // The comparison is strict, so on equal areas the earlier face wins. A face with zero
            // or negative area is never picked.
            if (width * height > maxFaceSize) {
                faces[0] = Math.max(0, faceRects[4 * q + 0]);
                faces[1] = Math.min(faceRects[4 * q + 1], sourceBitmap.getWidth());
                faces[2] = Math.max(0, faceRects[4 * q + 2]);
                faces[3] = Math.min(faceRects[4 * q + 3], sourceBitmap.getHeight());
                dum = q;
                maxFaceSize = width * height;
            }
        }

        faceLandmarks = BeautyJNI.a(dum);
        targetView.landmarkSet = new LandmarkSet(faceLandmarks, faceRect);
        targetView.leftPoints.addAll(targetView.landmarkSet.getLeftPoints());
        targetView.rightPoints.addAll(targetView.landmarkSet.getRightPoints());
        targetView.maskPoints.addAll(targetView.landmarkSet.getMaskPoints());
        targetView.faceOutline.addAll(targetView.landmarkSet.getFaceOutline());
        targetView.browPoints.addAll(targetView.landmarkSet.getBrowPoints());
        targetView.contourPoints.addAll(targetView.landmarkSet.getContourPoints());
        targetView.outlinePoints.addAll(targetView.landmarkSet.getOutlinePoints());
        targetView.cropBounds = targetView.landmarkSet.getFaceBounds();
        // Each bound is widened using the rect as already changed by the lines above, so the order
        // matters. A face at 100,200,300,400 gives left 75, then top 200 − 200/2 = 100, then right
        // 300 + 225/8 = 328, then bottom 400 + 300/8 = 437. The last two are capped at the bitmap
        // size.
        targetView.cropBounds.left = Math.max(0, targetView.cropBounds.left - targetView.cropBounds.width() / 8);
        targetView.cropBounds.top = Math.max(0, targetView.cropBounds.top - targetView.cropBounds.height() / 2);
        targetView.cropBounds.right = Math.max(0, Math.min(sourceBitmap.getWidth(), targetView.cropBounds.right + targetView.cropBounds.width() / 8));
        targetView.cropBounds.bottom = Math.max(0, Math.min(sourceBitmap.getHeight(), targetView.cropBounds.bottom + targetView.cropBounds.height() / 8));
        targetView.lipPaint = new Paint();
        targetView.lipPaint.setFilterBitmap(true);
        // ADD mode sums the lip color with the pixels under it.
        targetView.lipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        targetView.fillPaint2 = new Paint();
        targetView.fillPaint2.setFilterBitmap(true);
        startTasks(beautyView, true);
    }

    //Starts the background preparation tasks once a face is found
    public void startTasks(BeautyCanvasView targetView, boolean masking) {

        if (masking) {
            eyeBagEnabled = true;
            faceDetecting = false;

            // dismiss can throw if the window is already gone, and the error is only logged.
            if (beautyProgressDialog.isShowing()) {
                try {
                    beautyProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            autoBeautyTask = new SmoothingTask(targetView, sourceBitmap, "beauty init");    //Smoothing Task
            // execute() uses AsyncTask's shared serial executor, while the two tasks below use the
            // thread pool. All three can therefore run at once on the same view.
            autoBeautyTask.execute(new Void[0]);

            applyTask = new SkinSmoothTask(targetView, sourceBitmap, "smooth init");
            applyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            acneTask = new BeautyActivity.AcneInitTask(targetView, sourceBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            eyeBagEnabled = false;
            if (beautyProgressDialog.isShowing()) {
                try {
                    beautyProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Only result code 11 is handled; it closes this activity with RESULT_OK (-1).
            case 11:
                Toast.makeText(activity, "resume", Toast.LENGTH_SHORT).show();
                setResult(-1);
                finish();
                break;
        }
    }

    private void initAds() {
        setupFbInterstitial();
        loadFbInterstitial();

        setupAdMobInterstitial(this);
        loadAdMobInterstitial();
    }

    private void showInterstitial() {
        // A flag of 1 selects Facebook, and any other value falls back to AdMob.
        if (LauncherActivity.adConfig.getIsfbEnable() == 1) {
            showFbInterstitial();
        } else {
            showAdMobInterstitial();
        }
    }

    private void setupFbInterstitial() {
        // An ad that is already loaded is kept rather than replaced.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            return;
        }
        interstitialAd = new InterstitialAd(this, LauncherActivity.adConfig.getFbInter());

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The next ad is loaded as soon as one is closed.
                loadFbInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Bundle bundle = new Bundle();
                bundle.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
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

    private void loadFbInterstitial() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
            analytics.logEvent("FBInterLoading", bundle);

            interstitialAd.loadAd();
        }
    }

    private void showFbInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", LauncherActivity.adConfig.getFbInter() + "");
            analytics.logEvent("FBInterShow", bundle);
            interstitialAd.show();
        }
    }

    private void setupAdMobInterstitial(Context context) {

        rewardedAd =
                new com.google.android.gms.ads.InterstitialAd(context);
        rewardedAd.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        rewardedAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void a() {
                //loaded
                Bundle bundle = new Bundle();
                bundle.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
                analytics.logEvent("AdMobInterLoaded", bundle);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                //load the next ad
                loadAdMobInterstitial();
            }
        });
    }

    private void loadAdMobInterstitial() {
        if (rewardedAd != null && !rewardedAd.a()) {

            Bundle bundle = new Bundle();
            bundle.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterLoading", bundle);
            rewardedAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().a());
        }
    }

    private void showAdMobInterstitial() {
        if (rewardedAd != null && rewardedAd.a()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterShow", bundle);
            rewardedAd.b();
        }
    }

    public class OverlayTask2 extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        public OverlayTask2(BeautyCanvasView view1) {
            view = view1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (view.outlinePaint != null) {
                // Drawing sourceCopy first makes each pass start from the unedited image, so
                // repeated passes replace the overlay rather than stack it.
                view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
                // Paint alpha runs 0–255, so 4 × strength stays in range while strength is at most
                // 63. Strength 50 gives 200.
                view.outlinePaint.setAlpha(4 * view.strength);
                if (view.outlineBitmap != null && !view.outlineBitmap.isRecycled()) {
                    view.workCanvas.drawBitmap(view.outlineBitmap, view.outlineBounds.left, view.outlineBounds.top, view.outlinePaint);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            acneProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.resetPreview();
            view.invalidate();
            if (acneProgressDialog.isShowing()) {
                try {
                    acneProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Smooths the face region and stores the results in temporary files
    public class SkinSmoothTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView view;
        Bitmap sourceBitmap;
        String label;

        public SkinSmoothTask(BeautyCanvasView view1, Bitmap bitmap, String s) {
            view = view1;
            sourceBitmap = bitmap;
            label = s;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println(label + " in");
            if (view.cropBounds != null) {
                // A zero width or height is skipped because createBitmap rejects zero sizes.
                if (view.cropBounds.width() != 0 && view.cropBounds.height() != 0) {

                    int width = view.cropBounds.width();
                    int height = view.cropBounds.height();

                    int pixels[] = new int[width * height];

                    // Pixels are read at the crop offset only when the source is wider than the
                    // crop; otherwise they are read from the top-left corner.
                    if (sourceBitmap.getWidth() > width) {
                        sourceBitmap.getPixels(pixels, 0, width, view.cropBounds.left, view.cropBounds.top, width, height);
                    } else {
                        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    }

                    // Cancellation is checked once here; once the native call starts, the task
                    // runs to the end.
                    if (!isCancelled()) {

                        System.out.println("basladi");
                        int pixels2[] = BeautyJNI.a(pixels, (int) width, (int) height, 3, 4);
                        System.out.println("bitti");
                        // RGB_565 stores 2 bytes per pixel, so the region mapped below,
                        // getRowBytes() × height, is about 2 × width × height bytes. A 300 × 400
                        // crop maps about 240,000 bytes.
                        view.leftGlowBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.RGB_565);
                        view.skinBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.RGB_565);
                        if (view.leftGlowBitmap == null || view.leftGlowBitmap.isRecycled()) {
                            return null;
                        }

                        view.leftGlowBitmap.setPixels(pixels2, 0, width, 0, 0, width, height);

                        BeautyJNI.a(pixels, pixels2);
                        if (view.skinBitmap == null || view.skinBitmap.isRecycled()) {
                            return null;
                        }

                        view.skinBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                        try {
                            File file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dstSkin.tmp");
                            // An existing file is replaced by an empty one, and a missing file is
                            // created by RandomAccessFile in "rw" mode. Mapping past the end grows
                            // the file to the mapped size.
                            if (file.exists()) {
                                file.delete();
                                file.createNewFile();
                            }

                            view.leftGlowBitmap.copyPixelsToBuffer(new RandomAccessFile(file, "rw").getChannel().map(FileChannel.MapMode.READ_WRITE, 0, view.leftGlowBitmap.getRowBytes() * height));
                            // From here the bitmap is recycled and its pixels are kept in
                            // dstSkin.tmp, so it must not be drawn again.
                            view.leftGlowBitmap.recycle();
                            File file2 = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dtlSkin.tmp");
                            if (file2.exists()) {
                                file2.delete();
                                file2.createNewFile();
                            }
                            RandomAccessFile accessFile = new RandomAccessFile(file2, "rw");
                            FileChannel channel = accessFile.getChannel();
                            view.skinBitmap.copyPixelsToBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, view.skinBitmap.getRowBytes() * height));
                            // The same holds for skinBitmap, whose pixels are kept in dtlSkin.tmp.
                            view.skinBitmap.recycle();
                            channel.close();
                            accessFile.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    System.out.println(label + " out");
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // compareRunning stays true until onPostExecute runs for a task that was not
            // cancelled.
            compareRunning = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                // Only when applying is set is the view reloaded from the files written above and
                // redrawn, and the flag is then cleared.
                if (applying) {
                    view.getSkinBitmapFromBuffer();
                    view.redrawBase();
                    view.resetPreview();
                    view.invalidate();
                    applying = false;
                }
                compareRunning = false;
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class SlimTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView view;

        public SlimTask(BeautyCanvasView view1) {
            view = view1;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The crop must lie inside sourceCopy or createBitmap throws; initFaceTracking clamps
            // it to the bitmap size.
            Bitmap bitmap6 = Bitmap.createBitmap(view.sourceCopy, view.cropBounds.left, view.cropBounds.top, view.cropBounds.width(), view.cropBounds.height());

            if (view.landmarks.getSourcePoints() != null && view.landmarks.getTargetPoints() != null) {

                // The warp runs only when both point sets exist; otherwise nothing is drawn.
                view.landmarks.warp(bitmap6, view.cropBounds.width(), view.cropBounds.height());

                if (bitmap6 != null && !bitmap6.isRecycled()) {
                    // workCanvas is not reset to sourceCopy here, so only the crop area changes.
                    view.workCanvas.drawBitmap(bitmap6, view.cropBounds.left, view.cropBounds.top, null);

                    bitmap6.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            acneProgressDialog.setMessage(getString(com.tool.beauty.plus.beautycamplus.R.string.slimming));
            acneProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.resetPreview();
            view.invalidate();
            if (acneProgressDialog.isShowing()) {
                try {
                    acneProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is shared with the other tasks, so its message is set back after the
                // slimming text.
                acneProgressDialog.setMessage(getString(com.tool.beauty.plus.beautycamplus.R.string.pleaseWait));
            }
        }
    }

    public class EyeColorTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView view;

        public EyeColorTask(BeautyCanvasView view1) {
            view = view1;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (view.smoothPaint != null && view.smoothPath != null) {

                // colorIndex must be a valid index into lipColors.
                view.smoothPaint.setColor(BeautyUtils.lipColors[colorIndex]);
                view.blurCanvas.drawPath(view.smoothPath, view.smoothPaint);
                if (mouthOpen) {
                    view.blurCanvas.drawPath(view.outlinePath, view.clearPaint);
                }
                // pixels2 is sized from clipRect, so blurBitmap must be at least that large.
                int pixels2[] = new int[view.clipRect.width() * view.clipRect.height()];

                view.blurBitmap.getPixels(pixels2, 0, view.clipRect.width(), 0, 0, view.clipRect.width(), view.clipRect.height());
                BeautyUtils.blendPixels(view.blurPixels, pixels2);

                view.blurBitmap.setPixels(pixels2, 0, view.clipRect.width(), 0, 0, view.clipRect.width(), view.clipRect.height());

                view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
                // 6 × strength stays in the 0–255 alpha range while strength is at most 42.
                view.blurPaint.setAlpha(6 * view.strength);
                if (view.blurBitmap != null && !view.blurBitmap.isRecycled()) {
                    view.workCanvas.drawBitmap(view.blurBitmap, view.clipRect.left, view.clipRect.top, view.blurPaint);
                    // Zeroing the pixels and writing them back leaves blurBitmap empty for the
                    // next run.
                    for (int qq = 0; qq < pixels2.length; qq++) {
                        pixels2[qq] = 0;
                    }
                    view.blurBitmap.setPixels(pixels2, 0, view.clipRect.width(), 0, 0, view.clipRect.width(), view.clipRect.height());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            acneProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.resetPreview();
            view.invalidate();
            if (acneProgressDialog.isShowing()) {
                try {
                    acneProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class ApplyEffectTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        public ApplyEffectTask(BeautyCanvasView view1) {
            view = view1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, null);

            if (view.lensMaskPixels != null) {

                // eyeColorSelection must be a valid index into lensColors.
                BeautyUtils.tintPixels(view.lensMaskPixels, BeautyUtils.lensColors[eyeColorSelection]);
                view.lensMaskBitmap.setPixels(view.lensMaskPixels, 0, view.lensMaskBitmap.getWidth(), 0, 0, view.lensMaskBitmap.getWidth(), view.lensMaskBitmap.getHeight());

                if (view.lensOverlayBitmap != null && !view.lensOverlayBitmap.isRecycled()) {
                    view.maskCanvas4 = new Canvas(view.lensOverlayBitmap);
                    Paint paint6 = new Paint();
                    paint6.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    if (view.lensMaskBitmap != null && !view.lensMaskBitmap.isRecycled()) {
                        view.maskCanvas4.drawBitmap(view.lensMaskBitmap, 0, 0, null);

                        if (view.leftLensBitmap != null && !view.leftLensBitmap.isRecycled()) {

                            Canvas canvas = new Canvas(view.leftLensBitmap);
                            canvas.drawBitmap(view.sourceCopy, view.leftLensRect, new Rect(0, 0, view.leftLensRect.width(), view.leftLensRect.height()), null);

                            if (view.leftPoints != null && view.leftPoints.size() != 0) {
                                view.leftPath2 = BeautyUtils.createPath(view.leftPoints);
                                view.leftPath2.offset(-view.leftLensRect.left, -view.leftLensRect.top);
                                view.leftPath2.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                //Clears everything outside the eye path
                                Paint paint4 = new Paint();
                                paint4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                canvas.drawPath(view.leftPath2, paint4);
                                Paint paint3 = new Paint();
                                // SRC_IN keeps the overlay only where the eye pixels survived the
                                // clear above.
                                paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                if (view.lensOverlayBitmap != null && !view.lensOverlayBitmap.isRecycled()) {
                                    if (view.leftLensCenter != null) {

                                        // The overlay is centered on the eye: its corner is the
                                        // center minus half of lensRadius, in lens-rect
                                        // coordinates. Center x 150, lensRadius 40 and rect left
                                        // 120 give x 10.
                                        canvas.drawBitmap(view.lensOverlayBitmap, view.leftLensCenter.x - beautyView.lensRadius / 2 - view.leftLensRect.left, view.leftLensCenter.y - beautyView.lensRadius / 2 - view.leftLensRect.top, paint3);
                                        view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, null);
                                        Paint paint5 = new Paint();
                                        // 5 × strength stays in range while strength is at most
                                        // 51, and the 2-pixel blur softens the lens edge.
                                        paint5.setAlpha(view.strength * 5);
                                        paint5.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
                                        if (view.leftLensBitmap != null && !view.leftLensBitmap.isRecycled()) {
                                            view.workCanvas.drawBitmap(view.leftLensBitmap, view.leftLensRect.left, view.leftLensRect.top, paint5);

                                            // The right eye is handled only inside the left-eye
                                            // branch, so it is skipped when any left-eye bitmap,
                                            // point list or center is missing.
                                            if (view.rightLensBitmap != null && !view.rightLensBitmap.isRecycled()) {
                                                final Canvas canvas2 = new Canvas(view.rightLensBitmap);
                                                canvas2.drawBitmap(view.sourceCopy, view.rightLensRect, new Rect(0, 0, view.rightLensRect.width(), view.rightLensRect.height()), null);
                                                if (view.rightPoints != null && view.rightPoints.size() != 0) {
                                                    view.rightPath2 = BeautyUtils.createPath(view.rightPoints);
                                                    view.rightPath2.offset(-view.rightLensRect.left, -view.rightLensRect.top);
                                                    view.rightPath2.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                    canvas2.drawPath(view.rightPath2, paint4);
                                                    if (view.lensOverlayBitmap != null && !view.lensOverlayBitmap.isRecycled()) {
                                                        if (view.rightLensCenter != null) {

                                                            canvas2.drawBitmap(view.lensOverlayBitmap, view.rightLensCenter.x - beautyView.lensRadius / 2 - view.rightLensRect.left, view.rightLensCenter.y - beautyView.lensRadius / 2 - view.rightLensRect.top, paint3);

                                                            if (view.rightLensBitmap != null && !view.rightLensBitmap.isRecycled()) {
                                                                view.workCanvas.drawBitmap(view.rightLensBitmap, view.rightLensRect.left, view.rightLensRect.top, paint5);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            acneProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.resetPreview();
            view.invalidate();
            if (acneProgressDialog.isShowing()) {
                try {
                    acneProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
