/*
 * Edits a portrait taken from CropActivity's static field: native code supplies the largest face's
 * landmarks, and an inner canvas view keeps three copies of the image. A tool button sets
 * currentMode and opens a panel; releasing the shared slider sets the view's strength and draws
 * the tool's layer, directly or in a task, from sourceCopy into originalCopy, which resetPreview
 * copies with filters into the displayed workingBitmap. Apply moves that preview into sourceCopy
 * and restarts tasks that cache smoothing and acne layers in temp files, while Cancel redraws from
 * sourceCopy. Saving captures the view, trims transparency and writes a JPEG.
 */
package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalia.lyrebirdlibrary.ColorPalette;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.LandmarkSet;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.ShareImage.ShareActivity;
import com.tool.beauty.plus.beautycamplus.activity.CropActivity;
import com.tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;
import com.tool.beauty.plus.beautycamplus.ui.LauncherActivity;

import data.GalleryStore;
import sprites.AnimateSprite;
import sprites.SpriteModifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    /**
     * The active tool. NONE is the start value and falls to the default branch in
     * onStopTrackingTouch, so a bar release does nothing until a tool is chosen.
     * APPLY and CANCEL record the last action. LANDMARK is active while points are being dragged.
     * LANDMARK is an intermediate mode entered before TEETH, LIP or EYECOLOR; pendingTool holds
     * the tool to switch to afterwards.
     */
    public enum BeautyMode {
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
     * Bundle keys written by onSaveInstanceState. onCreate reads the same literal strings back
     * instead of these constants, so a changed key value has to be changed in both places or the
     * restore silently reads defaults.
     */
    private static final String MAGNIFIER_LEFT = "isDrawedLeft";
    private static final String MAGNIFIER_RIGHT = "isDrawedRgiht";
    private static final String SAVED_FILTER_INDEX = "savedFilterIndex";
    private static final String MANUAL_BRUSH = "isFirstTime";
    private static final String FACE_LANDMARK = "faceLandmarks";
    private static final String FACE_RECT = "faceRect";
    private static final String FACE_DETECT = "isFaceDetecting";
    private static final String ACNE_DETECT = "isAcneDetecting";
    private static final String SMOOTH_DETECT = "isSmoothDetecting";
    private static final String BEAUTY_DETECT = "isBeautyDetecting";
    private static final String SELECTED_FILTER_INDEX = "selectedFilterIndex";

    /**
     * Static, so these values are shared by every instance of the activity and outlive it: other
     * screens read them after it finishes.
     */
    public static String imagePath;
    /**
     * Written by exportAndShare with the trimmed capture just before ShareActivity starts. Being
     * static, it keeps that bitmap reachable after this activity finishes, so the next screen can
     * use it without an intent extra.
     */
    public static Bitmap resultBitmap;
    public static String dataPath;

    // --- UI COMPONENTS ---//
    TextView autoModeLabel;
    TextView manualModeLabel;
    SeekBar intensitySeekBar;
    /**
     * The newest SmoothingTask. startAutoTask cancels it while autoRunning is true and then
     * replaces it, because an AsyncTask instance can only be executed once.
     */
    SmoothingTask autoBeautyTask;
    View toolbarView;
    ImageView undoButton;

    //--- CANVAS VIEW ---//
    BeautyCanvasView beautyView; // 绘制操作的View
    ImageView blushStyle1;
    ImageView blushStyle2;
    ImageView blushStyle3;
    ImageView blushStyle4;
    LinearLayout blushStyleLayout;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    /**
     * Adapter for colorList. setupLipSlider, setupEyeColorSlider, setupBlushSlider and
     * setupBaseSlider each replace it, so it always belongs to the colour tool opened last;
     * onCreate leaves it null until one of them runs.
     */
    BeautyView colorAdapter;
    RecyclerView colorList;
    SeekBar colorSeekBar;
    View acnePanel;
    TextView landmarkEditLabel;
    View effectFragmentContainer;
    EffectFragment effectFragment; // 效果选择界面
    //Face landmarks of the selected face
    int[] faceLandmarks;
    //Bounds of the largest detected face
    int[] faceRect;
    /**
     * Palette adapter built by setupColorPalette from the first 33 ColorPalette colours. Its
     * selection listener writes selectedFilterIndex, which resetPreview applies on the next
     * redraw.
     */
    BlushTask paletteAdapter;
    /**
     * Index into AcneTask.lipColors chosen in the lip colour list. EyeColorTask reads it on a
     * worker thread, so it must already hold a valid index when that task starts.
     */
    int lipSelection;
    ProgressDialog smoothDialog;
    SkinSmoothTask skinSmoothTask;

    //--- IMAGE DATA ---//
    Bitmap sourceBitmap;
    View straightenFooter;
    LinearLayout mouthToggleLayout;
    TextView mouthLabel;
    ViewFlipper viewFlipper;
    /**
     * Size of the canvas view in pixels, written by its onSizeChanged. fitToView after Apply and
     * Cancel and keepInBounds read these, so both stay 0 and fitting does nothing until the first
     * layout pass.
     */
    int viewHeight;
    int viewWidth;

    // --- ICONS & STATES ---//
    private ImageView autoButton;
    private ImageView filterButton;
    private ImageView skinButton;
    private ImageView applyColorButton;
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
    private ImageView applyAutoButton;
    private ImageView cancelAutoButton;
    private ImageView cancelColorButton;
    private ImageView acneButton;
    private ImageView baseEraseButton;
    private ImageView blushEraseButton;
    private ImageView acneEraseButton;
    private ImageView liquifyButton;
    private ImageView previewImage;
    private TextView resetButton;
    TextView actionLabel;
    ViewGroup mainLayout;
    ViewGroup mainContainer;
    Switch mouthSwitch;
    View helpView;
    ProgressDialog faceDialog;
    ProgressDialog waitDialog;
    AlertDialog confirmDialog;
    View seekBarContainer;
    /**
     * Colour-list choices kept while the panel is closed and passed back to setSelectedPosition
     * when the tool reopens. baseSelection indexes AcneTask.baseColors in OverlayTask, and
     * eyeColorSelection indexes AcneTask.lensColors in ApplyEffectTask.
     */
    int baseSelection;
    int blushSelection;
    int eyeColorSelection;
    /**
     * Palette index picked in the auto panel. resetPreview applies it after the fragment's filter
     * on every redraw; Apply copies it into editState.savedFilterIndex and Cancel copies the saved
     * value back here.
     */
    int selectedFilterIndex;
    private ImageView applyButton;
    private ImageView cancelButton;
    private ImageView compareButton;
    private Bitmap capturedBitmap;
    private boolean imageSaved;

    //--- CROP AREA ---//
    private RectF cropRect;
    /**
     * Firebase Analytics instance. The ad setup and callbacks log loading, loaded and show events
     * to it, each with the ad unit id as the "adid" parameter.
     */
    private FirebaseAnalytics analytics;

    //Facebook Audience Network
    private InterstitialAd interstitialAd;

    //AdMob Interstitial Reklamı
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    ProgressDialog acneDialog;   //祛痘对话框
    BeautyActivity.AcneInitTask acneTask;
    ProgressDialog beautifyDialog;  //自动美颜对话框
    View autoManualContainer;
    SeekBar autoSeekBar;
    SeekBar acneSeekBar;
    TextView editLabel;
    TextView customEditLabel;
    /**
     * seekBarMode starts at 1 and acneMode at 3.
     * View modes passed to setViewMode: most tools use seekBarMode and acne uses acneMode.
     * Only compared against viewMode in setViewMode.
     */
    int seekBarMode = 1;
    int acneMode = 3;

    //--- CONTEXT ---//
    Activity activity = this;
    /**
     * The tool in use. The slider listener, onDraw, onTouchEvent, applyCurrentMode and
     * revertCurrentMode all switch on it, so a tool button must set it before the user's first
     * slider release in that panel.
     */
    BeautyMode currentMode = BeautyMode.NONE;
    /**
     * The tool that opened landmark editing, kept while currentMode is LANDMARK.
     * Tool to switch to once LANDMARK is confirmed or cancelled.
     */
    BeautyMode pendingTool = BeautyMode.NONE;
    Context context = this;
    /**
     * Field initializers run in order, so this copies seekBarMode once, as 1. Later changes to
     * seekBarMode do not update it.
     */
    int viewMode = seekBarMode;

    //--- FLAGS ---//
    boolean acneRunning = false;
    /**
     * Set once SmoothingTask has played the intro animation over a shown auto result, so the
     * animation plays only once per auto session; AUTO Apply and AUTO Cancel both clear it so it
     * can play again later.
     */
    boolean introPlayed = false;
    /**
     * True from SmoothingTask.onPreExecute until onPostExecute of a task that was not cancelled.
     * While it is true, an AUTO slider release only sets isBeautyTaskPending and shows the dialog,
     * and the finishing task draws the result.
     */
    boolean autoRunning = false;
    /**
     * Starts true so the tools are usable as soon as detection succeeds. Only startTasks with
     * hasFace false clears it, after which every tool release shows the detectFailed toast instead
     * of drawing.
     */
    boolean faceFound = true;
    boolean faceDetecting = true;   // face tracking
    /**
     * Read by EyeColorTask: while true, outlinePath is cut out of the lip colour layer with
     * clearPaint before the layer is blended. The mouth switch sets it and redraws.
     */
    boolean mouthOpen = true;
    /**
     * True from SkinSmoothTask.onPreExecute until a non-cancelled task finishes. A SKIN release
     * during that time only sets smoothRequested, and the task's onPostExecute draws the skin
     * layers afterwards.
     */
    boolean smoothRunning = false;
    /**
     * Display size in pixels, 0 until onCreate reads it. While screenWidth is 0 the magnifier
     * radius is taken from the bitmap width instead.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Release requests made while the matching background task was still running. Each task's
     * onPostExecute draws the result for its own flag and then clears it, so every deferred
     * request is served exactly once.
     */
    boolean acneRequested = false;
    boolean isBeautyTaskPending = false;
    boolean smoothRequested = false;
    /**
     * True after a committed Apply and false after a committed Cancel; neither Apply nor Cancel
     * changes it while faceFound is false.
     */
    boolean applied = false;
    boolean autoFirstSkin = false;
    boolean skinApplied = false;
    boolean acneApplied = false;
    boolean autoApplied = false;
    int[] paletteColors;
    boolean processing = false;
    /**
     * One listener serves the intensity, acne, auto and colour sliders, so what a release does
     * depends only on currentMode, never on which slider moved. All four sliders share the range 0
     * to 25.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // The landmark bar keeps its own value in landmarkProgress, so moving it never changes the
        // strength the other tools read from progress. Both values persist between events.
        int progress, landmarkProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
            if (currentMode.equals(BeautyMode.LANDMARK)) {
                landmarkProgress = value;
            } else {
                progress = value;
            }
            // Only LANDMARK reacts while the thumb is moving; every other tool does its work in
            // onStopTrackingTouch, once per release.
            switch (currentMode) {
                case LANDMARK:
                    // This gives a live preview while dragging. With 25f the division is in
                    // floats, so lensRadius = eye height * (1 + landmarkProgress / 25). For a 40 px eye
                    // rect, landmarkProgress 0 gives 40 and 25 gives 80.
                    beautyView.lensRadius = (int) (beautyView.leftEyeBounds.height() * (landmarkProgress / 25f + 1f));
                    beautyView.invalidate();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // While the face is still being detected, reset the bars and wait for the detection
            if (faceDetecting && faceFound) {
                autoSeekBar.setProgress(0);
                intensitySeekBar.setProgress(0);
                acneSeekBar.setProgress(0);
                faceDialog.show();
                return;
            }
            // Each tool case below first checks faceFound. Without a face it shows the
            // detectFailed toast centred, with its default offsets halved, and draws nothing.
            switch (currentMode) {
                case LANDMARK:
                    if (faceFound) {
                        // Same formula as the live preview in onProgressChanged. It is computed
                        // again here because the release is where the eye colour layers are
                        // rebuilt with the new radius.
                        beautyView.lensRadius = (int) (beautyView.leftEyeBounds.height() * (landmarkProgress / 25f + 1f));
                        // After eye colour was used, the fill layer is rebuilt and eye colour is
                        // reapplied, so the new lensRadius shows at once.
                        if (pendingTool.equals(BeautyMode.EYECOLOR)) {
                            beautyView.buildLensLayers();
                            new ApplyEffectTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case AUTO:
                    if (faceFound) {
                        // The drawing methods and the tasks read strength from the view, so it is
                        // set before any of them runs. It ranges from 0 to 25, the slider maximum.
                        beautyView.strength = progress;
                        // While the auto-beauty buffer is still being prepared, the request is
                        // only recorded in isBeautyTaskPending and the dialog is shown. Nothing is
                        // drawn yet.
                        if (autoRunning) {
                            isBeautyTaskPending = true;
                            beautifyDialog.show();
                        } else {
                            // Loads the smoothed and detail layers that SmoothingTask cached in
                            // dstSmth.tmp and dtlSmth.tmp into autoDstBitmap and autoBitmap, both
                            // sized by cropBounds.
                            beautyView.getAutoBeautyBitmapFromBuffer();
                            beautifyDialog.show();
                            // The dialog is only a short cue: this helper thread sleeps 250 ms and
                            // then dismisses it through runOnUiThread, while the drawing below
                            // already runs on the UI thread without waiting for it.
                            Thread temp = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(250);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                beautifyDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            temp.start();
                            if (introPlayed) {
                                // drawAutoLayers paints the cached layers over sourceCopy into
                                // originalCopy, resetPreview copies that with the filters into
                                // workingBitmap, and invalidate shows it. Both branches of
                                // introPlayed do the same three calls.
                                beautyView.drawAutoLayers();
                                beautyView.resetPreview();
                                beautyView.invalidate();
                            } else {
                                beautyView.drawAutoLayers();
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
                    if (faceFound) {
                        beautyView.strength = progress;
                        // Same pattern as AUTO: while the smoothing buffer is being prepared, only
                        // smoothRequested is set and the dialog is shown.
                        if (smoothRunning) {
                            smoothRequested = true;
                            smoothDialog.show();
                        } else {
                            // Loads the layers SkinSmoothTask cached in dtlSkin.tmp and
                            // dstSkin.tmp into skinBitmap and skinDstBitmap, reusing existing
                            // bitmaps when they are still usable.
                            beautyView.getSkinBitmapFromBuffer();
                            smoothDialog.show();
                            Thread temp = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(250);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                smoothDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            temp.start();
                            // Same order as AUTO: the layers go into originalCopy, resetPreview
                            // copies them into workingBitmap, then the view redraws.
                            beautyView.drawSkinLayers();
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
                    if (faceFound) {
                        beautyView.strength = progress;
                        // Landmarks are initialised only while landmarksReady is false.
                        if (!beautyView.landmarksReady) {
                            beautyView.initLandmarks();
                        }

                        // The targets are moved only when both region arrays exist; at strength 0 they
                        // fall back onto the sources. SlimTask still runs in every case.
                        if (beautyView.slimWarp.getEdges() != null && beautyView.slimWarp.getRegions() != null) {
                            beautyView.updateLandmarks(beautyView.slimWarp, progress);
                        }
                        // SlimTask cuts the cropBounds area out of sourceCopy, lets slimWarp warp
                        // it and draws it back into workCanvas, with waitDialog showing the
                        // slimming message meanwhile.
                        new SlimTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case ACNE:
                    // With the manual brush the bar sets the smear radius instead of the strength. The
                    // face check and the acne work below are skipped.
                    if (beautyView.manualBrush) {
                        // progress / 2 is integer division. Progress 50 gives 25 + 10 = 35, and a
                        // fitScale of 2 gives 17 after the int cast. Progress 0 still gives 10
                        // before scaling.
                        beautyView.smearRadius = (int) ((progress / 2 + 10) / beautyView.fitScale);
                        break;
                    }

                    if (faceFound) {
                        beautyView.strength = progress;
                        // While acne detection is running, acneRequested is set and only the
                        // dialog is shown.
                        if (acneRunning) {
                            acneRequested = true;
                            acneDialog.show();
                        } else {
                            // AcneInitTask recycles acneBitmap right after writing it to
                            // detail.tmp, so a missing or recycled bitmap is read back from that
                            // file before drawing.
                            if (beautyView.acneBitmap == null || beautyView.acneBitmap.isRecycled()) {
                                beautyView.getAcneBitmapFromBuffer();
                            }
                            acneDialog.show();

                            Thread temp = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(250);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                acneDialog.dismiss();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            temp.start();
                            // drawAcneLayer adds acneBitmap over sourceCopy with alpha strength ×
                            // 10, from 0 to 250, and copies the result into cachedBitmap, which
                            // the ACNE Apply commits.
                            beautyView.drawAcneLayer();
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
                    if (faceFound) {
                        beautyView.strength = progress;
                        // Masks are refreshed only while eyeBagReady is false. EyeBagTask then runs
                        // on every release.
                        if (!beautyView.eyeBagReady) {
                            beautyView.refreshMasks();
                        }

                        // EyeBagTask runs on the thread pool with the current strength; the bounds
                        // refreshMasks computes come from leftPoints, rightPoints and nosePoints.
                        new EyeBagTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case ENLARGE:
                    if (faceFound) {
                        beautyView.strength = progress;
                        // setupPaints runs only while the enlargeReady flag is false.
                        if (!beautyView.enlargeReady) {
                            beautyView.setupPaints();
                        }

                        // OverlayTask3 runs on the thread pool with the current strength after the
                        // paints are prepared.
                        new OverlayTask3(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case BRIGHTEN:
                    if (faceFound) {
                        beautyView.strength = progress;
                        if (!beautyView.brightenReady) {
                            // buildBrightenMask sets brightenReady first, so it runs once until
                            // the reset button clears the flag, even when the eye lists were empty
                            // and no mask was built.
                            beautyView.buildBrightenMask();
                        }

                        // ShapeTask runs on the thread pool with the current strength on every
                        // release.
                        new ShapeTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case LIP:
                    if (faceFound) {
                        beautyView.strength = progress;
                        // The lip layer is built only while lipReady is false. This branch
                        // then runs EyeColorTask.
                        if (!beautyView.lipReady) {
                            beautyView.buildLipLayer();
                        }

                        // EyeColorTask fills lipPath with the chosen lip colour, blends it with
                        // the source pixels under lipBounds and draws the layer at alpha 6 ×
                        // strength.
                        new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case BLUSH:
                    if (faceFound) {
                        beautyView.strength = progress;
                        // Builds the effect mask with argument 1 only while blushMaskReady is false.
                        if (!beautyView.blushMaskReady) {
                            beautyView.buildEffectMask(1);
                        }
                        // ColorTask runs on every release. The mask is only rebuilt when a blush
                        // style button asks for another mode.
                        new ColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case BASE:
                    if (faceFound) {
                        beautyView.strength = progress;
                        // Masks are built only while maskReady is false.
                        if (!beautyView.maskReady) {
                            beautyView.buildMasks();
                        }
                        // OverlayTask draws a blurred oval in the selected base colour over the
                        // crop, paints the eyes, lips and corners white on top, blends it with the
                        // source pixels and draws it at alpha strength × 10.
                        new OverlayTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case EYECOLOR:
                    if (faceFound) {
                        beautyView.strength = progress;
                        // The fill layer is prepared only while lensReady is false. The
                        // LANDMARK branch calls buildLensLayers without this check.
                        if (!beautyView.lensReady) {
                            beautyView.buildLensLayers();
                        }
                        // ApplyEffectTask tints the lens overlay with the chosen eye colour and
                        // draws it inside each eye outline at alpha strength × 5.
                        new ApplyEffectTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast t = Toast.makeText(context,
                                com.tool.beauty.plus.beautycamplus.R.string.detectFailed, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                        t.show();
                    }
                    break;
                case TEETH:
                    if (faceFound) {
                        beautyView.strength = progress;
                        // The outline mask is built only while outlineReady is false.
                        if (!beautyView.outlineReady) {
                            beautyView.buildOutlineMask();
                        }

                        // OverlayTask2 draws outlineBitmap over sourceCopy at alpha 4 × strength,
                        // so 0 to 100.
                        new OverlayTask2(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
     * exist, because its editState and manualBrush are read here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // faceLandmarks and faceRect are null when no face was detected; Bundle stores null
        // arrays, and onCreate reads them back as null.
        outState.putIntArray(FACE_LANDMARK, faceLandmarks);
        outState.putIntArray(FACE_RECT, faceRect);
        outState.putBoolean(FACE_DETECT, faceDetecting);
        outState.putBoolean(ACNE_DETECT, acneRunning);
        outState.putBoolean(SMOOTH_DETECT, smoothRunning);
        outState.putBoolean(BEAUTY_DETECT, autoRunning);
        outState.putInt(SELECTED_FILTER_INDEX, selectedFilterIndex);
        outState.putBoolean(MAGNIFIER_LEFT, beautyView.editState.magnifierLeft);
        outState.putBoolean(MAGNIFIER_RIGHT, beautyView.editState.magnifierRight);
        outState.putInt(SAVED_FILTER_INDEX, beautyView.editState.savedFilterIndex);
        // The MANUAL_BRUSH key stores beautyView.manualBrush.
        outState.putBoolean(MANUAL_BRUSH, beautyView.manualBrush);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings come before super.onCreate and setContentView, because
        // requestWindowFeature must be called before any content is added or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beauty);

        analytics = FirebaseAnalytics.getInstance(this);

        // Ads are created before the bitmap check, so they exist even when the activity finishes
        // right away; onDestroy destroys the Facebook one.
        initAds();


        WindowManager manager = getWindowManager();
        // Five progress dialogs, none cancellable by the user. Each one is dismissed only by the
        // code path that finishes its work, so a path that never finishes leaves its dialog up.
        this.faceDialog = new ProgressDialog(this);
        this.faceDialog.setMessage(getString(R.string.detectFace));
        this.faceDialog.setCancelable(false);
        this.waitDialog = new ProgressDialog(this);
        this.waitDialog.setMessage(getString(R.string.pleaseWait));
        this.waitDialog.setCancelable(false);
        this.acneDialog = new ProgressDialog(this);
        this.acneDialog.setMessage(getString(R.string.detectAcne));
        this.acneDialog.setCancelable(false);
        this.beautifyDialog = new ProgressDialog(this);
        this.beautifyDialog.setMessage(getString(R.string.beautifyFace));
        this.beautifyDialog.setCancelable(false);
        this.smoothDialog = new ProgressDialog(this);
        this.smoothDialog.setMessage(getString(R.string.smoothingFace));
        this.smoothDialog.setCancelable(false);

        // The photo comes from CropActivity's static croppedBitmap, not from the intent, and the
        // canvas view copies it three times in its field initializers.
        this.sourceBitmap = CropActivity.croppedBitmap;

        // Without a photo the loading error is shown and the activity finishes before building any
        // view, because BeautyCanvasView copies sourceBitmap while it is constructed and would
        // fail on null.
        if (sourceBitmap == null){
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            finish();
            return;
        }
        // The canvas view is created before the restore block because restored edit state and
        // manual brush are written straight into it.
        this.beautyView = new BeautyCanvasView(this);
        // The restore reads the literal keys equal to the constants above. faceLandmarks and
        // faceRect read here are replaced again inside initFaceTracking, which rebuilds them.
        if (savedInstanceState != null) {
            this.faceLandmarks = savedInstanceState.getIntArray("faceLandmarks");
            this.faceRect = savedInstanceState.getIntArray("faceRect");
            this.faceDetecting = savedInstanceState.getBoolean("isFaceDetecting");
            this.acneRunning = savedInstanceState.getBoolean("isAcneDetecting");
            this.smoothRunning = savedInstanceState.getBoolean("isSmoothDetecting");
            this.autoRunning = savedInstanceState.getBoolean("isBeautyDetecting");
            this.selectedFilterIndex = savedInstanceState.getInt("selectedFilterIndex");
            this.beautyView.editState.magnifierLeft = savedInstanceState.getBoolean("isDrawedLeft");
            this.beautyView.editState.magnifierRight = savedInstanceState.getBoolean("isDrawedRgiht");
            this.beautyView.editState.savedFilterIndex = savedInstanceState.getInt("savedFilterIndex");
            this.beautyView.manualBrush = savedInstanceState.getBoolean("isFirstTime");
            // With restored true the first native call and its zero check are skipped, so the face
            // rectangles and landmarks are read without running that call again.
            initFaceTracking(this.beautyView, true);
        } else {
            // A fresh start takes the full path. initFaceTracking ends in startTasks either way,
            // which closes faceDialog and sets faceFound to the outcome.
            initFaceTracking(this.beautyView, false);
        }

        // The older Display getters are used only below API 13.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {        //  cihaz boyutunu al
            Point size = new Point();
            manager.getDefaultDisplay().getSize(size);
            this.screenWidth = size.x;
            this.screenHeight = size.y;
        } else {
            Display display = manager.getDefaultDisplay();
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();
        }

        mouthSwitch = findViewById(R.id.beauty_action_switch_mouth);
        mouthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both states set the label and mouthOpen and then redraw the lip colour at once,
                // because EyeColorTask reads mouthOpen when deciding whether to cut the mouth
                // outline.
                if (mouthSwitch.isChecked()) {
                    mouthLabel.setText(R.string.mouth_open);
                    mouthOpen = true;
                    // Detection is started again only when none is running. If the lip layer
                    // isn't built yet, it is built first so the task has it to work with.
                    if (!faceDetecting) {
                        if (!beautyView.lipReady) {
                            beautyView.buildLipLayer();
                        }
                        // new Void[0] is the empty varargs array for doInBackground; the task
                        // takes no input.
                        new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    return;
                }
                mouthLabel.setText(R.string.mouth_closed);
                mouthOpen = false;
                if (!faceDetecting) {
                    if (!beautyView.lipReady) {
                        beautyView.buildLipLayer();
                    }
                    new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });

        eyeColorButton = findViewById(R.id.beauty_button_eyecolor);
        lipButton = findViewById(R.id.beauty_button_lips);
        teethButton = findViewById(R.id.beauty_button_teeth);
        blushButton = findViewById(R.id.beauty_button_blush);
        baseButton = findViewById(R.id.beauty_button_base);
        skinButton = findViewById(R.id.beauty_button_skin);
        acneButton = findViewById(R.id.beauty_button_acne);
        slimButton = findViewById(R.id.beauty_button_slim);
        eyeBagButton = findViewById(R.id.beauty_button_eye_bag);
        enlargeButton = findViewById(R.id.beauty_button_enlarge);
        brightenButton = findViewById(R.id.beauty_button_brighten);
        resetButton = findViewById(R.id.beauty_button_save_reset);
        applyColorButton = findViewById(R.id.beauty_action_apply_color);
        applyAutoButton = findViewById(R.id.beauty_action_apply_auto);
        applyButton = findViewById(R.id.beauty_action_apply);
        cancelColorButton = findViewById(R.id.beauty_action_cancel_color);
        cancelAutoButton = findViewById(R.id.beauty_action_cancel_auto);
        cancelButton = findViewById(R.id.beauty_action_cancel);
        mouthLabel = findViewById(R.id.beauty_action_switch_text);
        acnePanel = findViewById(R.id.beauty_custom_container);
        autoManualContainer = findViewById(R.id.beauty_auto_manual_container);
        seekBarContainer = findViewById(R.id.beauty_seekbar_container);
        // slideUp opens a panel and slideDown closes one; switchPanel plays them on the flipper
        // and the toolbar in opposite directions.
        slideDownAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bottom_down);
        slideUpAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bottom_up);
        mainContainer = findViewById(R.id.beauty_main_container);
        // The panel containers are clickable so taps on their empty space are consumed there and
        // do not reach the canvas below.
        mainContainer.setClickable(true);
        this.mouthToggleLayout = findViewById(R.id.beauty_color_toggle_button_container);
        this.blushStyleLayout = findViewById(R.id.beauty_blush_style_container);
        findViewById(R.id.beauty_auto_filter_container).setClickable(true);
        findViewById(R.id.beauty_color_container).setClickable(true);
        editLabel = findViewById(R.id.beauty_edit_label);
        this.customEditLabel = findViewById(R.id.beauty_custom_edit_label);
        straightenFooter = findViewById(R.id.straighten_footer);
        autoModeLabel = findViewById(R.id.beauty_panel_auto);
        manualModeLabel = findViewById(R.id.beauty_panel_manual);
        undoButton = findViewById(R.id.beauty_undo);
        actionLabel = findViewById(R.id.beauty_action_label);
        blushStyle1 = findViewById(R.id.blush_style_1);
        blushStyle2 = findViewById(R.id.blush_style_2);
        blushStyle3 = findViewById(R.id.blush_style_3);
        blushStyle4 = findViewById(R.id.blush_style_4);
        intensitySeekBar = findViewById(R.id.beauty_seekbar);
        acneSeekBar = findViewById(R.id.beauty_custom_seekbar);
        autoSeekBar = findViewById(R.id.beauty_auto_seekbar);
        // All four sliders share seekBarListener and a maximum of 25, so strength stays 0 to 25
        // and the alpha products ×4, ×5, ×6 and ×10 used by the tasks stay at or below 250.
        intensitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        acneSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        autoSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        autoSeekBar.setMax(25);
        intensitySeekBar.setMax(25);
        acneSeekBar.setMax(25);
        this.colorSeekBar = findViewById(R.id.beauty_color_seekbar);
        this.colorSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.colorSeekBar.setMax(25);
        mainLayout = findViewById(R.id.beauty_main_layout);
        // The canvas view fills the width between header and toolbar; its height wraps, and
        // onSizeChanged then fits the image into whatever size it receives.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        params.addRule(RelativeLayout.BELOW, R.id.beauty_header);
        mainLayout.addView(beautyView, params);
        toolbarView = findViewById(R.id.beauty_toolbar);
        effectFragmentContainer = findViewById(R.id.beauty_effect_fragment_container);
        effectFragmentContainer.setClickable(true);
        // Needs beautyView already built, since a new fragment is given beautyView.originalCopy as
        // its bitmap.
        showEffectFragment();
        viewFlipper = findViewById(R.id.beauty_view_flipper);
        // Child 4 is the closed state in switchPanel, so the editor opens with no tool panel
        // showing.
        viewFlipper.setDisplayedChild(4);
        viewFlipper.bringToFront();
        // This runs before the two lists receive paletteAdapter and colorAdapter. An adapter that is
        // still null here leaves its list empty.
        setupColorPalette();
        RecyclerView filterList = findViewById(R.id.beauty_filter_recycler_view);
        colorList = findViewById(R.id.beauty_color_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(linearLayoutManager);
        filterList.setAdapter(this.paletteAdapter);
        filterList.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(linearLayoutManager);
        // colorAdapter is still null at this point; each colour tool builds one in its setup
        // method and sets it on colorList again.
        colorList.setAdapter(this.colorAdapter);
        colorList.setItemAnimator(new DefaultItemAnimator());
        landmarkEditLabel = findViewById(R.id.beauty_button_landmark_edit);
        landmarkEditLabel.bringToFront();
        // The landmark edit label shows only with panel 0 or the eye colour tool; panels 4 and 5
        // hide it again.
        landmarkEditLabel.setVisibility(View.INVISIBLE);
        findViewById(R.id.beauty_button_save_reset).bringToFront();
        View compareButton = findViewById(R.id.beauty_button_compare);
        compareButton.bringToFront();
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            // While the compare button is held down, the canvas shows the photo before the edits.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up change state: moves keep the current view, and returning true
                // consumes every event of the press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    beautyView.showOriginal = true;
                    beautyView.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setPressed(false);
                    beautyView.showOriginal = false;

                    // Releasing the compare button shows the edited photo again. The preview
                    // is rebuilt only when the effect fragment holds a non-default effect.
                    if (!effectFragment.getEffectState().isDefault()) {
                        beautyView.resetPreview();
                    }

                    beautyView.invalidate();
                }
                return true;
            }
        });
    }

    /**
     * Plays the bundled sound and emits a burst of sprites from the sprites package over the
     * canvas view. The MediaPlayer is started without keeping a reference.
     */
    private void playIntroAnimation() {
        MediaPlayer.create(this.context, R.raw.anim_sound).start();

        new AnimateSprite(this, 50, R.drawable.beauty_ic_manual_anim, 1000L).setSpeedRange(-0.1f, 0.1f, -0.1f, 0.02f).setAcceleration(0.000003f, 90).setRotationRange(0, 360).setRotation(360.0f).setFadeOut(200L)
                .addModifier(new SpriteModifier(0.0f, 1.5f, 0L, 1500L)).emit(this.beautyView, 50);
    }


    @Override
    public void onBackPressed() {
        if (this.helpView != null && this.helpView.getVisibility() == View.VISIBLE) {
            this.helpView.setVisibility(View.GONE);
        } else if (this.viewFlipper.getDisplayedChild() == 2) {
            if (!this.effectFragment.handleBackPressed()) {
                switchPanel(4);
            }
        } else if (this.viewFlipper.getDisplayedChild() != 4) {
            if (this.currentMode.equals(BeautyMode.AUTO)) {
                // Routing through myClickHandler with the matching cancel button does the same
                // work as tapping that button, including the LANDMARK case.
                myClickHandler(findViewById(R.id.beauty_action_cancel_auto));
            } else {
                myClickHandler(findViewById(R.id.beauty_action_cancel));
            }
            switchPanel(4);
        } else {
            showSaveDialog();
        }
    }


    /**
     * Shows flipper child panelIndex. myClickHandler uses 0 for slider tools, 1 for straighten, 2
     * for filters, 3 for auto and 5 for colour tools, while 4 hides the flipper. A null flipper
     * makes this do nothing.
     */
    void switchPanel(int panelIndex) {
        if (this.viewFlipper != null) {
            int currentPanel = this.viewFlipper.getDisplayedChild();
            if (panelIndex == 1) {
                this.viewFlipper.setDisplayedChild(1);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.slideUpAnimation);
                this.toolbarView.startAnimation(this.slideDownAnimation);
                if (currentPanel == 1) {
                    return;
                }
            }
            if (panelIndex == 2) {
                this.viewFlipper.setDisplayedChild(2);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.slideUpAnimation);
                this.toolbarView.startAnimation(this.slideDownAnimation);
                if (currentPanel == 2) {
                    return;
                }
            }
            if (panelIndex == 0) {
                // Panel 0 shows the landmark edit label; callers whose tool has no landmarks to
                // edit hide it again right after.
                landmarkEditLabel.setVisibility(View.VISIBLE);
                this.viewFlipper.setDisplayedChild(0);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.slideUpAnimation);
                this.toolbarView.startAnimation(this.slideDownAnimation);
                if (currentPanel == 0) {
                    return;
                }
            }
            if (panelIndex == 3) {
                this.viewFlipper.setDisplayedChild(3);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.slideUpAnimation);
                this.toolbarView.startAnimation(this.slideDownAnimation);
            }
            if (panelIndex == 5) {
                landmarkEditLabel.setVisibility(View.INVISIBLE);
                this.viewFlipper.setDisplayedChild(5);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.slideUpAnimation);
                this.toolbarView.startAnimation(this.slideDownAnimation);
            }
            // Panel 4 closes the flipper. It slides down only if it is visible, and the toolbar
            // (toolbarView) always slides back up.
            if (panelIndex == 4) {
                landmarkEditLabel.setVisibility(View.INVISIBLE);
                this.viewFlipper.setDisplayedChild(4);
                // The visibility check stops a second close from replaying the slide-down on a
                // flipper that is already hidden.
                if (this.viewFlipper.getVisibility() == View.VISIBLE) {
                    this.viewFlipper.startAnimation(this.slideDownAnimation);
                    this.viewFlipper.setVisibility(View.GONE);
                }
                this.toolbarView.startAnimation(this.slideUpAnimation);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    // A draggable landmark handle shown while editing face landmarks.
    private class LandmarkMarker extends TouchPoint {
        int radius;
        int x;
        int y;
        int startX;
        int startY;
        int color;
        /**
         * Landmark index the marker moves, or -1 for a lens centre; moveMarker uses it to find the
         * point to replace. startX and startY keep where the marker began.
         */
        int index;

        LandmarkMarker(int x, int y, int radius, int startX, int startY, int color, int index) {
            this.radius = radius;
            this.x = x;
            this.y = y;
            this.startX = startX;
            this.startY = startY;
            this.color = color;
            this.index = index;
        }
    }

    // Handles clicks from the tool buttons, panels and apply/cancel actions of the editor.
    public void myClickHandler(View v) {
        // Dispatches on the clicked view id; ids not matched below are handed to the effect
        // fragment at the end.
        int id = v.getId();

        if (id == R.id.beauty_action_apply
                || id == R.id.beauty_action_apply_auto
                || id == R.id.beauty_action_apply_color) {

            // Apply during landmark editing only ends the landmark step: applyCurrentMode returns
            // to pendingTool and shows its panel, and the photo is not committed.
            if (currentMode.equals(BeautyMode.LANDMARK)) {

                editLabel.setText(R.string.intensity);
                applyCurrentMode();

                return;
            }

            // Resets the header to the editor title, given as a literal rather than a string
            // resource.
            actionLabel.setText("Face Editor");
            switchPanel(4);

            // While faceFound is false, the panel still switches but nothing is committed and
            // currentMode is left unchanged.
            if (faceFound) {

                // The palette choice becomes the committed filter index that a later Cancel
                // restores from.
                beautyView.editState.savedFilterIndex = selectedFilterIndex;

                // While an auto task is still preparing its layers, AUTO Apply closes the panel
                // but commits nothing and leaves currentMode at AUTO.
                if (!(autoRunning && currentMode.equals(BeautyMode.AUTO))) {

                    // Acne mode commits from capturedBitmap, which holds the acne strokes. Every
                    // other mode first restores sourceCanvas and workingCanvas from the untouched
                    // copies. The canvases must be restored before applyCurrentMode runs so that
                    // it draws on a clean base.
                    if (currentMode.equals(BeautyMode.ACNE)) {

                        if (beautyView.cachedBitmap != null && !beautyView.cachedBitmap.isRecycled()) {

                            // cachedBitmap holds the acne result; drawing it into both sourceCopy
                            // and originalCopy makes the committed base and the next preview start
                            // out equal.
                            beautyView.sourceCanvas.drawBitmap(beautyView.cachedBitmap, 0, 0, beautyView.strokePaint);
                            beautyView.workCanvas.drawBitmap(beautyView.cachedBitmap, 0, 0, beautyView.strokePaint);
                        }
                    }

                    if (!currentMode.equals(BeautyMode.ACNE)) {

                        // workCanvas draws on originalCopy, so this moves the previewed result
                        // into sourceCopy, the base every later tool and task starts from;
                        // workingBitmap then shows that base.
                        beautyView.sourceCanvas.drawBitmap(beautyView.originalCopy, 0, 0, beautyView.strokePaint);
                        beautyView.workingCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                    }

                    // applyCurrentMode stores the tool's level in editState, frees its buffers and
                    // restarts the background tasks on the new sourceCopy, so it must run after
                    // the copy above.
                    applyCurrentMode();

                    if (effectFragment.getFilterState().isActive()) {

                        if (!currentMode.equals(BeautyMode.ACNE)) {

                            effectFragment.commitFilter();
                        }
                    }

                    applied = true;
                    // APPLY marks that nothing is being edited; fitToView drops any zoom, pan,
                    // rotation or flip made while the tool was open.
                    currentMode = BeautyMode.APPLY;
                    beautyView.fitToView(viewWidth, viewHeight);
                }
            }

        } else if (id == R.id.beauty_action_cancel
                || id == R.id.beauty_action_cancel_auto
                || id == R.id.beauty_action_cancel_color) {

            // Cancel during landmark editing restores the saved points and lens centres and
            // returns to pendingTool, leaving the photo unchanged.
            if (currentMode.equals(BeautyMode.LANDMARK)) {

                editLabel.setText(R.string.intensity);
                revertCurrentMode();

                return;
            }

            actionLabel.setText("Face Editor");
            switchPanel(4);

            if (faceFound) {

                // The palette choice falls back to the last committed filter index.
                selectedFilterIndex = beautyView.editState.savedFilterIndex;
                revertCurrentMode();

                if (effectFragment.getFilterState().isActive()) {

                    // workCanvas draws on originalCopy, so copying sourceCopy there drops the
                    // uncommitted preview before the fragment commits its filter.
                    beautyView.workCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                    effectFragment.commitFilter();

                } else {

                    // Without an active fragment filter, both the preview and the displayed bitmap
                    // go back to sourceCopy, and the committed palette filter is applied to
                    // workingBitmap again.
                    beautyView.workCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                    beautyView.workingCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                    EffectFragment.applyFilter(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                }

                beautyView.fitToView(viewWidth, viewHeight);
                applied = false;
                currentMode = BeautyMode.CANCEL;
            }

        } else if (id == R.id.beauty_button_filter) {

            actionLabel.setText(R.string.filter);
            // showEffectFragment creates or finds the fragment only on the first call; later calls
            // leave it as it is.
            showEffectFragment();
            switchPanel(2);

        } else if (id == R.id.beauty_auto) {

            actionLabel.setText(R.string.auto);
            // currentMode is set before the panel opens, so a release on the auto slider already
            // runs the AUTO case.
            currentMode = BeautyMode.AUTO;
            switchPanel(3);

            // Rebuilds paletteAdapter each time the auto panel opens, which also makes sure
            // workingBitmap and the filter data exist.
            setupColorPalette();

            autoSeekBar.setProgress(0);
            // Slider and strength start at 0, so no auto result is shown until the user drags.
            beautyView.strength = 0;

            // The cached layers are loaded now only when detection is done and no auto task is
            // running; otherwise a release is deferred to SmoothingTask.onPostExecute.
            if (faceFound && !faceDetecting && !autoRunning) {

                beautyView.getAutoBeautyBitmapFromBuffer();
            }

        } else if (id == R.id.beauty_button_skin) {
            actionLabel.setText(R.string.skin);
            // seekBarMode shows the plain intensity slider and hides the acne panel and its
            // auto/manual switch.
            setViewMode(seekBarMode);
            currentMode = BeautyMode.SKIN;
            switchPanel(0);
            landmarkEditLabel.setVisibility(View.INVISIBLE);
            intensitySeekBar.setProgress(0);

        } else if (id == R.id.beauty_button_acne
                || id == R.id.beauty_panel_auto
                || id == R.id.beauty_panel_manual) {

            // The acne button and the auto and manual labels inside the acne panel share this
            // branch; only the button id sets effective.
            actionLabel.setText(R.string.acne);

            // tempBitmap is the photo as it was when acne editing began, and cachedBitmap will
            // hold the acne result. Both are copied from sourceCopy again whenever Apply or Cancel
            // has recycled them.
            if (beautyView.tempBitmap == null || beautyView.tempBitmap.isRecycled()) {

                beautyView.tempBitmap = beautyView.sourceCopy.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (beautyView.cachedBitmap == null || beautyView.cachedBitmap.isRecycled()) {

                beautyView.cachedBitmap = beautyView.sourceCopy.copy(Bitmap.Config.ARGB_8888, true);
            }

            // The labels start with manual highlighted; the auto branch below swaps the icons
            // back.
            manualModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual, 0, 0);
            autoModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto_disabled, 0, 0);

            undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);

            // True only for the acne tool button, which also opens the panel; the auto and manual
            // labels just switch the brush mode inside it.
            boolean effective = false;

            if (id == R.id.beauty_button_acne) {

                setViewMode(acneMode);
                currentMode = BeautyMode.ACNE;
                switchPanel(0);
                landmarkEditLabel.setVisibility(View.INVISIBLE);
                effective = true;
            }

            // The auto panel turns off the manual brush and resets the acne slider and
            // strength to 0.
            if (id == R.id.beauty_panel_auto) {

                beautyView.manualBrush = false;
                manualModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual_disabled, 0, 0);
                autoModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto, 0, 0);
                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                acneSeekBar.setProgress(0);
                beautyView.strength = 0;

            } else if (id == R.id.beauty_panel_manual || effective) {

                // Prepares workCanvas for the brush: from the tool button it starts from
                // sourceCopy, or from workingBitmap when a fragment filter is active; from the
                // manual label it starts from tempBitmap. applyFilter is then called on
                // originalCopy with the committed index.
                if (faceFound) {

                    if (effective && !effectFragment.getFilterState().isActive()) {

                        beautyView.workCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                        EffectFragment.applyFilter(beautyView.editState.savedFilterIndex, beautyView.originalCopy);

                    } else if (effective && effectFragment.getFilterState().isActive()) {

                        beautyView.workCanvas.drawBitmap(beautyView.workingBitmap, 0, 0, beautyView.strokePaint);

                        EffectFragment.applyFilter(beautyView.editState.savedFilterIndex, beautyView.originalCopy);

                    } else if (!effective) {

                        if (beautyView.tempBitmap != null && !beautyView.tempBitmap.isRecycled()) {

                            beautyView.workCanvas.drawBitmap(beautyView.tempBitmap, 0, 0, beautyView.strokePaint);
                        }

                        EffectFragment.applyFilter(beautyView.editState.savedFilterIndex, beautyView.originalCopy);

                    } else if (!effective && effectFragment.getFilterState().isActive()) {

                        beautyView.workCanvas.drawBitmap(beautyView.workingBitmap, 0, 0, beautyView.strokePaint);
                        EffectFragment.applyFilter(beautyView.editState.savedFilterIndex, beautyView.originalCopy);
                    }
                }

                // The manual brush is switched on only after the work canvas has been prepared above.
                beautyView.manualBrush = true;

                // layoutReady means initLayout has already run, so the slider is taken from the
                // current radius instead of the defaults.
                if (beautyView.layoutReady) {

                    // Converts the stored radius back to slider units. It multiplies by fitScale,
                    // subtracts 10, truncates to int and then doubles, so the progress is always
                    // even. For example, fitScale 0.5 and smearRadius 34 give 34 * 0.5 - 10 = 7, so
                    // progress is 14.
                    acneSeekBar.setProgress((int) (beautyView.smearRadius * beautyView.fitScale - 10f) * 2);

                } else {

                    // First manual use: initLayout prepares the magnifier and pointer state.
                    // Progress 15 maps to 15 / 2 + 10 = 17 in onStopTrackingTouch, so the radius
                    // is set to match, 17 / fitScale image pixels.
                    beautyView.initLayout();
                    acneSeekBar.setProgress(15);

                    beautyView.smearRadius = (int) (17f / beautyView.fitScale);
                }

                // Undo is enabled only when strokes from an earlier manual session are still
                // waiting.
                if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                    undoButton.setImageResource(R.drawable.beauty_ic_undo);
                }
            }

        } else if (id == R.id.beauty_button_slim) {

            actionLabel.setText(R.string.slim);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.SLIM;
            switchPanel(0);
            landmarkEditLabel.setVisibility(View.INVISIBLE);

            // The slim slider is synced from editState only after face detection has finished.
            if (!faceDetecting) {

                intensitySeekBar.setProgress(beautyView.editState.slimLevel);
            }

        } else if (id == R.id.beauty_button_eye_bag) {
            actionLabel.setText(R.string.eyebag);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.EYEBAG;
            switchPanel(0);
            landmarkEditLabel.setVisibility(View.INVISIBLE);
            // Slider and strength both take the committed level, so the view and the slider agree
            // before the first release.
            intensitySeekBar.setProgress(beautyView.editState.eyeBagLevel);
            beautyView.strength = beautyView.editState.eyeBagLevel;

        } else if (id == R.id.beauty_button_enlarge) {
            actionLabel.setText(R.string.enlarge);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.ENLARGE;
            switchPanel(0);
            landmarkEditLabel.setVisibility(View.INVISIBLE);
            intensitySeekBar.setProgress(beautyView.editState.enlargeLevel);
            beautyView.strength = beautyView.editState.enlargeLevel;

        } else if (id == R.id.beauty_button_brighten) {
            actionLabel.setText(R.string.bright);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.BRIGHTEN;
            switchPanel(0);
            landmarkEditLabel.setVisibility(View.INVISIBLE);
            intensitySeekBar.setProgress(beautyView.editState.brightenLevel);
            beautyView.strength = beautyView.editState.brightenLevel;

        } else if (id == R.id.beauty_button_lips) {
            landmarkEditLabel.setVisibility(View.INVISIBLE);
            actionLabel.setText(R.string.lip);
            setViewMode(seekBarMode);

            currentMode = BeautyMode.LIP;
            // Lips show the mouth open/closed toggle and hide the blush styles; each colour tool
            // sets its own mix of these two rows.
            mouthToggleLayout.setVisibility(View.VISIBLE);
            blushStyleLayout.setVisibility(View.INVISIBLE);

            switchPanel(5);

            // Colour tools start at 15 of 25 rather than 0, and strength is set to match so a
            // release without moving keeps it.
            colorSeekBar.setProgress(15);
            beautyView.strength = 15;

            // The setup method replaces colorAdapter, so the list is given the new adapter, with
            // lipSelection restored as its selected entry.
            setupLipSlider();

            colorAdapter.setSelectedPosition(lipSelection);
            colorList.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_teeth) {
            landmarkEditLabel.setVisibility(View.INVISIBLE);
            actionLabel.setText(R.string.teeth);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.TEETH;
            switchPanel(0);
            intensitySeekBar.setProgress(0);
            beautyView.strength = 0;

        } else if (id == R.id.beauty_button_eyecolor) {
            landmarkEditLabel.setVisibility(View.VISIBLE);
            actionLabel.setText(R.string.eyecolor);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.EYECOLOR;
            mouthToggleLayout.setVisibility(View.INVISIBLE);
            blushStyleLayout.setVisibility(View.INVISIBLE);

            switchPanel(5);
            // Panel 5 hides the landmark edit label, so it is shown again for eye colour.
            landmarkEditLabel.setVisibility(View.VISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.strength = 15;

            setupEyeColorSlider();
            colorAdapter.setSelectedPosition(eyeColorSelection);
            colorList.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_base) {
            actionLabel.setText(R.string.base);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.BASE;
            mouthToggleLayout.setVisibility(View.INVISIBLE);
            blushStyleLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            landmarkEditLabel.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.strength = 15;

            setupBaseSlider();
            colorAdapter.setSelectedPosition(baseSelection);
            colorList.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_blush) {
            actionLabel.setText(R.string.blush);
            setViewMode(seekBarMode);
            currentMode = BeautyMode.BLUSH;
            mouthToggleLayout.setVisibility(View.INVISIBLE);
            blushStyleLayout.setVisibility(View.VISIBLE);
            switchPanel(5);

            landmarkEditLabel.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.strength = 15;

            setupBlushSlider();
            colorAdapter.setSelectedPosition(blushSelection);
            colorList.setAdapter(colorAdapter);

            // Highlights style 1 by default. Unlike the style buttons, this neither calls
            // buildEffectMask nor starts a task.
            blushStyle1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle2.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);

        } else if (id == R.id.beauty_button_straighten) {
            actionLabel.setText(R.string.rotate);
            switchPanel(1);

        } else if (id == R.id.beauty_edit_reset) {
            // Mode 1 fits the image to the view again, dropping any rotation, flip, zoom or pan.
            beautyView.setScaleMatrix(1);

        } else if (id == R.id.beauty_button_save_image) {
            switchPanel(4);
            // Closes any open panel, then exports; exportAndShare also finishes the activity.
            exportAndShare();

        } else if (id == R.id.beauty_button_cancel_image) {
            showSaveDialog();

        } else if (id == R.id.beauty_button_save_reset) {

            resetButton.setTextColor(getResources().getColorStateList(R.color.icon_color));
            // sourceCopy, originalCopy and workingBitmap all go back to the photo as loaded,
            // dropping every commit.
            beautyView.sourceCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            beautyView.workCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            beautyView.workingCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            // The cached layers are rebuilt from sourceCopy, which now equals the loaded photo.
            beautyView.startAutoTask();
            beautyView.startSmoothTask();
            beautyView.startAcneTask();

            if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                beautyView.pendingPointers.clear();
            }

            // Clearing editState, the filter selection and every dirty flag returns the view to its
            // freshly loaded state.
            beautyView.editState.reset();
            selectedFilterIndex = 0;
            effectFragment.getFilterState().reset();
            beautyView.enlargeReady = false;
            beautyView.eyeBagReady = false;
            beautyView.brightenReady = false;
            beautyView.landmarksReady = false;
            beautyView.layoutReady = false;

            switchPanel(4);
            beautyView.invalidate();

        } else if (id == R.id.button_straighten_rotate_left) {
            // Mode 3 rotates by -90° about the image centre and mode 2 by +90°; modes 4 and 5
            // mirror horizontally and vertically. Each is added to the current matrix, so they
            // accumulate.
            beautyView.setScaleMatrix(3);

        } else if (id == R.id.button_straighten_rotate_right) {
            beautyView.setScaleMatrix(2);

        } else if (id == R.id.button_straighten_flip_horizontal) {
            beautyView.setScaleMatrix(4);

        } else if (id == R.id.button_straighten_flip_vertical) {
            beautyView.setScaleMatrix(5);

        } else if (id == R.id.beauty_undo) {

            // Undo always switches to acne mode. Strokes are only removed while the manual brush
            // is on.
            currentMode = BeautyMode.ACNE;

            if (beautyView.manualBrush) {

                if (beautyView.pendingPointers.size() > 0) {
                    // pendingPointers is a LinkedHashSet in insertion order, so lastElement walks
                    // it to the stroke added most recently and that one is removed.
                    beautyView.pendingPointers.remove(lastElement(beautyView.pendingPointers));
                }

                if (beautyView.pendingPointers.size() == 0) {
                    undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                }

                // commitStrokes repaints tempBitmap and the remaining strokes into originalCopy,
                // and resetPreview shows the result.
                beautyView.commitStrokes();
                beautyView.resetPreview();
                beautyView.invalidate();
            }

        } else if (id == R.id.beauty_help) {

            // The help overlay is inflated once and attached to mainLayout only while it has no
            // parent, so repeated taps reuse the same view.
            if (mainLayout == null) {
                mainLayout = findViewById(R.id.beauty_main_layout);
            }

            if (helpView == null) {
                helpView = getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
            }

            if (helpView.getParent() == null) {

                mainLayout.addView(helpView);
            }

            if (helpView.getVisibility() != View.VISIBLE) {
                helpView.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.beauty_acne_help_layout) {

            if (helpView != null) {

                if (helpView.getVisibility() == View.VISIBLE) {
                    helpView.setVisibility(View.GONE);
                }
            }

        } else if (id == R.id.beauty_button_landmark_edit) {

            // Landmark editing needs the tool's points: eye colour needs both eye outlines and
            // both lens centres, teeth needs mouth points. Otherwise the tap does nothing.
            if (currentMode.equals(BeautyMode.EYECOLOR)) {

                if (beautyView.leftPoints == null || beautyView.leftPoints.size() == 0)
                    return;

                if (beautyView.rightPoints == null || beautyView.rightPoints.size() == 0)
                    return;

                if (beautyView.leftLensCenter == null || beautyView.rightLensCenter == null)
                    return;

            } else if (currentMode.equals(BeautyMode.TEETH)) {

                if (beautyView.mouthPoints == null)
                    return;

                if (beautyView.mouthPoints.size() == 0)
                    return;

            } else if (currentMode.equals(BeautyMode.LIP)) {

                // For lips the tap is ignored only when mouth points exist while the lip points
                // are empty; in every other case editing starts.
                if (beautyView.mouthPoints != null && beautyView.mouthPoints.size() != 0
                        && beautyView.lipPoints != null && beautyView.lipPoints.size() == 0) {
                    return;
                }
            }

            switchPanel(0);
            landmarkEditLabel.setVisibility(View.INVISIBLE);

            if (screenWidth != 0) {

                beautyView.magnifierRadius = screenWidth / 6;

            } else {

                // Falls back to the source bitmap's width while screenWidth is still 0.
                beautyView.magnifierRadius = sourceBitmap.getWidth() / 6;
            }

            // The magnifier rectangles are created here when initLayout has not run yet, so
            // landmark editing works even if the acne brush was never used.
            if (beautyView.leftMagnifierRect == null) {

                beautyView.leftMagnifierRect = new Rect(0, 0, beautyView.magnifierRadius * 2, beautyView.magnifierRadius * 2);
            }

            if (beautyView.rightMagnifierRect == null) {

                // Anchors the second rect to the right edge of a screenWidth-wide area. With 720
                // and radius 120 this is (480, 0, 720, 240).
                beautyView.rightMagnifierRect = new Rect(screenWidth - beautyView.magnifierRadius * 2, 0, screenWidth, beautyView.magnifierRadius * 2);
            }

            if (beautyView.magnifierRectF == null) {

                beautyView.magnifierRectF = new RectF();
            }

            if (beautyView.touchRectF == null) {

                beautyView.touchRectF = new RectF();
            }

            if (beautyView.roiRect == null) {

                beautyView.roiRect = new Rect();
            }

            if (beautyView.borderPaint == null) {

                beautyView.borderPaint = new Paint();
            }

            // borderPaint draws the marker circles in onDraw; the fill style here makes them solid
            // dots, and onDraw sets the colour per marker.
            beautyView.borderPaint.setColor(Color.WHITE);
            beautyView.borderPaint.setStrokeWidth(1);
            beautyView.borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            beautyView.borderPaint.setAntiAlias(true);

            if (currentMode.equals(BeautyMode.EYECOLOR)) {

                editLabel.setText(R.string.iris);
                // This runs before currentMode becomes LANDMARK, so any onProgressChanged it
                // triggers writes progress, not landmarkProgress.
                intensitySeekBar.setProgress(12);
                pendingTool = BeautyMode.EYECOLOR;
                currentMode = BeautyMode.LANDMARK;

                // Markers are added in order left centre, left outline, right centre, right
                // outline, which is also the order onDraw paints them in.
                beautyView.landmarkMarkers = new LinkedHashSet<>(14);
                beautyView.touchPoints = new SparseArray<>(1);
                beautyView.activePointers = new HashSet<>(1);

                if (beautyView.leftLensCenter != null) {

                    // Lens centre markers are yellow, a fifth of lensRadius in size, and carry
                    // index -1 so moveMarker moves the centre itself.
                    beautyView.landmarkMarkers.add(new LandmarkMarker(
                            beautyView.leftLensCenter.x,
                            beautyView.leftLensCenter.y, beautyView.lensRadius / 5,
                            beautyView.leftLensCenter.x, beautyView.leftLensCenter.y,
                            Color.YELLOW, -1));
                }

                if (beautyView.leftPoints != null) {

                    // Outline markers are white, radius 5 image pixels, and carry the landmark
                    // index of their point.
                    for (AutoBeautyTask point : beautyView.leftPoints) {

                        beautyView.landmarkMarkers.add(new LandmarkMarker(
                                point.getPoint().x,
                                point.getPoint().y, 5,
                                point.getPoint().x,
                                point.getPoint().y, Color.WHITE, point.getIndex()));
                    }
                }

                if (beautyView.rightLensCenter != null) {

                    beautyView.landmarkMarkers.add(new LandmarkMarker(
                            beautyView.rightLensCenter.x,
                            beautyView.rightLensCenter.y, beautyView.lensRadius / 5,
                            beautyView.rightLensCenter.x, beautyView.rightLensCenter.y,
                            Color.YELLOW, -1));
                }

                if (beautyView.rightPoints != null) {

                    for (AutoBeautyTask point : beautyView.rightPoints) {

                        beautyView.landmarkMarkers.add(new LandmarkMarker(
                                point.getPoint().x,
                                point.getPoint().y, 5,
                                point.getPoint().x,
                                point.getPoint().y, Color.WHITE, point.getIndex()));
                    }
                }

                // Copies the current points into editState only when the source list is non-empty. An
                // empty detection therefore leaves the earlier copy in editState untouched.
                if (beautyView.editState.savedLeftPoints != null) {

                    if (beautyView.leftPoints != null && beautyView.leftPoints.size() != 0) {

                        beautyView.editState.savedLeftPoints.clear();
                        beautyView.editState.savedLeftPoints.addAll(beautyView.leftPoints);
                    }
                }

                if (beautyView.editState.savedRightPoints != null) {

                    if (beautyView.rightPoints != null && beautyView.rightPoints.size() != 0) {

                        beautyView.editState.savedRightPoints.clear();
                        beautyView.editState.savedRightPoints.addAll(beautyView.rightPoints);
                    }
                }

                if (beautyView.editState.savedLeftLensCenter != null) {

                    if (beautyView.leftLensCenter != null) {

                        // Writes coordinates into the existing editState objects instead of replacing
                        // the references. A null editState centre is never created here.
                        beautyView.editState.savedLeftLensCenter.x = beautyView.leftLensCenter.x;
                        beautyView.editState.savedLeftLensCenter.y = beautyView.leftLensCenter.y;
                    }
                }

                if (beautyView.editState.savedRightLensCenter != null) {

                    if (beautyView.rightLensCenter != null) {

                        beautyView.editState.savedRightLensCenter.x = beautyView.rightLensCenter.x;
                        beautyView.editState.savedRightLensCenter.y = beautyView.rightLensCenter.y;
                    }
                }

                beautyView.invalidate();

            } else if (currentMode.equals(BeautyMode.LIP)) {

                // Lip editing has no radius, so the label and slider are hidden until
                // applyCurrentMode or revertCurrentMode shows them again.
                editLabel.setVisibility(View.INVISIBLE);
                intensitySeekBar.setVisibility(View.INVISIBLE);

                pendingTool = BeautyMode.LIP;
                currentMode = BeautyMode.LANDMARK;

                beautyView.landmarkMarkers = new LinkedHashSet<>(20);
                beautyView.touchPoints = new SparseArray<>(1);
                beautyView.activePointers = new HashSet<>(1);

                // Lip contour markers are blue and mouth markers cyan, so the two rings can be
                // told apart while dragging.
                if (beautyView.lipPoints != null) {

                    for (AutoBeautyTask point : beautyView.lipPoints) {

                        beautyView.landmarkMarkers.add(new LandmarkMarker(
                                point.getPoint().x,
                                point.getPoint().y, 5,
                                point.getPoint().x,
                                point.getPoint().y, Color.BLUE, point.getIndex()));
                    }

                    // Cancel restores lipPoints from savedContourPoints and mouthPoints from
                    // savedOutlinePoints, so both copies are taken here, before any drag.
                    if (beautyView.editState.savedContourPoints != null) {

                        beautyView.editState.savedContourPoints.clear();
                        beautyView.editState.savedContourPoints.addAll(beautyView.lipPoints);
                    }
                }

                if (beautyView.mouthPoints != null) {

                    for (AutoBeautyTask point : beautyView.mouthPoints) {

                        beautyView.landmarkMarkers.add(new LandmarkMarker(
                                point.getPoint().x,
                                point.getPoint().y, 5,
                                point.getPoint().x,
                                point.getPoint().y, Color.CYAN, point.getIndex()));
                    }

                    if (beautyView.editState.savedOutlinePoints != null) {

                        beautyView.editState.savedOutlinePoints.clear();
                        beautyView.editState.savedOutlinePoints.addAll(beautyView.mouthPoints);
                    }
                }

                beautyView.invalidate();

            } else if (currentMode.equals(BeautyMode.TEETH)) {

                editLabel.setVisibility(View.INVISIBLE);
                intensitySeekBar.setVisibility(View.INVISIBLE);

                pendingTool = BeautyMode.TEETH;
                currentMode = BeautyMode.LANDMARK;

                beautyView.landmarkMarkers = new LinkedHashSet<>(8);
                beautyView.touchPoints = new SparseArray<>(1);
                beautyView.activePointers = new HashSet<>(1);

                // With no mouth points the panel, label and slider come back and the mode returns
                // to TEETH without markers.
                if (beautyView.mouthPoints == null || beautyView.mouthPoints.size() == 0) {

                    switchPanel(0);

                    editLabel.setVisibility(View.VISIBLE);
                    intensitySeekBar.setVisibility(View.VISIBLE);

                    currentMode = BeautyMode.TEETH;

                    return;
                }

                if (beautyView.mouthPoints != null) {

                    for (AutoBeautyTask point : beautyView.mouthPoints) {

                        beautyView.landmarkMarkers.add(new LandmarkMarker(
                                point.getPoint().x,
                                point.getPoint().y, 5,
                                point.getPoint().x,
                                point.getPoint().y, Color.CYAN, point.getIndex()));
                    }

                    if (beautyView.editState.savedOutlinePoints != null) {

                        beautyView.editState.savedOutlinePoints.clear();
                        beautyView.editState.savedOutlinePoints.addAll(beautyView.mouthPoints);
                    }
                }

                beautyView.invalidate();
            }

        } else if (id == R.id.beauty_action_switch_mouth) {

            // This click path only updates the label and mouthOpen; the checked-change listener
            // added in onCreate also redraws the lip colour.
            if (mouthSwitch.isChecked()) {

                mouthLabel.setText(R.string.mouth_open);
                mouthOpen = true;

                return;
            }

            mouthLabel.setText(R.string.mouth_closed);
            mouthOpen = false;

        } else if (id == R.id.blush_style_1) {
            blushStyle1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle2.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);
            // Each style click starts a new ColorTask on the shared thread pool. Rapid clicks can
            // therefore run several tasks at once.
            beautyView.buildEffectMask(1);
            new ColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else if (id == R.id.blush_style_2) {
            blushStyle1.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);
            // Style buttons 1 to 4 pass their own number as the buildEffectMask mode, which picks
            // the points and scale of the blush shape.
            beautyView.buildEffectMask(2);
            new ColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else if (id == R.id.blush_style_3) {
            blushStyle1.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);
            beautyView.buildEffectMask(3);
            new ColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else if (id == R.id.blush_style_4) {
            blushStyle1.setBackgroundColor(Color.TRANSPARENT);
            blushStyle2.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            beautyView.buildEffectMask(4);
            new ColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else {

            // Unmatched ids belong to the effect fragment's own buttons; its ok and cancel buttons
            // also close the panel.
            if (effectFragment != null) {

                effectFragment.handleClick(id);
            }

            if (id == R.id.button_lib_cancel || id == R.id.button_lib_ok) {

                switchPanel(4);
            }
        }
    }

    /**
     * Captures the view, trims it, writes the JPEG and keeps the bitmap and path in the static
     * resultBitmap and dataPath, then opens ShareActivity, finishes and shows an interstitial if
     * one is loaded.
     */
    private void exportAndShare() {
        resultBitmap = captureView(beautyView);
        resultBitmap = cropToContent(resultBitmap);
        exportBitmap(resultBitmap);
        Intent shareIntent = new Intent(BeautyActivity.this, ShareActivity.class);
        startActivityForResult(shareIntent, 11);   //  分享
        this.finish();

        showInterstitial();

    }

    /**
     * Writes the bitmap as a quality 100 JPEG named by the current second into
     * GalleryStore.folderName on external storage; two saves in the same second get the same name.
     * Errors are only printed.
     */
    private void exportBitmap(Bitmap bitmap) {
        imageSaved = true;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + GalleryStore.folderName);
        dir.mkdirs();
        String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageName = dateString + ".jpg";
        File file = new File(dir, imageName);
        file.renameTo(file);
        String imagePath = "file://" + sdCard.getAbsolutePath() + "/" + GalleryStore.folderName + "/" + imageName;
        BeautyActivity.dataPath = sdCard.getAbsolutePath() + "/" + GalleryStore.folderName + "/" + imageName;
        try (OutputStream outFile = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
            outFile.flush();
            outFile.close();
            // 通知媒体库
            Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imagePath));
            // Announces the new file so the media store indexes it.
            sendBroadcast(media);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 裁剪掉四周的透明区域，全透明时返回 null
    Bitmap cropToContent(Bitmap bitmap) {
        // Scans every pixel for alpha above 0 and keeps the extreme coordinates. For a 4 × 3
        // bitmap opaque only at (1,1) and (2,1), left 1, right 2, top 1 and bottom 1 give a 2 × 1
        // result.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (((bitmap.getPixel(x, y) >> 24) & 0xFF) > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // A fully transparent bitmap never moves right past -1, so this returns null.
        if (right < left || bottom < top) return null;
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    // 合成此控件导出图片
    private Bitmap captureView(BeautyCanvasView view) {
        // 创建一个与 view 等大的 Bitmap
        Bitmap bmp = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        // 把 view 画到 Bitmap 上
        Canvas canvas = new Canvas(bmp);
        // The bitmap has the view's size, so the capture holds the image at its on-screen zoom,
        // rotation and pan, with transparent margins where onDraw paints nothing; cropToContent
        // trims those.
        view.draw(canvas);
        return bmp;
    }


    // 返回集合的最后一个元素
    private Object lastElement(Collection c) {

        // Needs a non-empty collection, since the first next() throws otherwise; the undo caller
        // checks the size first.
        Iterator itr = c.iterator();
        Object lastElement = itr.next();
        while (itr.hasNext()) {
            lastElement = itr.next();
        }
        return lastElement;
    }

    // 确认当前模式的修改
    private void applyCurrentMode() {
        // Commits per tool. Most cases apply the committed filter to workingBitmap, store the
        // level in editState and restart the background tasks so their cached layers match the new
        // sourceCopy.
        switch (currentMode) {
            case AUTO:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                // The auto layers are recycled after commit; they are read from the temp files
                // again when next needed.
                if (beautyView.autoBitmap != null) beautyView.autoBitmap.recycle();
                if (beautyView.autoDstBitmap != null) beautyView.autoDstBitmap.recycle();
                // The smoothing and acne layers are refreshed only when the auto result changed
                // the photo, since at strength 0 nothing was added.
                if (beautyView.strength != 0) {
                    beautyView.startSmoothTask();
                    beautyView.startAcneTask();
                }
                introPlayed = false;
                break;
            case ACNE: //  这是去痘
                // With the manual brush on, the acne level and acneBitmap stay as they are; only the
                // temporary bitmaps and pending pointers are cleared.
                if (!beautyView.manualBrush) {
                    beautyView.editState.acneLevel = beautyView.strength;
                    if (beautyView.acneBitmap != null) beautyView.acneBitmap.recycle();
                }
                if (beautyView.tempBitmap != null) beautyView.tempBitmap.recycle();
                if (beautyView.cachedBitmap != null) beautyView.cachedBitmap.recycle();
                if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                    beautyView.pendingPointers.clear();
                }
                // The acne layer is rebuilt first from the new sourceCopy, then the auto and
                // smoothing layers.
                beautyView.startAcneTask();
                beautyView.startAutoTask();
                beautyView.startSmoothTask();

                break;
            case SKIN:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                // The level is stored before the tasks start, so anything they read from
                // editState already has the committed value.
                beautyView.editState.skinLevel = beautyView.strength;
                // SKIN restarts only the auto and acne tasks; the skin layers stay as they were.
                beautyView.startAutoTask();
                beautyView.startAcneTask();
                break;
            case SLIM:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.editState.slimLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case ENLARGE:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.editState.enlargeLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case BRIGHTEN:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.editState.brightenLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case EYEBAG:
                // The isRecycled check lets this run again on masks that were already recycled.
                // eyeBagReady is cleared afterwards.
                if (beautyView.leftEyeBagMask != null && !beautyView.leftEyeBagMask.isRecycled()) {
                    beautyView.leftEyeBagMask.recycle();

                }
                if (beautyView.rightEyeBagMask != null && !beautyView.rightEyeBagMask.isRecycled()) {
                    beautyView.rightEyeBagMask.recycle();

                }
                beautyView.eyeBagReady = false;

                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.editState.eyeBagLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case LIP:
                // LIP, BLUSH, BASE, EYECOLOR and TEETH store no level; they apply the filter and
                // restart all three tasks.
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;

            case BLUSH:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case BASE:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;

            case EYECOLOR:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case TEETH:
                EffectFragment.applyEffect(beautyView.editState.savedFilterIndex, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case LANDMARK:
                editLabel.setVisibility(View.VISIBLE);
                intensitySeekBar.setVisibility(View.VISIBLE);
                // The landmark step returns to the tool that opened it, showing that tool's panel.
                if (pendingTool.equals(BeautyActivity.BeautyMode.TEETH)) {
                    editLabel.setVisibility(View.VISIBLE);
                    intensitySeekBar.setVisibility(View.VISIBLE);
                    switchPanel(0);
                    currentMode = pendingTool;
                } else if (pendingTool.equals(BeautyActivity.BeautyMode.LIP)) {
                    switchPanel(5);
                    currentMode = pendingTool;
                } else if (pendingTool.equals(BeautyActivity.BeautyMode.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = pendingTool;
                }

                if (beautyView.landmarkMarkers != null) beautyView.landmarkMarkers.clear();
                // The teeth and lip layers are built again from the moved points.
                beautyView.outlineReady = false;
                beautyView.lipReady = false;
                beautyView.invalidate();
                // The tasks restart so layers that depend on the eye points, which may have moved,
                // are rebuilt.
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            default:
                break;
        }
    }

    // 取消当前模式的修改
    private void revertCurrentMode() {
        // Undoes per-tool state on Cancel; the canvases are restored by the caller. Tools without
        // a case need no cleanup here.
        switch (currentMode) {
            case ACNE:
                // acneBitmap is kept while the manual brush is on or acneRunning is set; otherwise
                // it is recycled.
                if (!beautyView.manualBrush && !acneRunning && beautyView.acneBitmap != null)
                    beautyView.acneBitmap.recycle();
                if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                    beautyView.pendingPointers.clear();
                }
                if (beautyView.tempBitmap != null) beautyView.tempBitmap.recycle();
                if (beautyView.cachedBitmap != null) beautyView.cachedBitmap.recycle();
                break;
            case EYECOLOR:
                // Cancelling eye colour recycles the eye bag masks and clears eyeBagReady, so
                // refreshMasks runs again on the next eye bag release.
                if (beautyView.leftEyeBagMask != null && !beautyView.leftEyeBagMask.isRecycled()) {
                    beautyView.leftEyeBagMask.recycle();
                }
                if (beautyView.rightEyeBagMask != null && !beautyView.rightEyeBagMask.isRecycled()) {
                    beautyView.rightEyeBagMask.recycle();
                }
                beautyView.eyeBagReady = false;
                break;
            case LANDMARK:
                editLabel.setVisibility(View.VISIBLE);
                intensitySeekBar.setVisibility(View.VISIBLE);

                if (beautyView.landmarkMarkers != null) beautyView.landmarkMarkers.clear();
                // Cancelling LANDMARK still moves on to pendingTool, but first restores the lens
                // centres and point lists from the copies held in editState.
                if (pendingTool.equals(BeautyActivity.BeautyMode.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = pendingTool;
                    if (beautyView.leftLensCenter != null && beautyView.editState.savedLeftLensCenter != null) {
                        beautyView.leftLensCenter.x = beautyView.editState.savedLeftLensCenter.x;
                        beautyView.leftLensCenter.y = beautyView.editState.savedLeftLensCenter.y;
                    }
                    if (beautyView.rightLensCenter != null && beautyView.editState.savedRightLensCenter != null) {
                        beautyView.rightLensCenter.x = beautyView.editState.savedRightLensCenter.x;
                        beautyView.rightLensCenter.y = beautyView.editState.savedRightLensCenter.y;
                    }
                    if (beautyView.leftPoints != null && beautyView.editState.savedLeftPoints != null) {
                        beautyView.leftPoints.clear();
                        beautyView.leftPoints.addAll(beautyView.editState.savedLeftPoints);
                    }
                    if (beautyView.rightPoints != null && beautyView.editState.savedRightPoints != null) {
                        beautyView.rightPoints.clear();
                        beautyView.rightPoints.addAll(beautyView.editState.savedRightPoints);
                    }
                } else if (pendingTool.equals(BeautyActivity.BeautyMode.LIP)) {
                    switchPanel(5);
                    currentMode = pendingTool;
                    if (beautyView.lipPoints != null && beautyView.editState.savedContourPoints != null) {
                        beautyView.lipPoints.clear();
                        beautyView.lipPoints.addAll(beautyView.editState.savedContourPoints);
                    }
                    if (beautyView.mouthPoints != null && beautyView.editState.savedOutlinePoints != null) {
                        beautyView.mouthPoints.clear();
                        beautyView.mouthPoints.addAll(beautyView.editState.savedOutlinePoints);
                    }
                } else if (pendingTool.equals(BeautyActivity.BeautyMode.TEETH)) {
                    switchPanel(0);
                    currentMode = pendingTool;
                    if (beautyView.mouthPoints != null && beautyView.editState.savedOutlinePoints != null) {
                        beautyView.mouthPoints.clear();
                        beautyView.mouthPoints.addAll(beautyView.editState.savedOutlinePoints);
                    }
                }
                beautyView.invalidate();
                break;
            case AUTO:
                // acneBitmap is kept while the acne task is running, since that task assigns it.
                if (!acneRunning && beautyView.acneBitmap != null) beautyView.acneBitmap.recycle();
                introPlayed = false;
                break;
            default:
                break;
        }
    }

    void setViewMode(int mode) {
        viewMode = mode;
        // Only seekBarMode and acneMode change visibility. Any other value updates
        // viewMode and leaves the panels as they were.
        if (mode == seekBarMode) {
            acnePanel.setVisibility(View.INVISIBLE);
            autoManualContainer.setVisibility(View.INVISIBLE);
            seekBarContainer.setVisibility(View.VISIBLE);
        } else if (mode == acneMode) {
            acnePanel.setVisibility(View.VISIBLE);
            autoManualContainer.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示滤镜
     */

    void showEffectFragment() {
        // After recreation the fragment is found by its tag and reused; a new one gets the intent
        // extras as arguments. Both paths point it at originalCopy and then install the listener
        // below.
        if (effectFragment == null) {
            // 检查是否已经有实例（如从旧状态恢复）
            effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");

            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setOption(false);
                effectFragment.setBitmap(beautyView.originalCopy);

                Bundle args = getIntent().getExtras();
                effectFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.beauty_effect_fragment_container, effectFragment, "MY_FRAGMENT").commit();
            }
            else {
                effectFragment.setBitmap(beautyView.originalCopy);
                effectFragment.setOption(false);
                effectFragment.setSelectedIndex(0);
            }
            // Called with each bitmap the fragment produces; the result is drawn straight into one
            // of the view's canvases.
            effectFragment.setBitmapReadyListener(new EffectFragment.BitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // The palette colour goes over the list filter, as resetPreview shows them.
                    EffectFragment.applyFilter(selectedFilterIndex, bitmap);
                    // With showOriginal the filter result goes to workCanvas, otherwise to
                    // workingCanvas. postInvalidate allows this callback to come from a non-UI
                    // thread.
                    if (beautyView.showOriginal) {
                        beautyView.workCanvas.drawBitmap(bitmap, 0, 0, null);
                    } else {
                        beautyView.workingCanvas.drawBitmap(bitmap, 0, 0, null);
                    }
                    beautyView.postInvalidate();
                }
            });
        }
    }

    /**
     * Builds the lip colour list. Moving its intensity only redraws the preview; choosing a colour
     * stores lipSelection and, once detection is done, builds the lip layer if needed and redraws
     * it.
     */
    public void setupLipSlider() {
        colorAdapter = new BeautyView(AcneTask.LIP_COLOR, new BeautyView.IntensityListener() {
            @Override
            public void onIntensityChanged(int i) {
                beautyView.resetPreview();
                beautyView.invalidate();
            }
        }, 100, false);
        colorAdapter.setValueChangeListener(new BeautyView.ValueChangeListener() {
            @Override
            public void onValueChanged(int i) {
                lipSelection = i;
                // The build and the task are checked separately, so a build that returns early for
                // missing points leaves lipReady false and no task runs.
                if (!faceDetecting) {
                    if (!beautyView.lipReady) {
                        beautyView.buildLipLayer();
                    }
                }
                if (!faceDetecting) {
                    if (beautyView.lipReady) {
                        new EyeColorTask(beautyView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

    }

    /**
     * Eye colour list: choosing stores eyeColorSelection, builds the lens layers once and runs
     * ApplyEffectTask when they are ready.
     */
    public void setupEyeColorSlider() {
        colorAdapter = new BeautyView(AcneTask.EYE_COLOR, new BeautyView.IntensityListener() {
            @Override
            public void onIntensityChanged(int i) {
                beautyView.resetPreview();
                beautyView.invalidate();
            }
        }, 100, false);
        colorAdapter.setValueChangeListener(new BeautyView.ValueChangeListener() {
            @Override
            public void onValueChanged(int i) {
                eyeColorSelection = i;

                if (!faceDetecting) {
                    if (!beautyView.lensReady) {
                        beautyView.buildLensLayers();
                    }
                }
                if (!faceDetecting) {
                    if (beautyView.lensReady) {
                        new ApplyEffectTask(beautyView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    /**
     * Blush list: choosing stores blushSelection, builds the style 1 mask if none exists yet and
     * runs ColorTask when the mask is ready.
     */
    public void setupBlushSlider() {
        colorAdapter = new BeautyView(AcneTask.BLUSH, new BeautyView.IntensityListener() {
            @Override
            public void onIntensityChanged(int i) {
                beautyView.resetPreview();
                beautyView.invalidate();
            }
        }, 100, false);
        colorAdapter.setValueChangeListener(new BeautyView.ValueChangeListener() {
            @Override
            public void onValueChanged(int i) {

                blushSelection = i;
                if (!faceDetecting) {
                    if (!beautyView.blushMaskReady) {
                        beautyView.buildEffectMask(1);
                    }
                }
                if (!faceDetecting) {
                    if (beautyView.blushMaskReady) {
                        new ColorTask(beautyView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    /**
     * Base list: choosing stores baseSelection, builds the masks if needed and runs OverlayTask
     * when they are ready.
     */
    public void setupBaseSlider() {
        colorAdapter = new BeautyView(AcneTask.BASE, new BeautyView.IntensityListener() {
            @Override
            public void onIntensityChanged(int i) {
                beautyView.resetPreview();
                beautyView.invalidate();
            }
        }, 100, false);
        colorAdapter.setValueChangeListener(new BeautyView.ValueChangeListener() {
            @Override
            public void onValueChanged(int i) {

                baseSelection = i;


                if (!faceDetecting) {
                    if (!beautyView.maskReady) {
                        beautyView.buildMasks();
                    }
                }
                if (!faceDetecting) {
                    if (beautyView.maskReady) {
                        new OverlayTask(beautyView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    /**
     * Ensures workingBitmap and the fragment's filter data exist, then builds the palette adapter;
     * its selection only records selectedFilterIndex and the next resetPreview applies it.
     */
    public void setupColorPalette() {

        if (beautyView.workingBitmap == null) {
            beautyView.workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (EffectFragment.filterData == null) {
            EffectFragment.initFilterData();
        }

        BlushTask.PaletteListener paletteListener = new BlushTask.PaletteListener() {
            @Override
            public void onPaletteChanged(int i) {
                beautyView.resetPreview();
                beautyView.invalidate();
            }
        };
        int[] list = new int[33];
        // Copies exactly the first 33 colours; arraycopy throws if ColorPalette.colors holds
        // fewer.
        System.arraycopy(ColorPalette.colors, 0, list, 0, 33);
        paletteAdapter = new BlushTask(list, paletteListener, R.color.lib_footer_second_bg, R.color.colorAccent, 100, false);
        paletteAdapter.setPaletteChangeListener(new BlushTask.PaletteChangeListener() {
            @Override
            public void onPaletteSelected(int paletteIndex) {
                selectedFilterIndex = paletteIndex;
            }
        });
    }

    // 用遮罩填充区域并融合
    private void drawMaskedRegions(List<AutoBeautyTask> leftPoints, List<AutoBeautyTask> rightPoints, Bitmap srcBitmap, Rect bounds, Canvas canvas, int mode) {
        // Fills each eye region of the crop with its dominant colour and blends it into canvas
        // with the given mode. Both point lists must be non-empty or nothing is drawn;
        // SmoothingTask calls it with mode 15.
        Paint xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (leftPoints != null && leftPoints.size() != 0 && rightPoints != null && rightPoints.size() != 0) {
            // The outlines are turned into smoothed curves before becoming paths.
            List<AutoBeautyTask> smoothLeft = AutoBeautyTask.buildCurve(leftPoints, 2, 20);
            List<AutoBeautyTask> smoothRight = AutoBeautyTask.buildCurve(rightPoints, 2, 20);

            Path leftPath = AcneTask.toPath(smoothLeft);
            Path rightPath = AcneTask.toPath(smoothRight);

            // srcBitmap is the crop, so the paths move from image to crop coordinates.
            leftPath.offset(-bounds.left, -bounds.top);
            rightPath.offset(-bounds.left, -bounds.top);


            Rect leftBounds = AcneTask.findBounds(leftPath, srcBitmap);
            Rect rightBounds = AcneTask.findBounds(rightPath, srcBitmap);

            Paint layerPaint = new Paint();
            // One paint serves both eyes; its colour is set again before the right eye is filled.
            layerPaint.setColor(AcneTask.dominantColor(srcBitmap, leftBounds));

            Bitmap leftOverlay = Bitmap.createBitmap(leftBounds.width(), leftBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas overlayCanvas = new Canvas();
            AcneTask.fillRegion(overlayCanvas, leftPath, leftBounds, srcBitmap, leftOverlay, layerPaint);

            layerPaint.setColor(AcneTask.dominantColor(srcBitmap, rightBounds));
            Bitmap rightOverlay = Bitmap.createBitmap(rightBounds.width(), rightBounds.height(), Bitmap.Config.ARGB_8888);
            AcneTask.fillRegion(overlayCanvas, rightPath, rightBounds, srcBitmap, rightOverlay, layerPaint);

            // Now each path is relative to its own overlay bitmap for blendRegion; the results are
            // drawn back at the bounds' offsets.
            leftPath.offset(-leftBounds.left, -leftBounds.top);
            rightPath.offset(-rightBounds.left, -rightBounds.top);

            Bitmap leftResult = AcneTask.blendRegion(overlayCanvas, leftOverlay, leftPath, layerPaint, xferPaint, mode);
            if (leftResult != null && !leftResult.isRecycled()) {
                canvas.drawBitmap(leftResult, leftBounds.left, leftBounds.top, null);
            }

            Bitmap rightResult = AcneTask.blendRegion(overlayCanvas, rightOverlay, rightPath, layerPaint, xferPaint, mode);
            if (rightResult != null && !rightResult.isRecycled()) {
                canvas.drawBitmap(rightResult, rightBounds.left, rightBounds.top, null);
            }

            rightResult.recycle();
            leftOverlay.recycle();
            rightOverlay.recycle();
        }
    }

    // 显示提示
    private void showSaveDialog() {
        // Three choices: yes saves and goes to the image picker, no goes there without saving, and
        // cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.saveAlert)).setCancelable(true).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAndGoToSelect();   // 保存
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BeautyActivity.this, SelectBeautyImage.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so back from the picker cannot
                // return to this editor.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private void saveAndGoToSelect() {
        // Same capture and trim as exportAndShare, then the picker replaces this screen with a
        // cleared back stack.
        capturedBitmap = captureViewForSave(beautyView);
        capturedBitmap = cropToContent(capturedBitmap); // 去透明
        saveBitmap(capturedBitmap);

        Intent intent = new Intent(BeautyActivity.this, SelectBeautyImage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * Same steps as exportBitmap: timestamped JPEG in the gallery folder, dataPath updated, media
     * scan broadcast.
     */
    private void saveBitmap(Bitmap bitmap) {
        imageSaved = true;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + GalleryStore.folderName);
        dir.mkdirs();
        String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageName = dateString + ".jpg";
        File file = new File(dir, imageName);
        file.renameTo(file);
        String imagePath = "file://" + sdCard.getAbsolutePath() + "/" + GalleryStore.folderName + "/" + imageName;
        BeautyActivity.dataPath = sdCard.getAbsolutePath() + "/" + GalleryStore.folderName + "/" + imageName;
        try (OutputStream outFile = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
            outFile.flush();
            outFile.close();
            // 通知媒体库
            Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imagePath));
            sendBroadcast(media);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures at the view's size, like captureView.
     */
    private Bitmap captureViewForSave(BeautyCanvasView targetView) {
        Bitmap viewBitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        targetView.draw(canvas);
        return viewBitmap;
    }

    //Picks the largest detected face and loads its landmarks into the view
    public void initFaceTracking(BeautyCanvasView targetView, boolean restored) {
        // This stays true until startTasks runs with a face.
        faceDetecting = true;

        // When restored is false and this call returns 0, no landmarks are set up. startTasks
        // then runs without a face, which only clears faceFound and closes the dialog.
        if (!restored && BeautyJNI.a(sourceBitmap, imagePath) == 0) {
            startTasks(beautyView, false);
            return;
        }
        // Face rectangles come back flat, four ints each, read as left, top, right and bottom. For
        // [0,0,100,100, 50,50,250,200] the areas are 10,000 and 30,000, so face 1 is chosen.
        int faceRects[] = BeautyJNI.a();
        int faces[] = new int[4];
        // faceRect and faces are the same array, so the writes in the loop fill faceRect. With no
        // rectangles it stays all zero and face 0 is used.
        faceRect = faces;
        int maxFaceSize = 0;
        int largestFace = 0;
        for (int q = 0; q < faceRects.length / 4; q++) {

            int left = faceRects[4 * q + 0];
            int top = faceRects[4 * q + 1];
            int right = faceRects[4 * q + 2];
            int bottom = faceRects[4 * q + 3];
            int width = right - left;
            int height = bottom - top;
            // The area comes from the raw rectangle; only the stored copy is clamped to the
            // bitmap.
            if (width * height > maxFaceSize) {
                faces[0] = Math.max(0, faceRects[4 * q + 0]);
                faces[1] = Math.max(0, faceRects[4 * q + 1]);
                faces[2] = Math.min(faceRects[4 * q + 2], sourceBitmap.getWidth());
                faces[3] = Math.min(faceRects[4 * q + 3], sourceBitmap.getHeight());
                largestFace = q;
                maxFaceSize = width * height;
            }
        }

        // The landmarks of the chosen face are wrapped with faceRect in a LandmarkSet, and every
        // point list below is taken from it.
        faceLandmarks = BeautyJNI.a(largestFace);
        targetView.landmarkSet = new LandmarkSet(faceLandmarks, faceRect);
        // The lists were created empty in the view's constructor, and addAll fills them with this
        // face's points.
        targetView.leftPoints.addAll(targetView.landmarkSet.getLeftPoints());
        targetView.rightPoints.addAll(targetView.landmarkSet.getRightPoints());
        targetView.nosePoints.addAll(targetView.landmarkSet.getNosePoints());
        targetView.leftCheekPoints.addAll(targetView.landmarkSet.getLeftCheekPoints());
        targetView.rightCheekPoints.addAll(targetView.landmarkSet.getRightCheekPoints());
        targetView.lipPoints.addAll(targetView.landmarkSet.getLipPoints());
        targetView.mouthPoints.addAll(targetView.landmarkSet.getMouthPoints());
        // The face bounds are widened in place. width() and height() are read after earlier sides
        // changed: for (200,300,400,500), left becomes 175, top 200, right 400 + 225 / 8 = 428 and
        // bottom 500 + 300 / 8 = 537, each clamped to the bitmap.
        targetView.cropBounds = targetView.landmarkSet.getFaceBounds();
        targetView.cropBounds.left = Math.max(0, targetView.cropBounds.left - targetView.cropBounds.width() / 8);
        targetView.cropBounds.top = Math.max(0, targetView.cropBounds.top - targetView.cropBounds.height() / 2);
        targetView.cropBounds.right = Math.max(0, Math.min(sourceBitmap.getWidth(), targetView.cropBounds.right + targetView.cropBounds.width() / 8));
        targetView.cropBounds.bottom = Math.max(0, Math.min(sourceBitmap.getHeight(), targetView.cropBounds.bottom + targetView.cropBounds.height() / 8));
        targetView.lipPaint = new Paint();
        targetView.lipPaint.setFilterBitmap(true);
        // lipPaint combines its source with ADD; both paints filter bitmaps when they are scaled.
        targetView.lipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        targetView.filterPaint = new Paint();
        targetView.filterPaint.setFilterBitmap(true);
        startTasks(beautyView, true);
    }

    //Starts the background preparation tasks once a face is found
    public void startTasks(BeautyCanvasView targetView, boolean hasFace) {

        if (hasFace) {
            faceFound = true;
            faceDetecting = false;

            // The dismiss is guarded so an exception is only printed.
            if (faceDialog.isShowing()) {
                try {
                    faceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            autoBeautyTask = new SmoothingTask(targetView, sourceBitmap, "beauty init");    //Smoothing Task
            // SmoothingTask uses execute, the serial executor, while the other two use the thread
            // pool, so all three can run at the same time.
            autoBeautyTask.execute(new Void[0]);

            skinSmoothTask = new SkinSmoothTask(targetView, sourceBitmap, "smooth init");
            skinSmoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            acneTask = new BeautyActivity.AcneInitTask(targetView, sourceBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            faceFound = false;
            if (faceDialog.isShowing()) {
                try {
                    faceDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode.
        switch (resultCode) {
            // Only result code 11 is handled; it closes this activity with RESULT_OK.
            case 11:
                Toast.makeText(activity, "resume", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Creates and starts loading both interstitials; showInterstitial later picks one by the
     * launcher's config.
     */
    private void initAds() {
        setupFbInterstitial();
        loadFbInterstitial();

        setupAdMobInterstitial(this);
        loadAdMobInterstitial();
    }

    private void showInterstitial() {
        // An isfbEnable value of 1 selects the Facebook ad and anything else AdMob; either is
        // shown only if already loaded.
        if (LauncherActivity.adConfig.getIsfbEnable() == 1) {
            showFbInterstitial();
        } else {
            showAdMobInterstitial();
        }
    }

    private void setupFbInterstitial() {
        // A loaded ad is kept. Otherwise a new one is made with the configured placement id and a
        // listener that reloads after dismissal and logs each load.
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
        // Loads only when an ad object exists and has nothing loaded, logging the attempt first.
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

        // Creates the AdMob interstitial with the configured unit id; its listener logs loads and
        // starts the next load once an ad is closed.
        adMobInterstitial =
                new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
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
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                //load the next ad
                loadAdMobInterstitial();
            }
        });
    }

    private void loadAdMobInterstitial() {
        // Same guard as the Facebook loader: load only when nothing is loaded.
        if (adMobInterstitial != null && !adMobInterstitial.isLoaded()) {

            Bundle bundle = new Bundle();
            bundle.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterLoading", bundle);
            adMobInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    private void showAdMobInterstitial() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("adid", LauncherActivity.adConfig.getAdMobInter() + "");
            analytics.logEvent("AdMobInterShow", bundle);
            adMobInterstitial.show();
        }
    }

    /**
     * Draws the teeth layer: sourceCopy into workCanvas, then outlineBitmap at outlineBounds with
     * alpha 4 × strength. The drawing runs on a worker thread while waitDialog shows, and
     * onPostExecute copies the result to the screen.
     */
    public class OverlayTask2 extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        public OverlayTask2(BeautyCanvasView view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // outlinePaint is null until buildOutlineMask completes, so nothing is drawn before
            // that.
            if (view.outlinePaint != null) {
                view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
                view.outlinePaint.setAlpha(4 * view.strength);
                if (view.outlineBitmap != null && !view.outlineBitmap.isRecycled()) {
                    view.workCanvas.drawBitmap(view.outlineBitmap, view.outlineBounds.left, view.outlineBounds.top, view.outlinePaint);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Back on the UI thread the preview is copied into workingBitmap and redrawn before
            // the dialog closes.
            view.resetPreview();
            view.invalidate();
            if (waitDialog.isShowing()) {
                try {
                    waitDialog.dismiss();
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

        public SkinSmoothTask(BeautyCanvasView view, Bitmap sourceBitmap, String label) {
            this.view = view;
            this.sourceBitmap = sourceBitmap;
            this.label = label;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println(label + " in");
            // Runs only when face tracking set a non-empty cropBounds; otherwise no files are
            // written and onPostExecute still clears smoothRunning.
            if (view.cropBounds != null) {
                if (view.cropBounds.width() != 0 && view.cropBounds.height() != 0) {

                    int width = view.cropBounds.width();
                    int height = view.cropBounds.height();

                    // One int per pixel; a 300 × 400 crop needs 120,000 ints.
                    int pixels[] = new int[width * height];

                    // Pixels are read at the crop offset when the source is at least as wide as the
                    // crop; otherwise they are read from the top-left corner.
                    if (sourceBitmap.getWidth() >= width) {
                        sourceBitmap.getPixels(pixels, 0, width, view.cropBounds.left, view.cropBounds.top, width, height);
                    } else {
                        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    }

                    if (!isCancelled()) {

                        System.out.println("basladi");
                        // Both results go into RGB_565 bitmaps: the array returned here becomes
                        // skinDstBitmap, and pixels, after the two-array call, becomes skinBitmap.
                        int smoothedPixels[] = BeautyJNI.a(pixels, width, height, 3, 4);
                        System.out.println("bitti");
                        view.skinDstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        view.skinBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        if (view.skinDstBitmap == null || view.skinDstBitmap.isRecycled()) {
                            return null;
                        }

                        view.skinDstBitmap.setPixels(smoothedPixels, 0, width, 0, 0, width, height);

                        BeautyJNI.a(pixels, smoothedPixels);
                        if (view.skinBitmap == null || view.skinBitmap.isRecycled()) {
                            return null;
                        }

                        view.skinBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                        try {
                            // The directory string is appended straight after the storage path, so
                            // it has to carry its own separators.
                            File file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dstSkin.tmp");
                            // An existing file is deleted and created empty; map then grows it to
                            // the mapped size. A missing file is created by RandomAccessFile in rw
                            // mode.
                            if (file.exists()) {
                                file.delete();
                                file.createNewFile();
                            }

                            RandomAccessFile smoothFile = new RandomAccessFile(file, "rw");
                            // RGB_565 uses two bytes per pixel, so a 300-pixel-wide, 400-row crop
                            // maps 600 × 400 = 240,000 bytes.
                            view.skinDstBitmap.copyPixelsToBuffer(smoothFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, view.skinDstBitmap.getRowBytes() * height));
                            smoothFile.close();
                            // After writing, the bitmaps are recycled and the layers live only in
                            // the files; getSkinBitmapFromBuffer recreates them.
                            view.skinDstBitmap.recycle();
                            File detailFile = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dtlSkin.tmp");
                            if (detailFile.exists()) {
                                detailFile.delete();
                                detailFile.createNewFile();
                            }
                            RandomAccessFile accessFile = new RandomAccessFile(detailFile, "rw");
                            FileChannel channel = accessFile.getChannel();
                            view.skinBitmap.copyPixelsToBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, view.skinBitmap.getRowBytes() * height));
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
            // smoothRunning stays true until onPostExecute runs for a task that was not
            // cancelled.
            smoothRunning = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A cancelled task skips this block and leaves smoothRunning true; startSmoothTask has
            // already started a replacement, whose onPreExecute sets it again.
            if (!isCancelled()) {
                // Only when smoothRequested is set is the view reloaded from the files written
                // above and redrawn, and the flag is then cleared.
                if (smoothRequested) {
                    view.getSkinBitmapFromBuffer();
                    view.drawSkinLayers();
                    view.resetPreview();
                    view.invalidate();
                    smoothRequested = false;
                }
                smoothRunning = false;
                if (smoothDialog.isShowing()) {
                    try {
                        smoothDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class SlimTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView view;

        public SlimTask(BeautyCanvasView view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A crop of sourceCopy at cropBounds; cropBounds must lie inside the bitmap or
            // createBitmap throws.
            Bitmap faceCrop = Bitmap.createBitmap(view.sourceCopy, view.cropBounds.left, view.cropBounds.top, view.cropBounds.width(), view.cropBounds.height());

            if (view.slimWarp.getEdges() != null && view.slimWarp.getRegions() != null) {

                // slimWarp holds the edges and regions set by initLandmarks and updateLandmarks.
                view.slimWarp.warp(faceCrop, view.cropBounds.width(), view.cropBounds.height());

                if (faceCrop != null && !faceCrop.isRecycled()) {
                    // Drawn back at the crop's own offset, so only the face area of the preview
                    // changes.
                    view.workCanvas.drawBitmap(faceCrop, view.cropBounds.left, view.cropBounds.top, null);

                    faceCrop.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The shared wait dialog shows the slimming message during this task; onPostExecute
            // puts the default message back.
            waitDialog.setMessage(getString(com.tool.beauty.plus.beautycamplus.R.string.slimming));
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.resetPreview();
            view.invalidate();
            if (waitDialog.isShowing()) {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                waitDialog.setMessage(getString(com.tool.beauty.plus.beautycamplus.R.string.pleaseWait));
            }
        }
    }

    public class EyeColorTask extends AsyncTask<Void, Void, Void> {

        BeautyCanvasView view;

        public EyeColorTask(BeautyCanvasView view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs only after buildLipLayer has made the paint and path; the lip layer is drawn
            // fresh each time.
            if (view.lipColorPaint != null && view.lipPath != null) {

                // lipSelection must be a valid index into lipColors.
                view.lipColorPaint.setColor(AcneTask.lipColors[lipSelection]);
                // lipPath and outlinePath are relative to lipBounds, matching lipBitmap's origin.
                view.lipCanvas.drawPath(view.lipPath, view.lipColorPaint);
                if (mouthOpen) {
                    view.lipCanvas.drawPath(view.outlinePath, view.clearPaint);
                }
                // lipPixels is sized from lipBounds, so lipBitmap must be at least that large.
                int lipPixels[] = new int[view.lipBounds.width() * view.lipBounds.height()];

                view.lipBitmap.getPixels(lipPixels, 0, view.lipBounds.width(), 0, 0, view.lipBounds.width(), view.lipBounds.height());
                AcneTask.blendPixels(view.lipSourcePixels, lipPixels);

                view.lipBitmap.setPixels(lipPixels, 0, view.lipBounds.width(), 0, 0, view.lipBounds.width(), view.lipBounds.height());

                // Starts the preview from sourceCopy so earlier lip colours are not stacked.
                view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
                // Alpha 6 × strength, so the default 15 gives 90 and the maximum 25 gives 150.
                view.lipLayerPaint.setAlpha(6 * view.strength);
                if (view.lipBitmap != null && !view.lipBitmap.isRecycled()) {
                    view.workCanvas.drawBitmap(view.lipBitmap, view.lipBounds.left, view.lipBounds.top, view.lipLayerPaint);
                    // Zeroing the pixels and writing them back leaves lipBitmap empty for the
                    // next run.
                    for (int i = 0; i < lipPixels.length; i++) {
                        lipPixels[i] = 0;
                    }
                    view.lipBitmap.setPixels(lipPixels, 0, view.lipBounds.width(), 0, 0, view.lipBounds.width(), view.lipBounds.height());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.resetPreview();
            view.invalidate();
            if (waitDialog.isShowing()) {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class ApplyEffectTask extends AsyncTask<Void, Void, Void> {
        BeautyCanvasView view;

        public ApplyEffectTask(BeautyCanvasView view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Starts the preview from the committed photo so a new colour replaces the old one.
            view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, null);

            if (view.lensMaskPixels != null) {

                // The lens mask pixels are tinted with the chosen colour and written back into
                // lensMaskBitmap.
                AcneTask.tintPixels(view.lensMaskPixels, AcneTask.lensColors[eyeColorSelection]);
                view.lensMaskBitmap.setPixels(view.lensMaskPixels, 0, view.lensMaskBitmap.getWidth(), 0, 0, view.lensMaskBitmap.getWidth(), view.lensMaskBitmap.getHeight());

                if (view.lensOverlayBitmap != null && !view.lensOverlayBitmap.isRecycled()) {
                    // lensOverlayBitmap, the scaled lens image, gets the tinted mask drawn over
                    // it; both are lensRadius square.
                    view.lensOverlayCanvas = new Canvas(view.lensOverlayBitmap);
                    Paint overlayPaint = new Paint();
                    overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    if (view.lensMaskBitmap != null && !view.lensMaskBitmap.isRecycled()) {
                        view.lensOverlayCanvas.drawBitmap(view.lensMaskBitmap, 0, 0, null);

                        if (view.leftLensBitmap != null && !view.leftLensBitmap.isRecycled()) {

                            // Copies the source pixels under leftLensRect into the eye bitmap,
                            // which has the same size.
                            Canvas canvas = new Canvas(view.leftLensBitmap);
                            canvas.drawBitmap(view.sourceCopy, view.leftLensRect, new Rect(0, 0, view.leftLensRect.width(), view.leftLensRect.height()), null);

                            if (view.leftPoints != null && view.leftPoints.size() != 0) {
                                view.leftEyePath = AcneTask.toPath(view.leftPoints);
                                view.leftEyePath.offset(-view.leftLensRect.left, -view.leftLensRect.top);
                                // INVERSE_EVEN_ODD fills everything outside the eye outline, so
                                // the CLEAR paint below erases all but the eye.
                                view.leftEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                //Clears everything outside the eye path
                                Paint outsidePaint = new Paint();
                                outsidePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                canvas.drawPath(view.leftEyePath, outsidePaint);
                                Paint insidePaint = new Paint();
                                insidePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                if (view.lensOverlayBitmap != null && !view.lensOverlayBitmap.isRecycled()) {
                                    if (view.leftLensCenter != null) {

                                        // Centres the lensRadius square on the lens centre, in
                                        // eye-bitmap coordinates. Centre (500,300), lensRadius 60
                                        // and leftLensRect left 460, top 260 put it at (10,10);
                                        // SRC_IN keeps it only where the eye pixels remain.
                                        canvas.drawBitmap(view.lensOverlayBitmap, view.leftLensCenter.x - beautyView.lensRadius / 2 - view.leftLensRect.left, view.leftLensCenter.y - beautyView.lensRadius / 2 - view.leftLensRect.top, insidePaint);
                                        view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, null);
                                        Paint lensPaint = new Paint();
                                        // Alpha 5 × strength, 75 at the default 15; the small blur
                                        // softens the edge.
                                        lensPaint.setAlpha(view.strength * 5);
                                        lensPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
                                        if (view.leftLensBitmap != null && !view.leftLensBitmap.isRecycled()) {
                                            view.workCanvas.drawBitmap(view.leftLensBitmap, view.leftLensRect.left, view.leftLensRect.top, lensPaint);

                                            if (view.rightLensBitmap != null && !view.rightLensBitmap.isRecycled()) {
                                                // The right eye follows the same steps and is drawn
                                                // only after the left one succeeded.
                                                final Canvas rightCanvas = new Canvas(view.rightLensBitmap);
                                                rightCanvas.drawBitmap(view.sourceCopy, view.rightLensRect, new Rect(0, 0, view.rightLensRect.width(), view.rightLensRect.height()), null);
                                                if (view.rightPoints != null && view.rightPoints.size() != 0) {
                                                    view.rightEyePath = AcneTask.toPath(view.rightPoints);
                                                    view.rightEyePath.offset(-view.rightLensRect.left, -view.rightLensRect.top);
                                                    view.rightEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                    rightCanvas.drawPath(view.rightEyePath, outsidePaint);
                                                    if (view.lensOverlayBitmap != null && !view.lensOverlayBitmap.isRecycled()) {
                                                        if (view.rightLensCenter != null) {

                                                            rightCanvas.drawBitmap(view.lensOverlayBitmap, view.rightLensCenter.x - beautyView.lensRadius / 2 - view.rightLensRect.left, view.rightLensCenter.y - beautyView.lensRadius / 2 - view.rightLensRect.top, insidePaint);

                                                            if (view.rightLensBitmap != null && !view.rightLensBitmap.isRecycled()) {
                                                                view.workCanvas.drawBitmap(view.rightLensBitmap, view.rightLensRect.left, view.rightLensRect.top, lensPaint);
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
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            view.resetPreview();
            view.invalidate();
            if (waitDialog.isShowing()) {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class AcneInitTask extends AsyncTask<Void, Integer, Void> {

        BeautyCanvasView view;
        Bitmap source;
        String label;

        public AcneInitTask(BeautyCanvasView beautyView, Bitmap source, String label) {
            this.view = beautyView;
            this.source = source;
            this.label = label;
        }

        @Override
        protected void onPreExecute() {
            // Set before the work starts so acne releases are deferred meanwhile.
            acneRunning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println(label + " in");
            // Returning here still reaches onPostExecute, which clears acneRunning.
            if (view.cropBounds == null ||
                    (view.cropBounds != null &&
                            (view.cropBounds.width() == 0 || view.cropBounds.height() == 0)
                    )) {
                return null;
            }
            int w = view.cropBounds.width();
            int h = view.cropBounds.height();
            int[] pixels = new int[w * h];
            // cropBounds must lie inside source, or getPixels throws.
            source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
            Bitmap result = Bitmap.createBitmap(w, h, source.getConfig());
            if (result == null || result.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas(result);
            if (source == null || source.isRecycled()) {
                return null;
            }
            // result holds the crop as it is in source.
            canvas.drawBitmap(source, view.cropBounds, new Rect(0, 0, w, h), null);
            if (!isCancelled()) {
                System.out.println("Girdi");
                AcneTask.clearAcneSpots(result, pixels, view.cropBounds, view.leftPoints, view.rightPoints);
                // pixels is filled again from source before the two-array call, which gets it
                // alongside result's pixels.
                source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
                System.out.println("2");
                System.out.println("cikti");
                int[] buffer = new int[w * h];
                result.getPixels(buffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(buffer, pixels);
                // The acne layer is stored as RGB_565 at crop size, the same format
                // getAcneBitmapFromBuffer reads back.
                view.acneBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                view.acneBitmap.setPixels(buffer, 0, w, 0, 0, w, h);

                // Cache the detail layer in a memory-mapped temp file
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "detail.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }

                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    FileChannel channel = randomAccessFile.getChannel();
                    MappedByteBuffer rgbBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, view.acneBitmap.getRowBytes() * h);

                    view.acneBitmap.copyPixelsToBuffer(rgbBuffer);
                    // Recycled after writing; later reads reload it from detail.tmp.
                    view.acneBitmap.recycle();

                    channel.close();
                    randomAccessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.recycle();
            }
            System.out.println(label + " out");
            return null;
        }

        protected void onPostExecute(Void voids) {
            if (!isCancelled()) {
                if (acneRequested) {
                    // acneBitmap was recycled at the end of doInBackground, so it is read back
                    // before drawing.
                    if (view.acneBitmap.isRecycled()) {
                        view.getAcneBitmapFromBuffer();
                    }

                    view.drawAcneLayer();
                    view.resetPreview();
                    view.invalidate();
                    acneRequested = false;
                }
                acneRunning = false;
                if (acneDialog.isShowing()) {
                    try {
                        acneDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Background task that splits the crop region into two RGB_565 layers and caches them in
     * dstSmth.tmp and dtlSmth.tmp for getAutoBeautyBitmapFromBuffer. autoRunning is true while it
     * runs.
     */
    public class SmoothingTask extends AsyncTask<Void, Integer, Void> {

        BeautyCanvasView view;
        Bitmap source;
        String label;

        public SmoothingTask(BeautyCanvasView beautyView, Bitmap source, String label) {
            this.view = beautyView;
            this.source = source;
            this.label = label;
        }

        @Override
        protected void onPreExecute() {
            autoRunning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println(label + " in");
            if (view.cropBounds == null ||
                    (view.cropBounds != null &&
                            (view.cropBounds.width() == 0 || view.cropBounds.height() == 0)
                    )) {
                return null;
            }
            int w = view.cropBounds.width();
            int h = view.cropBounds.height();
            int[] pixels = new int[w * h];
            // pixels receives the crop of source.
            source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);


            Bitmap result = Bitmap.createBitmap(w, h, source.getConfig());
            if (result == null || result.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas(result);
            if (source == null || source.isRecycled()) {
                return null;
            }

            canvas.drawBitmap(source, view.cropBounds, new Rect(0, 0, w, h), null);
            if (!isCancelled()) {
                // clearAcneSpots gets result, the crop pixels, the crop bounds and both eye
                // outlines; pixels is then refilled from source.
                AcneTask.clearAcneSpots(result, pixels, view.cropBounds, view.leftPoints, view.rightPoints);
                source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
            }
            // blurredPart and sharpPart become dstSmth.tmp and dtlSmth.tmp, the two layers
            // drawAutoLayers combines.
            Bitmap blurredPart = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Bitmap sharpPart = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            if (!isCancelled()) {
                int[] buffer = new int[w * h];
                int[] resultPixels = new int[buffer.length];
                result.getPixels(buffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(buffer, pixels);
                // pres holds buffer after the native call.
                Bitmap pres = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                pres.setPixels(buffer, 0, w, 0, 0, w, h);
                if (source == null || source.isRecycled()) {
                    return null;
                }
                // result is redrawn from source, then pres is added over it with ADD at alpha
                // 0xcc, 204.
                canvas.drawBitmap(source, view.cropBounds, new Rect(0, 0, w, h), null);
                Paint paint = new Paint();
                paint.setAlpha(0xcc);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                if (pres == null || pres.isRecycled()) {
                    return null;
                }
                canvas.drawBitmap(pres, 0, 0, paint);
                // The eye regions are filled and blended into result with mode 15.
                drawMaskedRegions(view.leftPoints, view.rightPoints, result, view.cropBounds, canvas, 15);

                // result was created at crop size, so its width never exceeds cropBounds and
                // pixels are read from its origin.
                if (result.getWidth() > view.cropBounds.width()) {
                    result.getPixels(resultPixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
                } else {
                    result.getPixels(resultPixels, 0, w, 0, 0, w, h);
                }
                System.out.println("basladi");
                // The five-argument call returns a new array. blurredPart is filled from it before
                // the two-array call reuses buffer and resultPixels, so it holds the first result.
                buffer = BeautyJNI.a(resultPixels, w, h, 3, 4);
                System.out.println("bitti");
                blurredPart.setPixels(buffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(resultPixels, buffer);
                sharpPart.setPixels(resultPixels, 0, w, 0, 0, w, h);
                pres.recycle();
                result.recycle();
            }

            // Cache the smoothed and detail layers in memory-mapped temp files
            if (!isCancelled()) {
                try {
                    // Same file handling as SkinSmoothTask: delete and re-create, map rowBytes ×
                    // height, copy, recycle.
                    File file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dstSmth.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }

                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    FileChannel channel = randomAccessFile.getChannel();
                    MappedByteBuffer rgbBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, blurredPart.getRowBytes() * h);

                    blurredPart.copyPixelsToBuffer(rgbBuffer);
                    blurredPart.recycle();
                    randomAccessFile.close();

                    file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dtlSmth.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    randomAccessFile = new RandomAccessFile(file, "rw");
                    channel = randomAccessFile.getChannel();
                    rgbBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, sharpPart.getRowBytes() * h);

                    sharpPart.copyPixelsToBuffer(rgbBuffer);
                    sharpPart.recycle();

                    channel.close();
                    randomAccessFile.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.recycle();
            System.out.println(label + " out");
            return null;
        }

        protected void onPostExecute(Void voids) {
            if (!isCancelled()) {
                // autoRunning clears as soon as a non-cancelled task finishes, before any deferred
                // result is drawn.
                autoRunning = false;
                // The result is shown only while the dialog is still up and a beauty request is
                // pending. introPlayed limits the intro animation to the first applied result.
                if ((beautifyDialog.isShowing() && isBeautyTaskPending)) {
                    view.getAutoBeautyBitmapFromBuffer();
                    view.drawAutoLayers();
                    view.resetPreview();
                    view.invalidate();
                    isBeautyTaskPending = false;
                    if (!introPlayed) {
                        playIntroAnimation();
                        introPlayed = true;
                    }
                }

                try {
                    // The dialog is dismissed even when nothing was pending.
                    beautifyDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class OverlayTask extends AsyncTask<Void, Integer, Void> {

        BeautyCanvasView view;

        public OverlayTask(BeautyCanvasView beautyView) {
            this.view = beautyView;
        }

        @Override
        protected void onPreExecute() {
            waitDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // maskPaint and the corner paths exist only after buildMasks finished all its steps.
            if (view.maskPaint == null || view.cornerTopLeft == null) {
                return null;
            }
            view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, null);
            // Alpha strength × 10, 150 at the default 15.
            view.maskPaint.setAlpha(view.strength * 10);

            // Sized to the crop; blendMaskPixels from buildMasks must be at least this large.
            int[] pixels = new int[view.cropBounds.width() * view.cropBounds.height()];

            // bitmapPaint carries the blur from buildMasks; the oval in the chosen base colour
            // fills the crop.
            view.bitmapPaint.setColor(AcneTask.baseColors[baseSelection]);
            view.blendBitmap.eraseColor(Color.TRANSPARENT);
            view.blendCanvas.drawOval(new RectF(0, 0, view.cropBounds.width(), view.cropBounds.height()), view.bitmapPaint);

            Paint maskPaint = new Paint();
            maskPaint.setColor(Color.WHITE);
            maskPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            // The eyes and lips get a lightly blurred white, the four corner triangles a softer
            // one blurred by a twelfth of the crop width.
            view.blendCanvas.drawPath(view.leftMaskPath, maskPaint);
            view.blendCanvas.drawPath(view.rightMaskPath, maskPaint);
            view.blendCanvas.drawPath(view.lipMaskPath, maskPaint);
            maskPaint.setMaskFilter(new BlurMaskFilter(view.cropBounds.width() / 12, BlurMaskFilter.Blur.NORMAL));
            view.blendCanvas.drawPath(view.cornerTopLeft, maskPaint);
            view.blendCanvas.drawPath(view.cornerTopRight, maskPaint);
            view.blendCanvas.drawPath(view.cornerBottomRight, maskPaint);
            view.blendCanvas.drawPath(view.cornerBottomLeft, maskPaint);

            view.sourceCopy.getPixels(pixels, 0, view.cropBounds.width(), view.cropBounds.left, view.cropBounds.top, view.cropBounds.width(), view.cropBounds.height());
            // blendMaskPixels must hold at least width*height ints, or getPixels throws.
            view.blendBitmap.getPixels(view.blendMaskPixels, 0, view.cropBounds.width(), 0, 0, view.cropBounds.width(), view.cropBounds.height());
            // The last argument is 2 for base colour 0 and 1 for every other colour.
            AcneTask.blendPixels(pixels, view.blendMaskPixels,
                    view.cropBounds.width(),
                    view.cropBounds.height(),
                    baseSelection == 0 ? 2 : 1);
            view.blendBitmap.setPixels(view.blendMaskPixels, 0, view.cropBounds.width(), 0, 0, view.cropBounds.width(), view.cropBounds.height());
            if (view.blendBitmap != null && !view.blendBitmap.isRecycled()) {
                // beautyView is the same view this task was given.
                beautyView.workCanvas.drawBitmap(beautyView.blendBitmap, beautyView.cropBounds.left, beautyView.cropBounds.top, view.maskPaint);
            }
            return null;
        }

        protected void onPostExecute(Void voids) {
            view.resetPreview();
            view.invalidate();
            if (waitDialog.isShowing()) {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This view shows the edited image through imageMatrix and builds the blurred face-region
     * masks the effects use.
     * Each view holds its own working copies of the activity's original image, plus masks and
     * layers built from landmark point lists.
     * Draws the image being edited. It owns the working bitmaps, the magnifier state, touch
     * bookkeeping and the landmark segments handed to BeautyEffect.
     */
    public class BeautyCanvasView extends View{
        Bitmap acneBitmap;
        Bitmap autoBitmap;
        Bitmap skinBitmap;
        Bitmap autoDstBitmap;
        Bitmap skinDstBitmap;
        LandmarkSet landmarkSet;
        /**
         * The widened face box from initFaceTracking. Every cached layer, crop and mask is sized
         * and placed by it, so it must not change between a task writing a file and the view
         * reading it back.
         */
        Rect cropBounds;
        Rect lipBounds;
        Rect imageRect;
        float touchX;
        float touchY;
        Matrix imageMatrix;
        Matrix inverseMatrix;
        Bitmap leftCheekMask;
        Canvas leftCheekCanvas;
        Path leftCheekPath;
        int[] leftCheekPixels;
        Rect leftCheekRect;
        Bitmap rightCheekMask;
        Canvas rightCheekCanvas;
        Path rightCheekPath;
        int[] rightCheekPixels;
        Rect rightCheekRect;
        Runnable invalidateTask;
        Paint blushPaint;
        Paint blushBlurPaint;
        boolean isAnimating = false;
        int animFrame = 0;
        /**
         * animateTranslate moves in 20 steps, one every 15 ms, about 300 ms in total.
         */
        int animSteps = 20;
        RectF tmpRect = new RectF();
        PointF centerPoint = new PointF();

        float[] tmpPoints = new float[2];

        int frameDelay = 15;
        boolean pendingReset = false;
        /**
         * Image-to-view scale of the fitted image, 0.1 until the first fitToView. onScale never
         * zooms below it and brush sizes are divided by it.
         */
        float fitScale = 0.1f;
        /**
         * Extra shift used only by setScaleMatrix mode 0.
         */
        int offsetX =  0;
        int offsetY = 0;
        float[] matrixValues = new float[9];
        RectF boundsRect = new RectF();
        private int activePointerId = 1;

        /**
         * Both bitmap copies run as field initializers, so the activity's sourceBitmap must
         * already be non-null when this view is constructed. Each copy is a separate mutable
         * ARGB_8888 bitmap that edits can draw into.
         */
        public Bitmap workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap sourceCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        /**
         * workingCanvas draws on workingBitmap, the bitmap onDraw shows.
         */
        Canvas workingCanvas = new Canvas(workingBitmap);
        int imageWidth;
        int imageHeight;

        private ScaleGestureDetector scaleDetector;

        List<AutoBeautyTask> leftCheekPoints;
        List<AutoBeautyTask> rightCheekPoints;
        boolean blushMaskReady;
        Paint overlayPaint;

        private class PositionedBitmap {
            Bitmap bitmap;
            int x;
            int y;
        }

        Paint fillPaint, borderPaint, bitmapPaint;
        Rect leftPathBounds;
        Rect rightPathBounds;
        Bitmap outlineBitmap;
        Rect outlineBounds;

        /**
         * Per-gesture bookkeeping. magnifierLeft and magnifierRight pick the magnifier corner, and
         * after drawMagnifier exactly one of them is true. The saved copies of the landmark points
         * and lens centres are what Cancel restores.
         */
        private class EditState {
            public List<AutoBeautyTask> savedOutlinePoints = new ArrayList<>();
            // true while the magnifier is shown in the left corner
            public boolean magnifierLeft = false;
            // true while the magnifier is shown in the right corner
            public boolean magnifierRight = false;
            public List<AutoBeautyTask> savedLeftPoints = new ArrayList<>();
            /**
             * Lens centres start at (0,0); the landmark edit copies into these and Cancel copies
             * back.
             */
            public Point savedLeftLensCenter = new Point();
            public List<AutoBeautyTask> savedContourPoints = new ArrayList<>();

            public int acneLevel = 0;
            public int skinLevel = 0;
            public int slimLevel = 0;
            public int enlargeLevel = 0;
            public int brightenLevel = 0;
            public int eyeBagLevel = 0;
            public List<AutoBeautyTask> savedRightPoints = new ArrayList<>();
            public Point savedRightLensCenter = new Point();
            public int savedFilterIndex = 0;

            /**
             * Zeroes the counters, empties the saved point lists and clears both corner flags, so
             * the next drawMagnifier falls back to the left corner. The saved lens centres keep
             * their values.
             */
            public void reset() {
                acneLevel = 0;
                brightenLevel = 0;
                eyeBagLevel = 0;
                enlargeLevel = 0;
                slimLevel = 0;
                skinLevel = 0;
                savedFilterIndex = 0;
                magnifierLeft = false;
                magnifierRight = false;

                savedLeftPoints.clear();
                savedRightPoints.clear();
                savedContourPoints.clear();
                savedOutlinePoints.clear();
            }
        }
        /**
         * A point with its cubic handle: pointX and pointY are the position, startX and startY the
         * handle offset.
         */
        class CurvePoint
        {
            float startY;
            float startX;
            float pointY;
            float pointX;


            @Override
            public String toString() {
                return pointX +", "+ pointY;
            }
        }

        List<AutoBeautyTask> leftPoints,rightPoints,mouthPoints,lipPoints;
        Bitmap blendBitmap;
        Canvas blendCanvas;
        Path fullRectPath;
        Paint maskPaint;
        Path leftMaskPath;
        Path rightMaskPath;
        Path lipMaskPath;

        boolean maskReady;

        Bitmap leftLensBitmap, rightLensBitmap;
        Path leftEyePath,rightEyePath;
        Rect leftLensRect, rightLensRect;
        Bitmap lensMaskBitmap;
        Bitmap lensOverlayBitmap;
        Path cornerBottomRight, cornerBottomLeft, cornerTopLeft, cornerTopRight;
        Rect leftEyeBounds, rightEyeBounds;
        Point leftLensCenter,rightLensCenter;
        /**
         * True until the first buildLensLayers locates the lens centres; later builds keep the
         * centres, which landmark editing may have moved.
         */
        boolean lensInitPending = true;
        boolean lensReady, lipReady, enlargeReady, outlineReady;
        /**
         * Side of the lens square, first 1.5 × the left eye height; the landmark slider changes
         * it.
         */
        int lensRadius;
        Bitmap lipBitmap;
        int[] lipSourcePixels;
        int[] lensMaskPixels;
        Path outlinePath;
        Paint lipColorPaint;
        Canvas lipCanvas;
        Paint lipLayerPaint;
        Path lipPath;
        Paint clearPaint;
        int[] blendMaskPixels;
        Paint filterPaint;
        Paint outlinePaint;
        Bitmap cachedBitmap;
        Bitmap previewBitmap;

        //--- PAINT & BITMAP ---//
        Bitmap faceBitmap;
        Bitmap bluredFaceBitmap;

        //--- FACIAL LANDMARK ---//
        BeautyEffect slimWarp;

        Rect faceRect;

        //--- LANDMARK-EYE & LANDMARK-RECT ---//
        Rect leftEyeBagRect;
        Rect rightEyeBagRect;

        //--- TOUCH POINTERS ---//
        SparseArray<TouchPoint> touchPoints;
        HashSet<TouchPoint> activePointers;
        /**
         * Finished manual acne strokes in drawing order; undo removes the last one and
         * commitStrokes replays the rest.
         */
        LinkedHashSet<PointerEvent> pendingPointers;

        //--- MAGNIFIER ---//
        int magnifierRadius;
        RectF magnifierRectF;
        RectF touchRectF;
        Rect leftMagnifierRect;
        Rect rightMagnifierRect;
        Rect roiRect;

        Vec2 leftControlPoint, rightControlPoint;

        Path rightPath, leftPath;
        Rect rightBound, leftBound;
        Bitmap leftBrightenMask, rightBrightenMask;

        //--- BRUSH ---//
        Paint brushPaint;
        Bitmap brushBitmap;
        Path brushPath;
        int[] pixels;

        boolean touchDown = false;
        boolean dynamicInit = true;

        //--- WORKING BITMAPS ---//
        Bitmap originalCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        /**
         * This canvas has no bitmap of its own. It is passed to AcneTask.fillRegion along
         * with the mask bitmap to draw into.
         */
        Canvas brightenMaskCanvas = new Canvas();
        /**
         * Committed levels, the saved points for Cancel and the magnifier corner.
         */
        EditState editState = new EditState();
        Paint rectPaint = new Paint();

        int touchMode;
        Paint paint;

        List<AutoBeautyTask> nosePoints;
        List<AutoBeautyTask> dynamicPoints;

        boolean initialized;
        boolean layoutReady;
        boolean landmarksReady;
        boolean brightenReady;
        boolean eyeBagReady;

        Canvas workCanvas;
        Canvas sourceCanvas;
        Paint strokePaint;
        Paint lipPaint;
        Bitmap tempBitmap;
        Bitmap leftEyeBagMask, rightEyeBagMask;
        Canvas lensOverlayCanvas;
        LinkedHashSet<LandmarkMarker> landmarkMarkers;
        /**
         * True while the acne brush is in manual mode; the slider then sets smearRadius and one
         * finger paints.
         */
        boolean manualBrush;
        boolean showOriginal;
        /**
         * Brush radius in image pixels.
         */
        int smearRadius;
        /**
         * Strength of the current tool, 0 to 25 from the slider.
         */
        int strength;

        /**
         * Field initializers have already made the three copies; workCanvas draws on originalCopy
         * and sourceCanvas on sourceCopy.
         */
        public BeautyCanvasView(Context context){
            super(context);
            imageMatrix = new Matrix();
            inverseMatrix = new Matrix();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            leftPoints = new ArrayList<>();
            rightPoints = new ArrayList<>();
            mouthPoints = new ArrayList<>();
            lipPoints = new ArrayList<>();
            leftCheekPoints = new ArrayList<>();
            rightCheekPoints = new ArrayList<>();
            nosePoints = new ArrayList<>();
            dynamicPoints = new ArrayList<>();
            workCanvas = new Canvas(originalCopy);
            sourceCanvas = new Canvas(sourceCopy);
            fillPaint = new Paint();
            borderPaint = new Paint();
            strokePaint = new Paint();
            paint = new Paint();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Stores the size in the activity fields other methods read, then fits the image.
            viewWidth = w;
            viewHeight = h;
            fitToView(w, h);
        }

        /**
         * No background is drawn: the export crops the transparent border around the image.
         * While compare is held the photo before the edits is shown.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // showOriginal shows the loaded photo rather than sourceCopy, so compare shows the
            // photo before any commit.
            canvas.drawBitmap(showOriginal ? sourceBitmap : workingBitmap, imageMatrix, rectPaint);
            if (currentMode.equals(BeautyMode.LANDMARK) && landmarkMarkers != null) {
                for (LandmarkMarker m : landmarkMarkers) {
                    float[] p = {m.x, m.y};
                    imageMatrix.mapPoints(p);
                    borderPaint.setColor(m.color);
                    // Radius times getScale keeps each marker at its image size on screen.
                    canvas.drawCircle(p[0], p[1], m.radius * getScale(), borderPaint);
                }
                if (touchDown) {
                    drawMagnifier(canvas, (int) touchX, (int) touchY);
                }
            }
            if (currentMode.equals(BeautyMode.ACNE) && manualBrush && touchDown) {
                // The brush circle under the finger and the magnifier in the corner away from it
                if (brushPaint == null) {
                    brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    brushPaint.setStyle(Paint.Style.STROKE);
                    brushPaint.setStrokeWidth(4);
                    brushPaint.setColor(Color.WHITE);
                }
                canvas.drawCircle(touchX, touchY, smearRadius * getScale(), brushPaint);
                drawMagnifier(canvas, (int) touchX, (int) touchY);
                // A white outline marks the magnifier corner in use.
                canvas.drawRect(editState.magnifierLeft ? leftMagnifierRect : rightMagnifierRect, brushPaint);
            }
        }

        /**
         * Reads the acne result pixels from the memory-mapped temp file.
         */
        private void getAcneBitmapFromBuffer() {
            // The bitmap size must equal the one AcneInitTask wrote, so cropBounds must not have
            // changed; if the file is shorter than the mapping, map extends it.
            acneBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "detail.tmp"), "rw");
                FileChannel channel = file.getChannel();
                acneBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, acneBitmap.getRowBytes() * cropBounds.height()));
                channel.close();
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the auto smoothing detail and destination pixels from the memory-mapped temp files.
         */
        private void getAutoBeautyBitmapFromBuffer() {
            // Detail from dtlSmth.tmp goes to autoBitmap and the smoothed layer from dstSmth.tmp
            // to autoDstBitmap, each rowBytes × height bytes.
            autoBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
            autoDstBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile detailFile = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "dtlSmth.tmp"), "rw");
                autoBitmap.copyPixelsFromBuffer(detailFile.getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, autoBitmap.getRowBytes() * cropBounds.height()));
                detailFile.close();
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "dstSmth.tmp"), "rw");
                FileChannel channel = file.getChannel();
                autoDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, autoDstBitmap.getRowBytes() * cropBounds.height()));
                channel.close();
                file.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the skin detail and destination pixels from the memory-mapped temp files.
         */
        private void getSkinBitmapFromBuffer() {
            try {
                File file = new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "dtlSkin.tmp");
                // A bitmap is created only when its file is non-empty and no usable one exists;
                // otherwise the existing one is overwritten.
                if (file.length() != 0L && (skinBitmap == null || skinBitmap.isRecycled())) {
                    skinBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile detailFile = new RandomAccessFile(file, "rw");
                skinBitmap.copyPixelsFromBuffer(detailFile.getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, skinBitmap.getRowBytes() * cropBounds.height()));
                detailFile.close();
                File dstFile = new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "dstSkin.tmp");
                if (dstFile.length() != 0L && (skinDstBitmap == null || skinDstBitmap.isRecycled())) {
                    skinDstBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile dstAccessFile = new RandomAccessFile(dstFile, "rw");
                FileChannel channel = dstAccessFile.getChannel();
                skinDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, skinDstBitmap.getRowBytes() * cropBounds.height()));
                channel.close();
                dstAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 0: fit and center with offset, 1: fit to view, 2/3: rotate, 4/5: mirror.
         */
        public void setScaleMatrix(int mode){
            // The centre is taken before any change, so rotations and flips pivot on the image
            // centre as currently shown.
            PointF center = getCenterOfImage();
            if (mode == 0){
                imageMatrix.reset();
                // Mode 0 example: a 1000 × 2000 image in a 500 × 800 view gives scale 0.4, so the
                // 400 × 800 image is shifted right by 50 plus offsetX.
                float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
                float dx = offsetX + (viewWidth - imageWidth * scale) / 2.0F;
                float dy = offsetY + (viewHeight - imageHeight * scale) / 2.0F;
                imageMatrix.postScale(scale,scale);
                imageMatrix.postTranslate(dx, dy);
            }
            else if (mode == 1){
                fitToView(viewWidth, viewHeight);
            }
            else if (mode == 3){
                imageMatrix.postRotate(-90.0f, center.x, center.y);
            }
            else if (mode == 2){
                imageMatrix.postRotate(90.0f, center.x, center.y);
            }
            else if (mode == 4){
                imageMatrix.postScale(-1.0f ,1.0f , center.x, center.y);
            }
            else if (mode == 5){
                imageMatrix.postScale(1.0f, -1.0f, center.x, center.y);
            }
            postInvalidate();
        }

        private void fitToView(int width, int height) {
            if (width > 0 && height > 0) {
                float imgW = sourceBitmap.getWidth();
                float imgH = sourceBitmap.getHeight();
                float viewW = width;
                float viewH = height;
                // Same fit, also stored as fitScale; a new matrix replaces the old, dropping
                // rotation and flips.
                float scale = Math.min(viewW / imgW, viewH / imgH);
                fitScale = scale;
                imageMatrix= new Matrix();
                imageMatrix.reset();
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate((viewW - imgW * scale) / 2.0F, (viewH - imgH * scale) / 2.0F);
                invalidate();
            }
        }

        PointF getCenterOfImage(){
            if (centerPoint == null){
                centerPoint = new PointF();
            }
            if (tmpPoints  == null){
                tmpPoints  = new float[2];
            }
            // The image centre mapped into view coordinates by the current matrix.
            tmpPoints[0] =  imageWidth/ 2.0F;
            tmpPoints[1] =  imageHeight / 2.0F;
            imageMatrix.mapPoints(tmpPoints);
            centerPoint.set(tmpPoints[0], tmpPoints[1]);
            return centerPoint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (inverseMatrix != null) {
                scaleDetector.onTouchEvent(event);
                // In ACNE manual mode one finger is the brush.
                if (currentMode.equals(BeautyMode.ACNE) && manualBrush && event.getPointerCount() == 1) {
                    brush(event);
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        pendingReset = false;
                        touchX = event.getX();
                        touchY = event.getY();
                        activePointerId = event.getPointerId(0);
                        // Outside ACNE and LANDMARK a down only records the start of a pan; ACNE
                        // and LANDMARK fall through to the up handling.
                        if (!currentMode.equals(BeautyMode.ACNE) && !currentMode.equals(BeautyMode.LANDMARK)) {
                            return true;
                        }
                        // falls through
                    case MotionEvent.ACTION_UP:
                        keepInBounds();
                        activePointerId = 1;
                        // The condition is true exactly in LANDMARK.
                        if (!currentMode.equals(BeautyMode.ACNE) && currentMode.equals(BeautyMode.LANDMARK)) {
                            // A down grabs the marker under the finger, an up lets it go.
                            touchDown = event.getAction() == MotionEvent.ACTION_DOWN;
                            touchPoints.clear();
                            if (touchDown) {
                                grabMarker(event);
                            }
                            invalidate();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (currentMode.equals(BeautyMode.LANDMARK)) {
                            // The held marker and the point it stands for follow the finger.
                            touchX = event.getX();
                            touchY = event.getY();
                            LandmarkMarker held = (LandmarkMarker) touchPoints.get(event.getPointerId(0));
                            if (held != null) {
                                float[] p = {touchX, touchY};
                                inverseMatrix.mapPoints(p);
                                moveMarker(held, Math.round(p[0]), Math.round(p[1]));
                            }
                            invalidate();
                            return true;
                        }
                        // One finger pans the image; keepInBounds snaps it back on release.
                        if (!(currentMode.equals(BeautyMode.ACNE) && manualBrush) && event.getPointerCount() == 1) {
                            // The pan follows the finger by the difference to the last position;
                            // after a pointer up or during a pinch the first move only re-anchors.
                            if (!pendingReset && !scaleDetector.isInProgress()) {
                                imageMatrix.postTranslate(event.getX() - touchX, event.getY() - touchY);
                                invalidate();
                            }
                            pendingReset = false;
                            touchX = event.getX();
                            touchY = event.getY();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        activePointerId = 1;
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() < 2) {
                            keepInBounds();
                            activePointerId = 1;
                            if (!currentMode.equals(BeautyMode.ACNE)) {
                                currentMode.equals(BeautyMode.LANDMARK);
                                return true;
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The next move re-anchors the pan at the finger that stays.
                        pendingReset = true;
                        if (event.getPointerId(1) != activePointerId) {
                            currentMode.equals(BeautyMode.ACNE);
                        }
                        return true;
                    default:
                        return true;
                }
                event.getPointerCount();
            }
            return true;
        }

        /**
         * Binds the pointer to the nearest landmark marker within reach of the finger (its radius,
         * at least 24 screen pixels), compared in image coordinates.
         */
        private void grabMarker(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            // The inverse matrix is refreshed first, so zoom changes since the last touch are
            // respected.
            imageMatrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(p);
            float best = Float.MAX_VALUE;
            for (LandmarkMarker m : landmarkMarkers) {
                float d = (float) Math.hypot(m.x - p[0], m.y - p[1]);
                // Reach is the marker radius or 24 screen pixels, whichever is larger in image
                // units: at scale 2 a radius-5 marker is grabbed within 12 image pixels. The
                // nearest marker in reach wins.
                if (d <= Math.max(m.radius, 24 / getScale()) && d < best) {
                    best = d;
                    touchPoints.put(event.getPointerId(0), m);
                }
            }
        }

        /**
         * Moves the marker and the point it stands for: a lens centre for index -1, otherwise the
         * landmark with its index, which is replaced by a new point so that the copies held in
         * editState keep the old position for Cancel.
         */
        private void moveMarker(LandmarkMarker m, int x, int y) {
            if (m.index == -1) {
                // The centre whose coordinates still equal the marker's is the one moved; if
                // neither does, the right centre is.
                Point center = leftLensCenter.equals(m.x, m.y) ? leftLensCenter : rightLensCenter;
                center.set(x, y);
            } else {
                // Every list is searched, so a point index shared by two lists is moved in both.
                for (List<AutoBeautyTask> points : new List[]{leftPoints, rightPoints, lipPoints, mouthPoints}) {
                    for (int i = 0; i < points.size(); i++) {
                        if (points.get(i).getIndex() == m.index) {
                            points.set(i, new AutoBeautyTask(new Point(x, y), m.index));
                        }
                    }
                }
            }
            m.x = x;
            m.y = y;
        }

        /**
         * Animates the image back so it fills or is centered in the view.
         */
        private void keepInBounds(){
            // Larger than the view on an axis, the image is pulled so no gap shows at that edge;
            // smaller, it is centred. For example, a 1200-wide image with left edge 50 in a
            // 1000-wide view gets tx -50.
            float bitmapWidth = sourceBitmap.getWidth();
            float bitmapHeight = sourceBitmap.getHeight();
            float ty = 0.0f;
            tmpRect.set(0.0f, 0.0f, bitmapWidth, bitmapHeight);
            boundsRect.set(0.0f, 0.0f, viewWidth, viewHeight);
            imageMatrix.mapRect(tmpRect);
            float tx;
            if (viewWidth < tmpRect.width()) {
                tx = tmpRect.left > boundsRect.left ? boundsRect.left - tmpRect.left : 0.0f;
                if (tmpRect.right < boundsRect.right) {
                    tx = boundsRect.right - tmpRect.right;
                }
            } else {
                tx = (viewWidth - tmpRect.width()) / 2.0f - tmpRect.left;
            }
            if (viewHeight < tmpRect.height()) {
                if (tmpRect.top > boundsRect.top) {
                    ty = boundsRect.top - tmpRect.top;
                }
                if (tmpRect.bottom < boundsRect.bottom) {
                    ty = boundsRect.bottom - tmpRect.bottom;
                }
            } else {
                ty = (viewHeight - tmpRect.height()) / 2.0f - tmpRect.top;
            }
            animateTranslate(tx, ty);
        }

         float getScale(){
            // values[0] and values[3] are the x scale and y skew; together they give the zoom
            // after any rotation, as 2 for a 90° turn at scale 2.
            imageMatrix.getValues(matrixValues);
            float scaleX = matrixValues[0];
            float scaleY = matrixValues[3];
            float scale = (float) Math.sqrt(scaleX * scaleX + scaleY * scaleY);
             return scale <= 0.0f ? 1.0f : scale;
        }

        public void animateTranslate(final float deltaX,final float deltaY){
                animFrame = 0;
                isAnimating = true;
            // Removing the pending runnable stops an older animation, so only the newest one moves
            // the image.
            if (invalidateTask != null) {
                removeCallbacks(invalidateTask);
            }
            invalidateTask = new Runnable() {
                    @Override
                    public void run(){
                        boolean flag = true;
                        animFrame = animFrame + 1;
                        // Each frame adds one twentieth of the delta, so twenty frames add all of
                        // it.
                        imageMatrix.postTranslate(deltaX / animSteps, deltaY / animSteps);
                        if (animFrame >= animSteps){
                            flag = false;
                            isAnimating = false;
                        }
                        if (flag) {
                            postDelayed(this, frameDelay);
                        }
                        postInvalidate();
                    }

                };
                post(invalidateTask);

        }

        /**
         * Builds the blurred mask paths and bitmaps for both face regions.
         * Modes 3 and 4 use all points, 2 drops the first, 1 drops the first and last.
         */
        public void buildEffectMask(int effectMode){
            int blurRadius;
            if (landmarkSet != null){
                // Blur radius is a twelfth of the face width, or 50 without landmarks.
                blurRadius = landmarkSet.getFaceBounds().width() / 12;
            } else {
                blurRadius = 50;
            }
            if (leftCheekPoints == null || leftCheekPoints.size() == 0 || rightCheekPoints == null || rightCheekPoints.size() == 0) {
                return;
            }

            // Copies of the point lists, so the removals below leave the view's lists intact.
            List<AutoBeautyTask> leftCheek = new ArrayList<>();
            leftCheek.addAll(leftCheekPoints);
            List<AutoBeautyTask> rightCheek = new ArrayList<>();
            rightCheek.addAll(rightCheekPoints);
            if (leftCheek.size() == 0 && landmarkSet != null && landmarkSet.getLeftCheekPoints().size() != 0) {
                leftCheek.addAll(landmarkSet.getLeftCheekPoints());
            }

            if (leftCheek.size() == 0) {
                leftCheekPath = new Path();
            } else if (effectMode != 3 && effectMode != 4) {
                if (effectMode == 2) {
                    leftCheek.remove(0);
                    leftCheekPath = AcneTask.toPath(leftCheek);
                } else if (effectMode == 1) {
                    leftCheek.remove(0);
                    leftCheek.remove(leftCheek.size() - 1);
                    leftCheekPath = AcneTask.toPath(leftCheek);
                }
            } else {
                leftCheekPath = AcneTask.toPath(leftCheek);
            }

            // Bounds of the path in sourceCopy, computed with the blur radius.
            leftCheekRect = AcneTask.findBounds(leftCheekPath, sourceCopy, blurRadius);
            // The path is moved so leftCheekRect's corner becomes the origin, which lets it be drawn
            // into a bitmap only the size of leftCheekRect. The scale pivots below therefore subtract
            // leftCheekRect.left and top as well.
            leftCheekPath.offset(-leftCheekRect.left, -leftCheekRect.top);
            if (leftCheekMask != null) {
                leftCheekMask.recycle();
            }
            leftCheekMask = Bitmap.createBitmap(leftCheekRect.width(), leftCheekRect.height(), Bitmap.Config.ARGB_8888);
            if (leftCheekMask == null || leftCheekMask.isRecycled()) {
                return;
            }
            leftCheekCanvas = new Canvas(leftCheekMask);
            blushBlurPaint = new Paint();
            blushBlurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            Matrix leftMatrix = new Matrix();
            // Each mode shrinks the path about a pivot between two of its points. Modes 2 and 1
            // read trimmed indices up to 3 and 2, and mode 3 reads index 4, so five points are
            // needed; mode 4 needs four.
            if (leftCheek.size() != 0) {
                if (effectMode == 4) {
                    leftMatrix.setScale(0.45F, 0.65F,
                            leftCheek.get(1).getPoint().x + (leftCheek.get(3).getPoint().x - leftCheek.get(1).getPoint().x) / 8.0F - leftCheekRect.left,
                            leftCheek.get(3).getPoint().y + (leftCheek.get(1).getPoint().y - leftCheek.get(3).getPoint().y) / 4.0F - leftCheekRect.top);
                } else if (effectMode == 2) {
                    leftMatrix.setScale(0.45F, 0.55F,
                            leftCheek.get(1).getPoint().x + (leftCheek.get(3).getPoint().x - leftCheek.get(1).getPoint().x) / 4.0F - leftCheekRect.left,
                            leftCheek.get(3).getPoint().y + (leftCheek.get(1).getPoint().y - leftCheek.get(3).getPoint().y) / 2.0F - leftCheekRect.top);
                } else if (effectMode == 1) {
                    leftMatrix.setScale(0.65F, 0.5F,
                            leftCheek.get(0).getPoint().x + (leftCheek.get(2).getPoint().x - leftCheek.get(0).getPoint().x) / 2.0F - leftCheekRect.left,
                            leftCheek.get(0).getPoint().y - leftCheekRect.top);
                } else if (effectMode == 3) {
                    leftMatrix.setScale(0.45F, 0.55F,
                            leftCheek.get(1).getPoint().x + (leftCheek.get(4).getPoint().x - leftCheek.get(1).getPoint().x) / 3.0F - leftCheekRect.left,
                            leftCheek.get(1).getPoint().y - leftCheekRect.top);
                }
            }
            leftCheekPath.transform(leftMatrix);
            blushPaint = new Paint();
            leftCheekPixels = new int[leftCheekRect.width() * leftCheekRect.height()];
            if (rightCheek.size() == 0 && landmarkSet != null && landmarkSet.getRightCheekPoints().size() != 0) {
                rightCheek.addAll(landmarkSet.getRightCheekPoints());
            }
            if (rightCheek.size() == 0) {
                rightCheekPath = new Path();
            } else if (effectMode != 3 && effectMode != 4) {
                if (effectMode == 2) {
                    rightCheek.remove(0);
                    rightCheekPath = AcneTask.toPath(rightCheek);
                } else if (effectMode == 1) {
                    rightCheek.remove(0);
                    rightCheek.remove(rightCheek.size() - 1);
                    rightCheekPath = AcneTask.toPath(rightCheek);
                }
            } else {
                rightCheekPath = AcneTask.toPath(rightCheek);
            }

            rightCheekRect = AcneTask.findBounds(rightCheekPath, sourceCopy, blurRadius);
            rightCheekPath.offset(-rightCheekRect.left, -rightCheekRect.top);
            rightCheekMask = Bitmap.createBitmap(rightCheekRect.width(), rightCheekRect.height(), Bitmap.Config.ARGB_8888);
            if (rightCheekMask == null || rightCheekMask.isRecycled()) {
                return;
            }
            rightCheekCanvas = new Canvas(rightCheekMask);
            Matrix rightMatrix = new Matrix();
            if (rightCheek.size() != 0) {
                if (effectMode == 4) {
                    rightMatrix.setScale(0.45F, 0.65F,
                            rightCheek.get(1).getPoint().x - (rightCheek.get(1).getPoint().x - rightCheek.get(3).getPoint().x) / 8.0F
                            - rightCheekRect.left,
                            rightCheek.get(3).getPoint().y + (rightCheek.get(1).getPoint().y - rightCheek.get(3).getPoint().y) / 4.0F
                            - rightCheekRect.top);
                } else if (effectMode == 2) {
                    rightMatrix.setScale(0.45F, 0.55F,
                            rightCheek.get(1).getPoint().x - (rightCheek.get(1).getPoint().x - rightCheek.get(3).getPoint().x) / 4.0F
                            - rightCheekRect.left,
                            rightCheek.get(3).getPoint().y + (rightCheek.get(1).getPoint().y - rightCheek.get(3).getPoint().y) / 2.0F
                            - rightCheekRect.top);
                } else if (effectMode == 1) {
                    rightMatrix.setScale(0.65F, 0.5F,
                            rightCheek.get(0).getPoint().x - (rightCheek.get(0).getPoint().x - rightCheek.get(2).getPoint().x) / 2.0F
                            - rightCheekRect.left, rightCheek.get(0).getPoint().y - rightCheekRect.top);
                } else if (effectMode == 3) {
                    rightMatrix.setScale(0.45F, 0.55F,
                            rightCheek.get(1).getPoint().x - (rightCheek.get(1).getPoint().x - rightCheek.get(4).getPoint().x) / 3.0F
                            - rightCheekRect.left, rightCheek.get(1).getPoint().y - rightCheekRect.top);
                }
            }
            rightCheekPath.transform(rightMatrix);
            rightCheekPixels = new int[rightCheekRect.width() * rightCheekRect.height()];
            // Set last, so an early return leaves it false and the next release tries again.
            blushMaskReady = true;
        }

        /**
         * Builds the base-colour mask surfaces at crop size. maskReady becomes true only when both
         * eyes and the lips have points.
         */
        public void buildMasks(){
            if(blendBitmap!=null){
                blendBitmap.recycle();
            }
            if(cropBounds ==null||cropBounds.width()==0||cropBounds.height()==0)
                return;
            if(cropBounds.width()* cropBounds.height()<=0)
                return;
            blendBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.ARGB_8888);
            if(blendBitmap ==null||blendBitmap.isRecycled())
                return;
            blendCanvas = new Canvas(blendBitmap);
            fullRectPath = new Path();
            fullRectPath.moveTo(cropBounds.width()*0.f,cropBounds.height()*0.f);
            fullRectPath.lineTo(cropBounds.width()*1.f,cropBounds.height()*0.f);
            fullRectPath.lineTo(cropBounds.width()*1.f,cropBounds.height()*1.f);
            fullRectPath.lineTo(cropBounds.width()*0.f,cropBounds.height()*1.f);
            fullRectPath.lineTo(cropBounds.width()*0.f,cropBounds.height()*0.f);
            fullRectPath.close();
            bitmapPaint = new Paint();
            // A blur of a sixth of the crop width softens the colour oval OverlayTask draws.
            bitmapPaint.setMaskFilter(new BlurMaskFilter(cropBounds.width()/6, BlurMaskFilter.Blur.NORMAL));
            // Allocated on the first call only.
            if(blendMaskPixels==null)
            {
                blendMaskPixels=new int[cropBounds.width()* cropBounds.height()];
            }

            maskPaint = new Paint();
            if(leftPoints==null||leftPoints.size()==0){
                return;
            }
            leftMaskPath = AcneTask.toPath(leftPoints);

            if(rightPoints==null||rightPoints.size()==0){
                return;
            }
            rightMaskPath =AcneTask.toPath(rightPoints);

            if(lipPoints==null||lipPoints.size()==0) {
                return;
            }
            lipMaskPath = AcneTask.toPath(lipPoints);

            // Four triangles in the crop corners. For a 300 × 400 crop the top-left one is (0,0),
            // (100,0), (0,200).
            cornerTopLeft=new Path();
            cornerTopLeft.moveTo(0, 0);
            cornerTopLeft.lineTo(cropBounds.width()/3, 0);
            cornerTopLeft.lineTo(0, cropBounds.height()/2);
            cornerTopLeft.lineTo(0, 0);
            cornerTopLeft.close();

            cornerTopRight=new Path();
            cornerTopRight.moveTo(cropBounds.width()*0.66f, 0);
            cornerTopRight.lineTo(cropBounds.width(), 0);
            cornerTopRight.lineTo(cropBounds.width(), cropBounds.height()/2);
            cornerTopRight.lineTo(cropBounds.width()*0.66f, 0);
            cornerTopRight.close();

            cornerBottomRight=new Path();
            cornerBottomRight.moveTo(cropBounds.width(), cropBounds.height());
            cornerBottomRight.lineTo(cropBounds.width()/2, cropBounds.height());
            cornerBottomRight.lineTo(cropBounds.width(), cropBounds.height()/2);
            cornerBottomRight.lineTo(cropBounds.width(), cropBounds.height());
            cornerBottomRight.close();

            cornerBottomLeft=new Path();
            cornerBottomLeft.moveTo(0, cropBounds.height());
            cornerBottomLeft.lineTo(cropBounds.width()/2, cropBounds.height());
            cornerBottomLeft.lineTo(0, cropBounds.height()/2);
            cornerBottomLeft.lineTo(0, cropBounds.height());
            cornerBottomLeft.close();

            // Eye and lip paths are moved into crop coordinates to match blendBitmap.
            leftMaskPath.offset(-cropBounds.left,-cropBounds.top);
            rightMaskPath.offset(-cropBounds.left,-cropBounds.top);
            lipMaskPath.offset(-cropBounds.left,-cropBounds.top);
            maskReady =true;
        }
        public void buildLensLayers(){
            //生成裁剪区域
            if(leftPoints==null||leftPoints.size()==0){
                return;
            }
            if(rightPoints==null||rightPoints.size()==0){
                return;
            }

            leftEyePath = AcneTask.toPath(leftPoints);

            rightEyePath = AcneTask.toPath(rightPoints);

            // Eye bounds in sourceCopy, recomputed on every call from the current points.
            leftEyeBounds = AcneTask.findBounds(leftEyePath, sourceCopy);


            rightEyeBounds = AcneTask.findBounds(rightEyePath, sourceCopy);

            // the pending flag is read from the activity's current view
            if(BeautyActivity.this.beautyView.lensInitPending){
                BeautyActivity.this.beautyView.lensInitPending = false;
                int leftOffset[] = BeautyJNI.findCenter(sourceCopy, leftEyeBounds.left, leftEyeBounds.top, leftEyeBounds.width(), leftEyeBounds.height());
                leftLensCenter = new Point(leftEyeBounds.left + leftOffset[0], leftEyeBounds.top + leftOffset[1]);
                int rightOffset[] = BeautyJNI.findCenter(sourceCopy, rightEyeBounds.left, rightEyeBounds.top, rightEyeBounds.width(), rightEyeBounds.height());
                rightLensCenter = new Point(rightEyeBounds.left + rightOffset[0], rightEyeBounds.top + rightOffset[1]);
                // An eye height of 40 gives a lens square of 60.
                lensRadius = (int) (leftEyeBounds.height() * 1.5f);
            }

            if (leftLensCenter == null && leftEyeBounds != null) {
                leftLensCenter = new Point(leftEyeBounds.centerX(), leftEyeBounds.centerY());
            }

            leftLensRect = new Rect();
            // Each lens rect is the union of the eye bounds and the lens square around its centre.
            // Eye (400,280,480,320), centre (440,300) and lensRadius 60 give (400,270,480,330).
            leftLensRect.left = leftEyeBounds.left > leftLensCenter.x-lensRadius / 2? leftLensCenter.x-lensRadius / 2 : leftEyeBounds.left;
            leftLensRect.top = leftEyeBounds.top > leftLensCenter.y-lensRadius / 2? leftLensCenter.y - lensRadius / 2 : leftEyeBounds.top;
            leftLensRect.right = leftEyeBounds.right > leftLensCenter.x+lensRadius / 2 ? leftEyeBounds.right : leftLensCenter.x + lensRadius / 2;
            leftLensRect.bottom = leftEyeBounds.bottom > leftLensCenter.y+lensRadius / 2 ? leftEyeBounds.bottom : leftLensCenter.y + lensRadius / 2;

            if (rightLensCenter == null && rightEyeBounds != null) {
                rightLensCenter = new Point(rightEyeBounds.centerX(), rightEyeBounds.centerY());
            }

            rightLensRect = new Rect();
            rightLensRect.left = rightEyeBounds.left > rightLensCenter.x-lensRadius / 2? rightLensCenter.x-lensRadius / 2 : rightEyeBounds.left;
            rightLensRect.top = rightEyeBounds.top > rightLensCenter.y-lensRadius / 2? rightLensCenter.y - lensRadius / 2 : rightEyeBounds.top;
            rightLensRect.right = rightEyeBounds.right > rightLensCenter.x+lensRadius / 2? rightEyeBounds.right : rightLensCenter.x + lensRadius / 2;
            rightLensRect.bottom = rightEyeBounds.bottom > rightLensCenter.y+lensRadius / 2 ? rightEyeBounds.bottom : rightLensCenter.y + lensRadius / 2;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            if (lensMaskBitmap != null && !lensMaskBitmap.isRecycled()) {
                lensMaskBitmap.recycle();
            }
            // Both lens images are decoded mutable and scaled to lensRadius square; the mask
            // pixels are kept for ApplyEffectTask to tint.
            lensMaskBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(),
                    com.tool.beauty.plus.beautycamplus.R.drawable.beauty_lens_mask, options);
            lensMaskBitmap = Bitmap.createScaledBitmap(lensMaskBitmap, lensRadius, lensRadius, false);
            lensMaskPixels = new int[lensMaskBitmap.getWidth() * lensMaskBitmap.getHeight()];
            lensMaskBitmap.getPixels(lensMaskPixels, 0, lensMaskBitmap.getWidth(), 0, 0, lensMaskBitmap.getWidth(), lensMaskBitmap.getHeight());

            if (lensOverlayBitmap != null && !lensMaskBitmap.isRecycled()) {
                lensOverlayBitmap.recycle();
            }
            lensOverlayBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(),
                    com.tool.beauty.plus.beautycamplus.R.drawable.beauty_lens, options);
            lensOverlayBitmap = Bitmap.createScaledBitmap(lensOverlayBitmap, lensRadius, lensRadius, false);

            if (leftLensBitmap != null && !leftLensBitmap.isRecycled()) {
                leftLensBitmap.recycle();
            }
            // Eye bitmaps match the lens rects and are redrawn by ApplyEffectTask each time.
            leftLensBitmap = Bitmap.createBitmap(leftLensRect.width(), leftLensRect.height(), Bitmap.Config.ARGB_8888);

            if (rightLensBitmap != null && !rightLensBitmap.isRecycled()) {
                rightLensBitmap.recycle();
            }
            rightLensBitmap = Bitmap.createBitmap(rightLensRect.width(), rightLensRect.height(), Bitmap.Config.ARGB_8888);

            lensReady = true;

        }
        /**
         * Builds the blurred teeth mask. At least two mouth points are needed, since the first
         * handle reads point 1.
         */
        public void buildOutlineMask(){
            Paint paint;
            int size;

            if(mouthPoints==null||mouthPoints.size()==0){
                return;
            }
            Path path = AcneTask.toPath(mouthPoints);
            // Each point keeps its tangent handle here for the cubic segments below.
            CurvePoint[] curvePoints = new CurvePoint[mouthPoints.size()];
            // Handles are a third of the difference between neighbours; inner points use next
            // minus previous. For (0,0), (30,0), (60,30) the middle handle is (20,10).
            for (int i = 0; i < mouthPoints.size(); i++) {
                if (i >= 0) {
                    Point point = mouthPoints.get(i).getPoint();
                    CurvePoint curvePoint = curvePoints[i] = new CurvePoint();
                    curvePoint.pointX = point.x;
                    curvePoint.pointY = point.y;
                    if (i == 0) {
                        Point nextPoint = mouthPoints.get(i + 1).getPoint();
                        CurvePoint nextCurvePoint = new CurvePoint();
                        nextCurvePoint.pointX = nextPoint.x;
                        nextCurvePoint.pointY = nextPoint.y;
                        curvePoint.startX = (nextCurvePoint.pointX - curvePoint.pointX) / 3.0f;
                        curvePoint.startY = (nextCurvePoint.pointY - curvePoint.pointY)  / 3.0f;
                    } else if (i == mouthPoints.size() - 1) {
                        Point previousPoint = mouthPoints.get(i - 1).getPoint();
                        CurvePoint previousCurvePoint = new CurvePoint();
                        previousCurvePoint.pointX = previousPoint.x;
                        previousCurvePoint.pointY = previousPoint.y;
                        curvePoint.startX = (curvePoint.pointX - previousCurvePoint.pointX) / 3.0f;
                        curvePoint.startY = (curvePoint.pointY - previousCurvePoint.pointY) / 3.0f;
                    } else {
                        Point nextPoint = mouthPoints.get(i + 1).getPoint();
                        CurvePoint nextCurvePoint = new CurvePoint();
                        nextCurvePoint.pointX = nextPoint.x;
                        nextCurvePoint.pointY = nextPoint.y;
                        Point previousPoint = mouthPoints.get(i - 1).getPoint();
                        CurvePoint previousCurvePoint = new CurvePoint();
                        previousCurvePoint.pointX = previousPoint.x;
                        previousCurvePoint.pointY = previousPoint.y;
                        curvePoint.startX = (nextCurvePoint.pointX - previousCurvePoint.pointX) / 3.0f;
                        curvePoint.startY = (nextCurvePoint.pointY - previousCurvePoint.pointY) / 3.0f;
                    }
                }
            }
            // first marks the first point: it opens a new contour with moveTo, and every later point
            // appends a cubic segment.
            boolean first = true;
            // The curve is added to the path toPath already built, as a new contour.
            for (int i = 0; i < mouthPoints.size(); i++) {
                Point point = mouthPoints.get(i).getPoint();
                CurvePoint curvePoint = curvePoints[i];
                curvePoint.pointX = point.x;
                curvePoint.pointY = point.y;
                if (first) {
                    path.moveTo(curvePoint.pointX, curvePoint.pointY);
                    first = false;
                } else {
                    Point previousPoint = mouthPoints.get(i - 1).getPoint();
                    CurvePoint previousCurvePoint = curvePoints[i - 1];
                    previousCurvePoint.pointX = previousPoint.x;
                    previousCurvePoint.pointY = previousPoint.y;
                    path.cubicTo(previousCurvePoint.pointX + previousCurvePoint.startX, previousCurvePoint.pointY + previousCurvePoint.startY, curvePoint.pointX - curvePoint.startX, curvePoint.pointY - curvePoint.startY, curvePoint.pointX, curvePoint.pointY);
                }
            }

            // Bounds with 2 passed, then the path is moved to the mask's origin.
            this.outlineBounds = AcneTask.findBounds(path, sourceCopy, 2);
            path.offset(-outlineBounds.left,-outlineBounds.top);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));
            size = this.outlineBounds.width() * this.outlineBounds.height();
            // An empty area leaves outlineReady false.
            if (size <= 0) {
                return;
            }

            int[] samplePixels=new int[outlineBounds.width()*outlineBounds.height()];
            // Source pixels under the mask are blended into the white shape below.
            sourceCopy.getPixels(samplePixels, 0, outlineBounds.width(), outlineBounds.left, outlineBounds.top, outlineBounds.width(), outlineBounds.height());

            if(outlineBitmap!=null&&!outlineBitmap.isRecycled())
                outlineBitmap.recycle();

            this.outlineBitmap=Bitmap.createBitmap(outlineBounds.width(),outlineBounds.height(),Bitmap.Config.ARGB_8888);

            if(outlineBitmap ==null||outlineBitmap.isRecycled())
            {
                return;
            }

            Canvas canvas = new Canvas(outlineBitmap);

            canvas.drawPath(path,paint);
            outlinePaint = new Paint();

            int[] maskPixels=new int[outlineBounds.width()*outlineBounds.height()];

            outlineBitmap.getPixels(maskPixels,0,outlineBounds.width(),0,0,outlineBounds.width(),outlineBounds.height());
            AcneTask.blendPixels(samplePixels,maskPixels);

            outlineBitmap.setPixels(maskPixels,0,outlineBounds.width(),0,0,outlineBounds.width(),outlineBounds.height());

            outlineReady=true;
        }

        /**
         * Builds the lip paint surfaces: lipPath as a smooth curve over lipPoints and outlinePath
         * from mouthPoints, both relative to lipBounds. The lips need at least two points for the
         * handles.
         */
        public void buildLipLayer(){
            if(lipPoints==null||lipPoints.size()==0){
                return;
            }
            lipPath = AcneTask.toPath(lipPoints);

            // Returning here leaves lipPath built but lipReady unchanged.
            if(mouthPoints==null||mouthPoints.size()==0){
                return;
            }
            outlinePath=AcneTask.toPath(mouthPoints);

            // Each point keeps its tangent handle here for the cubic segments below.
            CurvePoint[] curvePoints = new CurvePoint[lipPoints.size()];
            for (int i = 0; i < lipPoints.size(); i++) {
                if (i >= 0) {
                    Point point = lipPoints.get(i).getPoint();
                    CurvePoint curvePoint = curvePoints[i] = new CurvePoint();
                    curvePoint.pointX = point.x;
                    curvePoint.pointY = point.y;
                    if (i == 0) {
                        Point nextPoint = lipPoints.get(i + 1).getPoint();
                        CurvePoint nextCurvePoint = new CurvePoint();
                        nextCurvePoint.pointX = nextPoint.x;
                        nextCurvePoint.pointY = nextPoint.y;
                        curvePoint.startX = (nextCurvePoint.pointX - curvePoint.pointX) / 3.0f;
                        curvePoint.startY = (nextCurvePoint.pointY - curvePoint.pointY)  / 3.0f;
                    } else if (i == lipPoints.size() - 1) {
                        Point previousPoint = lipPoints.get(i - 1).getPoint();
                        CurvePoint previousCurvePoint = new CurvePoint();
                        previousCurvePoint.pointX = previousPoint.x;
                        previousCurvePoint.pointY = previousPoint.y;
                        curvePoint.startX = (curvePoint.pointX - previousCurvePoint.pointX) / 3.0f;
                        curvePoint.startY = (curvePoint.pointY - previousCurvePoint.pointY) / 3.0f;
                    } else {
                        Point nextPoint = lipPoints.get(i + 1).getPoint();
                        CurvePoint nextCurvePoint = new CurvePoint();
                        nextCurvePoint.pointX = nextPoint.x;
                        nextCurvePoint.pointY = nextPoint.y;
                        Point previousPoint = lipPoints.get(i - 1).getPoint();
                        CurvePoint previousCurvePoint = new CurvePoint();
                        previousCurvePoint.pointX = previousPoint.x;
                        previousCurvePoint.pointY = previousPoint.y;
                        curvePoint.startX = (nextCurvePoint.pointX - previousCurvePoint.pointX) / 3.0f;
                        curvePoint.startY = (nextCurvePoint.pointY - previousCurvePoint.pointY) / 3.0f;
                    }
                }
            }
            boolean first = true;
            for (int i = 0; i < lipPoints.size(); i++) {
                Point point = lipPoints.get(i).getPoint();
                CurvePoint curvePoint = curvePoints[i];
                curvePoint.pointX = point.x;
                curvePoint.pointY = point.y;
                if (first) {
                    lipPath.moveTo(curvePoint.pointX, curvePoint.pointY);
                    first = false;
                } else {
                    Point previousPoint = lipPoints.get(i - 1).getPoint();
                    CurvePoint previousCurvePoint = curvePoints[i - 1];
                    previousCurvePoint.pointX = previousPoint.x;
                    previousCurvePoint.pointY = previousPoint.y;
                    lipPath.cubicTo(previousCurvePoint.pointX + previousCurvePoint.startX, previousCurvePoint.pointY + previousCurvePoint.startY, curvePoint.pointX - curvePoint.startX, curvePoint.pointY - curvePoint.startY, curvePoint.pointX, curvePoint.pointY);
                }
            }
            // lipBounds is found from the curved path with 5 passed.
            lipBounds = AcneTask.findBounds(lipPath, sourceCopy, 5);
            // Both paths shift by the same lipBounds origin, so the contour and outline stay
            // aligned inside lipBitmap.
            lipPath.offset(-lipBounds.left,-lipBounds.top);
            outlinePath.offset(-lipBounds.left,-lipBounds.top);
             lipColorPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
            lipColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            lipColorPaint.setMaskFilter(new BlurMaskFilter(5,BlurMaskFilter.Blur.NORMAL));
            // clearPaint erases, with a light blur, where the mouth outline is drawn.
            clearPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setMaskFilter(new BlurMaskFilter(2,BlurMaskFilter.Blur.NORMAL));
            if(lipBounds.width()*lipBounds.height()<=0){
                return;
            }
             // A copy of the source pixels under lipBounds, one int per pixel, row stride
             // lipBounds.width().
             lipSourcePixels=new int[lipBounds.width()*lipBounds.height()];
             sourceCopy.getPixels(lipSourcePixels, 0, lipBounds.width(), lipBounds.left, lipBounds.top, lipBounds.width(), lipBounds.height());
            if(lipBitmap!=null&&!lipBitmap.isRecycled())
            lipBitmap.recycle();
             lipBitmap=Bitmap.createBitmap(lipBounds.width(),lipBounds.height(), Bitmap.Config.ARGB_8888);
            if(lipBitmap ==null||lipBitmap.isRecycled())
            {
                return;
            }
            lipCanvas =new Canvas(lipBitmap);
            lipLayerPaint =new Paint();
            lipReady=true;
        }
        /**
         * Sets enlargeReady first, so even with empty eye lists it runs once; it prepares the
         * paints and smoothed eye paths moved to their bounds.
         */
        public void setupPaints(){
            enlargeReady = true;

            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fillPaint.setColor(Color.WHITE);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setAntiAlias(true);

            if(leftPoints==null||leftPoints.size()==0){
                return;
            }
            // Smoothed with the same curve builder as elsewhere, here with the extra false
            // argument.
            List<AutoBeautyTask> leftCurve = AutoBeautyTask.buildCurve(leftPoints, 2, 20, false);
            leftEyePath = AcneTask.toPath(leftCurve);
            leftPathBounds = AcneTask.findBounds(leftEyePath, sourceCopy,5);
            leftEyePath.offset(-leftPathBounds.left, -leftPathBounds.top);

            if(rightPoints==null||rightPoints.size()==0){
                return;
            }
            List<AutoBeautyTask> rightCurve = AutoBeautyTask.buildCurve(rightPoints, 2, 20, false);
            rightEyePath= AcneTask.toPath(rightCurve);
            rightPathBounds = AcneTask.findBounds(rightEyePath, sourceCopy,5);
            rightEyePath.offset(-rightPathBounds.left, -rightPathBounds.top);

        }

        /**
         * Both bounds use the same nosePoints and sourceBitmap. eyeBagReady is raised only after
         * both are assigned.
         */
        public void refreshMasks() {

            leftEyeBagRect = AcneTask.underEyeBounds(leftPoints, nosePoints, sourceBitmap);
            rightEyeBagRect = AcneTask.underEyeBounds(rightPoints, nosePoints, sourceBitmap);

            eyeBagReady = true;
        }

        public void buildBrightenMask() {

            // Set first: a call with missing points still counts as done until a reset.
            brightenReady = true;

            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //left mask
            if (leftPoints != null && leftPoints.size() != 0) {
                leftPath = AcneTask.toPath(AutoBeautyTask.buildCurve(leftPoints, 2, 20));
                leftBound = AcneTask.findBounds(leftPath, sourceCopy);

                //right mask
                if (rightPoints != null && rightPoints.size() != 0) {
                    // The right mask is only built when the left point list is also non-empty.
                    // With an empty left list neither mask is built, and leftBrightenMask and
                    // rightBrightenMask keep their previous values.
                    rightPath = AcneTask.toPath(AutoBeautyTask.buildCurve(rightPoints, 2, 20));
                    rightBound = AcneTask.findBounds(rightPath, sourceCopy);

                    // draw left mask
                    paint.setColor(AcneTask.dominantColor(sourceCopy, leftBound));
                    leftBrightenMask = Bitmap.createBitmap(leftBound.width(), leftBound.height(), Bitmap.Config.ARGB_8888);
                    AcneTask.fillRegion(brightenMaskCanvas, leftPath, leftBound, sourceCopy, leftBrightenMask, paint);

                    // draw right mask
                    paint.setColor(AcneTask.dominantColor(sourceCopy, rightBound));
                    rightBrightenMask = Bitmap.createBitmap(rightBound.width(), rightBound.height(), Bitmap.Config.ARGB_8888);
                    AcneTask.fillRegion(
                            brightenMaskCanvas,
                            rightPath,
                            rightBound,
                            sourceCopy,
                            rightBrightenMask, paint);

                    // This must come after both fillRegion calls, which take the paths in
                    // image coordinates. Afterwards each path is relative to the top-left corner
                    // of its mask bitmap. The paths are rebuilt from the point lists on every
                    // call, so the offset never accumulates.
                    leftPath.offset(-leftBound.left, -leftBound.top);
                    rightPath.offset(-rightBound.left, -rightBound.top);

                }
            }
        }

        /**
         * Builds a fresh BeautyEffect, outline edges first and then the contour. Both steps do
         * nothing while leftCheekPoints or rightCheekPoints is empty.
         */
        public void initLandmarks() {
            landmarksReady = true;
            slimWarp = new BeautyEffect();
            fillFaceRegions(slimWarp);
            fillContour(slimWarp);
        }

        public void initLayout() {
            layoutReady = true;

            // With screenWidth 0 the radius comes from the bitmap width instead; for example, a 720
            // px wide image gives 120.
            if (screenWidth != 0) {
                magnifierRadius = screenWidth / 6;
            } else {
                magnifierRadius = sourceBitmap.getWidth() / 6;
            }

            // Each magnifier is a square of twice the radius; for example, screenWidth 1080 gives
            // radius 180 and 360 x 360 squares. The left square sits in the top-left corner, and
            // the right one ends at screenWidth.
            leftMagnifierRect = new Rect(0, 0, magnifierRadius * 2, magnifierRadius * 2);
            rightMagnifierRect = new Rect(screenWidth - magnifierRadius * 2, 0, screenWidth, magnifierRadius * 2);

            touchRectF = new RectF();
            magnifierRectF = new RectF();
            roiRect = new Rect();
            borderPaint = new Paint();
            borderPaint.setColor(getResources().getColor(com.tool.beauty.plus.beautycamplus.R.color.colorAccent));
            borderPaint.setStrokeWidth(4);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            activePointers = new HashSet<>(1);
            pendingPointers = new LinkedHashSet<>(1);
            touchPoints = new SparseArray<>(1);
            inverseMatrix = new Matrix();
            // imageMatrix must already be assigned before this runs. inverseMatrix is recomputed on
            // every drawMagnifier call, so it follows later zooming.
            imageMatrix.invert(inverseMatrix);
        }

        /**
         * Fills the region array that updateLandmarks later edits. It needs at least six points in
         * both leftCheekPoints and rightCheekPoints (indices 0 to 5) and a non-null cropBounds. Every
         * coordinate is made relative to the top-left corner of cropBounds.
         */
        private void fillContour(BeautyEffect face) {
            if (leftCheekPoints == null || leftCheekPoints.size() == 0) {
                return;
            }

            if (rightCheekPoints == null || rightCheekPoints.size() == 0) {
                return;
            }

            // slots 0, 5, 7 and 12 are filled in by updateLandmarks
            BeautyEffect.Region[] contour = new BeautyEffect.Region[14];
            // Slots 1 to 4 and 8 to 11 are the inner segments of each loop, from point i to point
            // i + 1.
            contour[1] =
                    new BeautyEffect.Region(
                            leftCheekPoints.get(1).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(1).getPoint().y - cropBounds.top,
                            leftCheekPoints.get(2).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(2).getPoint().y - cropBounds.top);
            contour[2] =
                    new BeautyEffect.Region(
                            leftCheekPoints.get(2).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(2).getPoint().y - cropBounds.top,
                            leftCheekPoints.get(3).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(3).getPoint().y - cropBounds.top);
            contour[3] =
                    new BeautyEffect.Region(
                            leftCheekPoints.get(3).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(3).getPoint().y - cropBounds.top,
                            leftCheekPoints.get(4).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(4).getPoint().y - cropBounds.top);
            contour[4] =
                    new BeautyEffect.Region(
                            leftCheekPoints.get(4).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(4).getPoint().y - cropBounds.top,
                            leftCheekPoints.get(5).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(5).getPoint().y - cropBounds.top);
            // Slots 6 and 13 are the vertical left and right edges of cropBounds, matching the
            // border slots in fillFaceRegions.
            contour[6] = new BeautyEffect.Region(0, 0, 0, cropBounds.height());
            contour[8] =
                    new BeautyEffect.Region(
                            rightCheekPoints.get(1).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(1).getPoint().y - cropBounds.top,
                            rightCheekPoints.get(2).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(2).getPoint().y - cropBounds.top);
            contour[9] =
                    new BeautyEffect.Region(
                            rightCheekPoints.get(2).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(2).getPoint().y - cropBounds.top,
                            rightCheekPoints.get(3).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(3).getPoint().y - cropBounds.top);
            contour[10] =
                    new BeautyEffect.Region(
                            rightCheekPoints.get(3).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(3).getPoint().y - cropBounds.top,
                            rightCheekPoints.get(4).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(4).getPoint().y - cropBounds.top);
            contour[11] =
                    new BeautyEffect.Region(
                            rightCheekPoints.get(4).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(4).getPoint().y - cropBounds.top,
                            rightCheekPoints.get(5).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(5).getPoint().y - cropBounds.top);
            contour[13] =
                    new BeautyEffect.Region(cropBounds.width(), 0, cropBounds.width(), cropBounds.height());
            // The array holds nulls in slots 0, 5, 7 and 12 until updateLandmarks fills them.
            face.setRegions(contour);
        }

        /**
         * Builds fourteen segments. Slots 0 to 5 close the loop through leftCheekPoints points 0 to 5,
         * slot 6 is the left edge, slots 7 to 12 close the loop through rightCheekPoints 0 to 5, and
         * slot 13 is the right edge. The point-count and cropBounds requirements are the same
         * as in fillContour.
         */
        private void fillFaceRegions(BeautyEffect face) {
            if (leftCheekPoints == null || leftCheekPoints.size() == 0) {
                return;
            }
            if (rightCheekPoints == null || rightCheekPoints.size() == 0) {
                return;
            }

            BeautyEffect.Region[] regions =
                    new BeautyEffect.Region[] {
                            new BeautyEffect.Region(
                                    leftCheekPoints.get(0).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(0).getPoint().y - cropBounds.top,
                                    leftCheekPoints.get(1).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(1).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    leftCheekPoints.get(1).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(1).getPoint().y - cropBounds.top,
                                    leftCheekPoints.get(2).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(2).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    leftCheekPoints.get(2).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(2).getPoint().y - cropBounds.top,
                                    leftCheekPoints.get(3).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(3).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    leftCheekPoints.get(3).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(3).getPoint().y - cropBounds.top,
                                    leftCheekPoints.get(4).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(4).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    leftCheekPoints.get(4).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(4).getPoint().y - cropBounds.top,
                                    leftCheekPoints.get(5).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(5).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    leftCheekPoints.get(5).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(5).getPoint().y - cropBounds.top,
                                    leftCheekPoints.get(0).getPoint().x - cropBounds.left,
                                    leftCheekPoints.get(0).getPoint().y - cropBounds.top),
                            // left border
                            new BeautyEffect.Region(0, 0, 0, cropBounds.height()),
                            new BeautyEffect.Region(
                                    rightCheekPoints.get(0).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(0).getPoint().y - cropBounds.top,
                                    rightCheekPoints.get(1).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(1).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    rightCheekPoints.get(1).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(1).getPoint().y - cropBounds.top,
                                    rightCheekPoints.get(2).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(2).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    rightCheekPoints.get(2).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(2).getPoint().y - cropBounds.top,
                                    rightCheekPoints.get(3).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(3).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    rightCheekPoints.get(3).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(3).getPoint().y - cropBounds.top,
                                    rightCheekPoints.get(4).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(4).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    rightCheekPoints.get(4).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(4).getPoint().y - cropBounds.top,
                                    rightCheekPoints.get(5).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(5).getPoint().y - cropBounds.top),
                            new BeautyEffect.Region(
                                    rightCheekPoints.get(5).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(5).getPoint().y - cropBounds.top,
                                    rightCheekPoints.get(0).getPoint().x - cropBounds.left,
                                    rightCheekPoints.get(0).getPoint().y - cropBounds.top),
                            // right border
                            new BeautyEffect.Region(
                                    cropBounds.width(), 0, cropBounds.width(), cropBounds.height()),
                    };
            face.setEdges(regions);
        }

        /**
         * leftCheekPoints and rightCheekPoints need at least six points each, and cropBounds must
         * be set. This method makes no emptiness check of its own.
         */
        public void updateLandmarks(BeautyEffect face, int percent) {
            float x1 = leftCheekPoints.get(0).getPoint().x - cropBounds.left;
            float y1 = leftCheekPoints.get(0).getPoint().y - cropBounds.top;
            float x2 = rightCheekPoints.get(0).getPoint().x - cropBounds.left;
            float y2 = rightCheekPoints.get(0).getPoint().y - cropBounds.top;

            // move both control points towards each other by percent
            if (y1 > y2) {
                // percent 100 moves each point 4/30 of the way, about 13 percent. For example, x1
                // 100, x2 400 and percent 50 give an offset of 300 / 30 * 4 * 0.5 = 20, so
                // leftControlPoint.x is 120 and rightControlPoint.x is 380.
                leftControlPoint =
                        new Vec2(
                                (x2 - x1) / 30.0F * 4.0F * percent / 100.0F + x1,
                                y1 - (y1 - y2) / 30.0F * 4.0F * percent / 100.0F);
            } else {
                // Both branches give y1 + (y2 - y1) × 4 / 30 × percent / 100; the split only
                // changes how the sign is written.
                leftControlPoint =
                        new Vec2(
                                (x2 - x1) / 30.0F * 4.0F * percent / 100.0F + x1,
                                (y2 - y1) / 30.0F * 4.0F * percent / 100.0F + y1);
            }
            if (y1 > y2) {
                rightControlPoint =
                        new Vec2(
                                x2 - (x2 - x1) / 30.0F * 4.0F * percent / 100.0F,
                                (y1 - y2) / 30.0F * 4.0F * percent / 100.0F + y2);
            } else {
                rightControlPoint =
                        new Vec2(
                                x2 - (x2 - x1) / 30.0F * 4.0F * percent / 100.0F,
                                y2 - (y2 - y1) / 30.0F * 4.0F * percent / 100.0F);
            }

            // These four segments are the fillFaceRegions edges with point 0 of each loop replaced.
            // leftControlPoint stands in for leftCheekPoints point 0 in slots 0 and 5, and
            // rightControlPoint stands in for rightCheekPoints point 0 in slots 7 and 12. The int
            // casts drop the fractional part.
            BeautyEffect.Region cp0 =
                    new BeautyEffect.Region(
                            (int) leftControlPoint.x,
                            (int) leftControlPoint.y,
                            leftCheekPoints.get(1).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(1).getPoint().y - cropBounds.top);
            BeautyEffect.Region cp1 =
                    new BeautyEffect.Region(
                            leftCheekPoints.get(5).getPoint().x - cropBounds.left,
                            leftCheekPoints.get(5).getPoint().y - cropBounds.top,
                            (int) leftControlPoint.x,
                            (int) leftControlPoint.y);
            BeautyEffect.Region cp2 =
                    new BeautyEffect.Region(
                            (int) rightControlPoint.x,
                            (int) rightControlPoint.y,
                            rightCheekPoints.get(1).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(1).getPoint().y - cropBounds.top);
            BeautyEffect.Region cp3 =
                    new BeautyEffect.Region(
                            rightCheekPoints.get(5).getPoint().x - cropBounds.left,
                            rightCheekPoints.get(5).getPoint().y - cropBounds.top,
                            (int) rightControlPoint.x,
                            (int) rightControlPoint.y);

            if (face == null) {

                face = new BeautyEffect();
                fillFaceRegions(face);
                fillContour(face);

            } else {
                // Slot 1 serves as the sign that both arrays were filled.
                if (face.getRegions()[1] == null || face.getEdges()[1] == null) {
                    fillFaceRegions(face);
                    fillContour(face);
                }
            }

            // Only the four segments touching point 0 of each loop change, so only point 0 of each
            // loop moves.
            face.getRegions()[0] = cp0;
            face.getRegions()[5] = cp1;
            face.getRegions()[7] = cp2;
            face.getRegions()[12] = cp3;
        }

        private void drawMagnifier(Canvas canvas, int limitX, int limitY) {
            // choose the corner the magnifier is shown in, moving it away from the touch
            if (leftMagnifierRect.contains(limitX, limitY) && editState.magnifierLeft) {
                editState.magnifierLeft = false;
                editState.magnifierRight = true;
            } else if (rightMagnifierRect.contains(limitX, limitY) && editState.magnifierRight) {
                editState.magnifierLeft = true;
                editState.magnifierRight = false;
            } else if (editState.magnifierLeft) {
                editState.magnifierLeft = true;
                editState.magnifierRight = false;
            } else if (editState.magnifierRight) {
                editState.magnifierLeft = false;
                editState.magnifierRight = true;
            } else {
                editState.magnifierLeft = true;
                editState.magnifierRight = false;
            }

            // The magnified area is a 2 × radius square around the touch, kept from starting left
            // of or above the view. With radius 180, a touch at (500,400) gives (320,220,
            // 680,580), and one at (100,150) starts at (0,0).
            int x = limitX >= magnifierRadius ? limitX - magnifierRadius : 0;
            int y = limitY >= magnifierRadius ? limitY - magnifierRadius : 0;
            int length = magnifierRadius;
            touchRectF.left = x;
            touchRectF.top = y;
            touchRectF.right = x + 2 * length;
            touchRectF.bottom = y + 2 * length;
            imageMatrix.invert(inverseMatrix);
            // Mapped into image coordinates with the current inverse matrix.
            inverseMatrix.mapRect(magnifierRectF, touchRectF);
            // shift the magnified area back inside the image
            if (magnifierRectF.left < 0) {
                magnifierRectF.right -= magnifierRectF.left;
                magnifierRectF.left = 0;
            }
            if (magnifierRectF.top < 0) {
                // cropRect is the same object as magnifierRectF, so these edits shift the square
                // back inside the image and keep its size: top -20 moves bottom down by 20 and top
                // to 0.
                cropRect = magnifierRectF;
                cropRect.bottom -= magnifierRectF.top;
                magnifierRectF.top = 0;
            }
            if (magnifierRectF.right > sourceBitmap.getWidth()) {
                cropRect = magnifierRectF;
                cropRect.left -= (magnifierRectF.right - sourceBitmap.getWidth());
                magnifierRectF.right = sourceBitmap.getWidth();
            }
            if (magnifierRectF.bottom > sourceBitmap.getHeight()) {
                cropRect = magnifierRectF;
                cropRect.top -= (magnifierRectF.bottom - sourceBitmap.getHeight());
                magnifierRectF.bottom = sourceBitmap.getHeight();

            }
            // Rounded to whole pixels for the integer source Rect. The pixels are taken from
            // originalCopy, not from workingBitmap, which is what the main canvas draws on.
            magnifierRectF.round(roiRect);
            if (editState.magnifierLeft) {
                // The magnified pixels are scaled into the chosen corner square.
                canvas.drawBitmap(originalCopy, roiRect, leftMagnifierRect, rectPaint);
            } else {
                canvas.drawBitmap(originalCopy, roiRect, rightMagnifierRect, rectPaint);
            }
        }

        /**
         * An AsyncTask can be executed only once, so each update builds a new task. When
         * autoRunning is set, the previous task is cancelled with interruption first. This task
         * runs on the default serial executor.
         */
        private void startAutoTask() {
            if (autoRunning) {
                // cancel(true) lets the running task stop at its isCancelled checks.
                autoBeautyTask.cancel(true);
            }
            autoBeautyTask = new SmoothingTask(beautyView, sourceCopy, "update auto beauty");
            autoBeautyTask.execute();
        }

        private void startSmoothTask() {
            if (smoothRunning) {
                // Same replace-and-restart as startAutoTask, but on the thread pool.
                skinSmoothTask.cancel(true);
            }

            skinSmoothTask = new SkinSmoothTask(beautyView, sourceCopy, "update smooth");
            skinSmoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void startAcneTask() {
            if (acneRunning) {
                acneTask.cancel(true);
            }

            acneTask = new AcneInitTask(beautyView, sourceCopy, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float[] focus = new float[]{detector.getFocusX(), detector.getFocusY()};
                float scaleFactor = detector.getScaleFactor();

                // Each event's factor is limited to 0.1 to 5, and the zoom never drops below
                // fitScale: with fitScale 0.4 and a result of 0.3, a further 0.4 / 0.3 scale
                // brings it back.
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                imageMatrix.postScale(scaleFactor, scaleFactor, focus[0], focus[1]);
                imageMatrix.getValues(matrixValues);
                // getScale gives the zoom also after a rotation or a flip.
                float scale = getScale();
                // never zoom out below the minimum scale
                if (scale < fitScale) {
                    imageMatrix.postScale(fitScale / scale, fitScale / scale, focus[0], focus[1]);
                }
                invalidate();
                return true;
            }
        }

        public class Vec2 {
            /**
             * A float 2D point for the slim control points.
             */
            float x, y;

            Vec2(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }

        /**
         * Shows the preview: originalCopy into workingBitmap, then the effect fragment's filter and
         * the palette filter chosen in the auto panel.
         */
        void resetPreview() {
            // Tools draw into originalCopy, so their results reach the screen through this copy.
            workingCanvas.drawBitmap(originalCopy, 0, 0, null);
            if (effectFragment != null) {
                EffectFragment.applyFilter(effectFragment.getFilterState().index, workingBitmap);
            }
            EffectFragment.applyFilter(selectedFilterIndex, workingBitmap);
        }

        /**
         * ACNE auto: the committed photo with the acne layer added over the face crop by strength;
         * cachedBitmap, which the ACNE Apply commits, takes the result.
         */
        void drawAcneLayer() {
            workCanvas.drawBitmap(sourceCopy, 0, 0, null);
            drawLayer(workCanvas, acneBitmap, strength * 10, PorterDuff.Mode.ADD);
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                new Canvas(cachedBitmap).drawBitmap(originalCopy, 0, 0, null);
            }
        }

        /** AUTO: SmoothingTask's layers over the committed photo. */
        void drawAutoLayers() {
            drawSmoothLayers(autoDstBitmap, autoBitmap);
        }

        /** SKIN: SkinSmoothTask's layers over the committed photo. */
        void drawSkinLayers() {
            drawSmoothLayers(skinDstBitmap, skinBitmap);
        }

        /**
         * The smoothed layer over the face crop by strength, with half as much of the detail layer
         * (what the photo has above the smoothed one) added back.
         */
        private void drawSmoothLayers(Bitmap smoothed, Bitmap detail) {
            workCanvas.drawBitmap(sourceCopy, 0, 0, null);
            // At strength 20 the smoothed layer goes on at alpha 200 and the detail at 100.
            drawLayer(workCanvas, smoothed, strength * 10, PorterDuff.Mode.SRC_OVER);
            drawLayer(workCanvas, detail, strength * 5, PorterDuff.Mode.ADD);
        }

        /**
         * Draws a crop-sized layer at cropBounds, leaving out the eyes, which the tasks painted
         * over before building their layers. A recycled or missing layer draws nothing.
         */
        private void drawLayer(Canvas canvas, Bitmap layer, int alpha, PorterDuff.Mode mode) {
            if (layer == null || layer.isRecycled() || cropBounds == null) {
                return;
            }
            Paint layerPaint = new Paint();
            layerPaint.setAlpha(alpha);
            layerPaint.setXfermode(new PorterDuffXfermode(mode));
            canvas.save();
            // The eyes are cut out of the clip only when both outlines exist; save and restore
            // keep the clip to this draw.
            if (leftPoints.size() > 0 && rightPoints.size() > 0) {
                canvas.clipPath(AcneTask.toPath(leftPoints), android.graphics.Region.Op.DIFFERENCE);
                canvas.clipPath(AcneTask.toPath(rightPoints), android.graphics.Region.Op.DIFFERENCE);
            }
            canvas.drawBitmap(layer, cropBounds.left, cropBounds.top, layerPaint);
            canvas.restore();
        }

        /**
         * ACNE manual undo: the photo at manual entry (tempBitmap) with the remaining strokes
         * painted again, into the preview and cachedBitmap.
         */
        void commitStrokes() {
            if (tempBitmap == null || tempBitmap.isRecycled()) {
                return;
            }
            workCanvas.drawBitmap(tempBitmap, 0, 0, null);
            // Each remaining stroke repaints its whole path from brushBitmap.
            for (PointerEvent stroke : pendingPointers) {
                paintStroke(stroke.path);
            }
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                new Canvas(cachedBitmap).drawBitmap(originalCopy, 0, 0, null);
            }
        }

        /** Mends the area of the path: brushBitmap (the photo at entry with the full acne layer) shows through it. */
        private void paintStroke(Path area) {
            workCanvas.save();
            // Clipped to the stroke, so brushBitmap shows only inside it.
            workCanvas.clipPath(area);
            workCanvas.drawBitmap(brushBitmap, 0, 0, null);
            workCanvas.restore();
        }

        /**
         * The ACNE manual brush. A finger down starts a stroke; down and each move mend a circle of
         * smearRadius (image pixels) under the finger and show the magnifier; up puts the stroke
         * on the undo list.
         */
        private void brush(MotionEvent event) {
            if (tempBitmap == null || tempBitmap.isRecycled() || !faceFound) {
                return;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A new set of strokes paints with the photo as it is now, on the photo at entry
                // without the filters, which resetPreview adds
                if (brushBitmap == null || pendingPointers.isEmpty()) {
                    workCanvas.drawBitmap(tempBitmap, 0, 0, null);
                    if (acneBitmap == null || acneBitmap.isRecycled()) {
                        getAcneBitmapFromBuffer();
                    }
                    brushBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // brushBitmap is the entry photo with the full acne layer at alpha 255, which
                    // the strokes reveal.
                    drawLayer(new Canvas(brushBitmap), acneBitmap, 255, PorterDuff.Mode.ADD);
                }
                TouchPoint touch = new TouchPoint();
                touch.stroke = new PointerEvent();
                // Strokes are tracked by pointer id; only pointer 0 gets here, since brush runs
                // for one finger.
                touchPoints.put(event.getPointerId(0), touch);
                activePointers.add(touch);
            }
            TouchPoint touch = touchPoints.get(event.getPointerId(0));
            // A move or up without a recorded down is ignored.
            if (touch == null) {
                return;
            }
            touchX = event.getX();
            touchY = event.getY();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                float[] point = {touchX, touchY};
                imageMatrix.invert(inverseMatrix);
                inverseMatrix.mapPoints(point);
                Path dab = new Path();
                // The touch is mapped to image coordinates, so smearRadius is in image pixels and
                // the dab keeps its size at any zoom.
                dab.addCircle(point[0], point[1], smearRadius, Path.Direction.CW);
                // The stroke path collects every dab for undo, while each dab is painted at once.
                touch.stroke.path.addPath(dab);
                paintStroke(dab);
                touchDown = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchPoints.remove(event.getPointerId(0));
                activePointers.remove(touch);
                // The finished stroke joins the undo list and enables the undo button;
                // cachedBitmap takes the current result for Apply.
                pendingPointers.add(touch.stroke);
                undoButton.setImageResource(R.drawable.beauty_ic_undo);
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    new Canvas(cachedBitmap).drawBitmap(originalCopy, 0, 0, null);
                }
                touchDown = false;
            }
            // resetPreview copies originalCopy with filters into workingBitmap for display.
            resetPreview();
            invalidate();
        }
    }
}
