package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalia.lyrebirdlibrary.EffectFragment;

/**
 * Editor screen for one photo. The current tool in status decides what a release of the shared
 * seek bars does.
 */
public class BeautyActivity extends AppCompatActivity {

    /**
     * The active tool. NONE is the start value and falls to the default branch in
     * onStopTrackingTouch, so a bar release does nothing until a tool is chosen.
     */
    public enum BeautyStatus {
        NONE,
        AUTO,
        FILTER,
        SKIN,
        ACNE,
        SLIM,
        EYEBAG,
        ENLARGE,
        BRIGHTEN,
        APPLY,
        CANCEL,
        LIP,
        BLUSH,
        BASE,
        EYECOLOR,
        LANDMARK,
        TEETH
    }

    /**
     * These keys name the saved instance state. Renaming one means a state saved under the old key
     * is no longer found when it is read back.
     */
    private static final String LEFT_DETECTED = "isDrawedLeft";
    private static final String RIGHT_DETECTED = "isDrawedRgiht";
    private static final String FILTER_INDEX = "savedFilterIndex";
    private static final String FIRST_TIME = "isFirstTime";
    private static final String FACE_LANDMARK = "faceLandmarks";
    private static final String FACE_RECT = "faceRect";
    private static final String FACE_DETECT = "isFaceDetecting";
    private static final String ACNE_DETECT = "isAcneDetecting";
    private static final String SMOOTH_DETECT = "isSmoothDetecting";
    private static final String BEAUTY_DETECT = "isBeautyDetecting";
    private static final String FILTER_INDEX2 = "selectedFilterIndex";

    /**
     * Static, so these values are shared by every instance of the activity and stay after the
     * activity is recreated in the same process.
     */
    public static String imagePath;
    public static Bitmap resultBitmap;
    public static String dataPath;
    TextView modeAuto;
    TextView modeHand;
    SeekBar progressbar;
    ApplyTask applyTask;
    View autoAndHand;
    ImageView compare;
    BeautyView beautyView;
    ImageView blushStyle1;
    ImageView blushStyle2;
    ImageView blushStyle3;
    ImageView blushStyle4;
    LinearLayout bottomToolbar;
    Animation animation_y;
    Animation animation_n;
    ColorAdapter colorAdapter;
    RecyclerView effectList;
    SeekBar blushStrength;
    View seekPanel;
    TextView text;
    View effectContainer;
    EffectFragment fragment;
    int[] faceLandmarks;
    int[] faceRect;
    FaceData faceData;
    int blushIndex;
    ProgressDialog skinProgressDialog;
    SkinTask skinTask;
    Bitmap originalBitmap;
    View bottomSeekLayout;
    LinearLayout toolContent;
    TextView detectionTips;
    ViewFlipper seekflipper;
    int seekType;
    int maxSeekBarProgress;
    private ImageView autoButton;
    private ImageView filterButton;
    private ImageView skinButton;
    private ImageView acneButton;
    private ImageView slimButton;
    private ImageView eyeBagButton;
    private ImageView enlargeButton;
    private ImageView brightenButton;
    private ImageView lipButton;
    private ImageView blushButton;
    private ImageView baseButton;
    private ImageView eyeColorButton;
    private ImageView teethButton;
    private ImageView landmarkButton;
    private TextView titleText;
    TextView progressText;
    ViewGroup container;
    ViewGroup progressLayout;
    Switch mouth;
    View effectGroup;
    ProgressDialog faceDetectDialog;
    ProgressDialog saveProgressDialog;
    androidx.appcompat.app.b_2 confirmDialog;
    View mask;
    int originWidth;
    int beautyWidth;
    int deviceHeight;
    int selectedFilterIndex;
    private ImageView applyButton;
    private ImageView cancelButton;
    private ImageView compareButton;
    private Bitmap cachedBitmap;
    private boolean hasSaved;
    private RectF cropRect;
    private FirebaseAnalytics analytics;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.i_2 admobAd;
    ProgressDialog progressDialog;   //祛痘对话框
    BeautyActivity.AcneInitTask acneInitTask;
    ProgressDialog beautyProgressDialog;  //自动美颜对话框
    View fitImage;
    SeekBar autoprogressbar;
    SeekBar progressbar1;
    TextView text_progress;
    TextView text_progress1;
    /**
     * brushSize starts at 1 and maxBrushSize at 3.
     */
    int brushSize = 1;
    int maxBrushSize = 3;
    Activity activity = this;
    BeautyActivity.BeautyStatus status = BeautyActivity.BeautyStatus.NONE;
    BeautyActivity.BeautyStatus lastStatus = BeautyActivity.BeautyStatus.NONE;
    Context context = this;
    /**
     * Field initializers run in order, so this copies brushSize once, as 1. Later changes to
     * brushSize do not update it.
     */
    int progressDefault = brushSize;
    boolean isAcneDetecting = false;
    boolean seekStart = false;
    boolean isBeautyDetecting = false;
    /**
     * Both flags start true, so releasing any bar before detection finishes takes the reset path
     * in onStopTrackingTouch.
     */
    boolean isFaceDetected = true;
    boolean isFaceDetecting = true;
    boolean isCancelNow = true;
    boolean isSmoothDetecting = false;
    int progressValue = 0;
    int previousProgress = 0;
    boolean isWillDetectAcne = false;
    boolean isAutoDetectRing = false;
    boolean isSmoothDetectRing = false;
    boolean isComparing = false;
    /**
     * One listener is shared by all bars. The effect is applied on release, not while dragging.
     */
    SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        // The landmark bar keeps its own value in progress2, so moving it never changes the
        // strength the other tools read from progress. Both values persist between events.
        int progress, progress2;

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
            if (status.equals(BeautyStatus.LANDMARK)) {
                progress2 = value;
            } else {
                progress = value;
            }
            switch (status) {
                case LANDMARK:
                    // This gives a live preview while dragging. With 25f the division is in
                    // floats, so diameter = eye height * (1 + progress2 / 25). For a 40 px eye
                    // rect, progress2 0 gives 40 and 25 gives 80.
                    beautyView.diameter = (int) (beautyView.eyeRect.height() * (progress2 / 25f + 1f));
                    beautyView.invalidate();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // While the face is still being detected, reset the bars and wait for the detection
            if (isFaceDetecting && isFaceDetected) {
                autoprogressbar.setProgress(0);
                progressbar.setProgress(0);
                progressbar1.setProgress(0);
                faceDetectDialog.show();
                return;
            }
            switch (status) {
                case LANDMARK:
                    if (isFaceDetected) {
                        beautyView.diameter = (int) (beautyView.eyeRect.height() * (progress2 / 25f + 1f));
                        // After eye colour was used, the fill layer is rebuilt and eye colour is
                        // reapplied, so the new diameter shows at once.
                        if (lastStatus.equals(BeautyStatus.EYECOLOR)) {
                            beautyView.prepareFillLayer();
                            // On THREAD_POOL_EXECUTOR, tasks may run in parallel rather than one
                            // after another. Quick repeated releases can start overlapping tasks.
                            new ApplyEffectTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        // Half the default toast offsets move the toast toward the centre gravity
                        // point.
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case AUTO:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // While the auto-beauty buffer is still being prepared, the request is
                        // only recorded in isAutoDetectRing and the dialog is shown. Nothing is
                        // drawn yet.
                        if (isBeautyDetecting) {
                            isAutoDetectRing = true;
                            beautyProgressDialog.show();
                        } else {
                            beautyView.getAutoBeautyBitmapFromBuffer();
                            beautyProgressDialog.show();
                            // Keeps the dialog up for about 250 ms and dismisses it on the UI
                            // thread. If the sleep is interrupted, the dismiss is never posted and
                            // the dialog stays open.
                            Thread temp = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(250);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                beautyProgressDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            temp.start();
                            if (seekStart) {
                                beautyView.drawSkinLayer();
                                beautyView.resetPreview();
                                beautyView.invalidate();
                            } else {
                                beautyView.drawSkinLayer();
                                beautyView.resetPreview();
                                beautyView.invalidate();
                            }
                        }
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case FILTER:
                    break;
                case SKIN:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // Same pattern as AUTO: while the smoothing buffer is being prepared, only
                        // isSmoothDetectRing is set and the dialog is shown.
                        if (isSmoothDetecting) {
                            isSmoothDetectRing = true;
                            skinProgressDialog.show();
                        } else {
                            beautyView.getSkinBitmapFromBuffer();
                            skinProgressDialog.show();
                            Thread temp = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(250);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                skinProgressDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            temp.start();
                            beautyView.redrawBase();
                            beautyView.resetPreview();
                            beautyView.invalidate();
                        }
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case SLIM:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // Landmarks are initialised only while dirtyRegions is false.
                        if (!beautyView.dirtyRegions) {
                            beautyView.initLandmarks();
                        }

                        // Slim is skipped at strength 0 and when either region point is missing.
                        // SlimTask still runs in every case.
                        if (progress != 0 && beautyView.regionPoints.getFirst() != null && beautyView.regionPoints.getSecond() != null) {
                            beautyView.applySlim(beautyView.regionPoints, progress);
                        }
                        new SlimTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case ACNE:
                    // In eraser mode the bar sets the smear radius instead of the strength. The
                    // face check and the acne work below are skipped.
                    if (beautyView.eraserMode) {
                        // progress / 2 is integer division. Progress 50 gives 25 + 10 = 35, and a
                        // displayScale of 2 gives 17 after the int cast. Progress 0 still gives 10
                        // before scaling.
                        beautyView.smearRadius = (int) ((progress / 2 + 10) / beautyView.displayScale);
                        break;
                    }

                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // While acne detection is running, isWillDetectAcne is set and only the
                        // dialog is shown.
                        if (isAcneDetecting) {
                            isWillDetectAcne = true;
                            progressDialog.show();
                        } else {
                            // The acne bitmap is reused. It is fetched from the buffer again only
                            // when it is null or has been recycled.
                            if (beautyView.acneBitmap == null || beautyView.acneBitmap.isRecycled()) {
                                beautyView.getAcneBitmapFromBuffer();
                            }
                            progressDialog.show();

                            Thread temp = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(250);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            temp.start();
                            beautyView.commitPreview();
                            beautyView.resetPreview();
                            beautyView.invalidate();
                        }
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case EYEBAG:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // Masks are refreshed only while dirtyMasks is false. EyeBagTask then runs
                        // on every release.
                        if (!beautyView.dirtyMasks) {
                            beautyView.refreshMasks();
                        }

                        new EyeBagTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case ENLARGE:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // setupPaints runs only while the coverBitmap flag is false.
                        if (!beautyView.coverBitmap) {
                            beautyView.setupPaints();
                        }

                        new OverlayTask3(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case BRIGHTEN:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // The brighten mask is built once, while brightenReady is false.
                        if (!beautyView.brightenReady) {
                            beautyView.buildBrightenMask();
                        }

                        new ShapeTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case LIP:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // The smooth stroke is built only while blurReady is false. This branch
                        // then runs EyeColorTask.
                        if (!beautyView.blurReady) {
                            beautyView.buildSmoothStroke();
                        }

                        new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case BLUSH:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // Builds the effect mask with argument 1 only while dirtyAcne is false.
                        if (!beautyView.dirtyAcne) {
                            beautyView.buildEffectMask(1);
                        }
                        new ColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case BASE:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // Masks are built only while whiteningReady is false.
                        if (!beautyView.whiteningReady) {
                            beautyView.buildMasks();
                        }
                        new OverlayTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case EYECOLOR:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // The fill layer is prepared only while eyeColorReady is false. The
                        // LANDMARK branch calls prepareFillLayer without this check.
                        if (!beautyView.eyeColorReady) {
                            beautyView.prepareFillLayer();
                        }
                        new ApplyEffectTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case TEETH:
                    if (isFaceDetected) {
                        beautyView.strength = progress;
                        // The outline mask is built only while contourDrawReady is false.
                        if (!beautyView.contourDrawReady) {
                            beautyView.buildOutlineMask();
                        }

                        new LensApplyTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Saves detection results, in-progress flags and the filter choice. beautyView must already
     * exist, because its faceState and brushReady are read here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putIntArray accepts null, so this still works when no landmarks or face rect were found.
        outState.putIntArray(FACE_LANDMARK, faceLandmarks);
        outState.putIntArray(FACE_RECT, faceRect);
        outState.putBoolean(FACE_DETECT, isFaceDetecting);
        outState.putBoolean(ACNE_DETECT, isAcneDetecting);
        outState.putBoolean(SMOOTH_DETECT, isSmoothDetecting);
        outState.putBoolean(BEAUTY_DETECT, isBeautyDetecting);
        outState.putInt(FILTER_INDEX2, selectedFilterIndex);
        outState.putBoolean(LEFT_DETECTED, beautyView.faceState.left);
        outState.putBoolean(RIGHT_DETECTED, beautyView.faceState.rgiht);
        outState.putInt(FILTER_INDEX, beautyView.faceState.selectedFilterId);
        // The FIRST_TIME key stores beautyView.brushReady.
        outState.putBoolean(FIRST_TIME, beautyView.brushReady);
    }

}
