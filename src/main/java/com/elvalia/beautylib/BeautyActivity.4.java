package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.elvalia.lyrebirdlibrary.ColorPalette;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.ShareImage.ShareActivity;
import com.tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;
import constants.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    /**
     * Static, so these values outlive this activity and other screens can read them after it
     * finishes.
     */
    public static String imagePath;

    public static Bitmap resultBitmap;

    public static String dataPath;

    SeekBar intensitySeekBar;
    ProcessTask processTask;
    ImageView previewImage;
    BeautyCanvasView beautyView;
    BeautyView colorAdapter;
    View bottomPanel;
    EffectFragment effectFragment;
    BlushTask colorPicker;
    int colorIndex;
    Bitmap sourceBitmap;
    private ImageView bottomToolIcon;
    private ImageView acneButton;
    ViewGroup mainLayout;
    ViewGroup effectContainer;
    androidx.appcompat.app.b_2 confirmDialog;
    View fragmentContainer;
    int baseSelection;
    int blushSelection;
    int eyeColorSelection;
    int selectedFilterIndex;
    private Bitmap cachedBitmap;
    private boolean eyeBagPath;
    private RectF cropRect;
    private com.google.android.gms.ads.i_2 rewardedAd;
    ProgressDialog progressDialog;
    BackgroundTask backgroundTask;
    ProgressDialog loadingDialog;
    View autoManualContainer;
    SeekBar autoSeekBar;
    SeekBar blurSeekBar;
    TextView editLabel;
    /**
     * Only compared against viewMode in setViewMode.
     */
    int viewModeEffect = 1;
    int viewModeTools = 3;
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    /**
     * Tool to switch to once LANDMARK is confirmed or cancelled.
     */
    BeautyMode pendingTool = BeautyMode.NONE;
    Context context = this;
    int viewMode = viewModeEffect;
    boolean acneRunning = false;
    boolean dirty = false;
    boolean autoApplying = false;
    boolean eyeBagEnabled = true;
    boolean faceDetecting = true;
    boolean mouthOpen = true;
    int strength = 0;

    /**
     * LANDMARK is an intermediate mode entered before TEETH, LIP or EYECOLOR; pendingTool holds
     * the tool to switch to afterwards.
     */
    public enum BeautyMode {NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL,  LIP, BLUSH, BASE, EYECOLOR,LANDMARK,TEETH}

    private void exportAndShare() {
        // Capture, crop and write all happen before ShareActivity starts, so resultBitmap and
        // dataPath are already set when it opens.
        resultBitmap = captureView(beautyView);
        resultBitmap = cropToContent(resultBitmap);
        exportBitmap(resultBitmap);
        Intent shareIntent = new Intent(BeautyActivity.this, ShareActivity.class);
        startActivityForResult(shareIntent, 11);   //  分享
        this.finish();

        showInterstitial();

    }

    private void exportBitmap(Bitmap bitmap) {
        eyeBagPath = true;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + AppConstants.folderName);
        dir.mkdirs();
        // File names have one-second resolution, so two saves in the same second write to the same
        // name and the second replaces the first.
        String theDateStr1 = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageName = theDateStr1 + ".jpg";
        File file = new File(dir, imageName);
        file.renameTo(file);
        String imagePath = "file://" + sdCard.getAbsolutePath() + "/" + AppConstants.folderName + "/" + imageName;
        // dataPath is assigned before the write, so it holds this path even when compression or
        // the write throws.
        BeautyActivity.dataPath = sdCard.getAbsolutePath() + "/" + AppConstants.folderName + "/" + imageName;
        OutputStream outFile;
        try {
            outFile = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
            outFile.flush();
            outFile.close();
            // 通知媒体库
            Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath)));
            sendBroadcast(media);
        } catch (Exception e) {
            // Failures are only printed, and the scan broadcast is then skipped.
            e.printStackTrace();
        }
    }

    // 裁剪掉四周的透明区域，全透明时返回 null
    Bitmap cropToContent(Bitmap bitmap) {
        // Bounds start inverted (left = width, top = height, right = bottom = -1), so the first
        // pixel with any alpha sets all four and later ones only widen them.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        // Reads every pixel through getPixel, so the cost grows with width times height on each
        // save.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int. The shift keeps the sign, so the mask is
                // needed: 0x80FF0000 >> 24 is 0xFFFFFF80, and & 0xFF gives 128.
                if (((bitmap.getPixel(x, y) >> 24) & 0xFF) > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // No pixel had alpha above 0, so the bounds never crossed and the method returns null.
        // Callers receive that null as the bitmap to save.
        if (right < left || bottom < top) return null;
        // Both ends are inclusive, hence the +1. If non-transparent pixels span x 3..7 and y 2..4,
        // the crop is 5 by 3 starting at (3, 2).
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
        view.draw(canvas);
        return bmp;
    }


    // 返回集合的最后一个元素
    private Object lastElement(Collection c) {

        Iterator itr = c.iterator();
        // c must not be empty: next() on an empty iterator throws NoSuchElementException.
        Object lastElement = itr.next();
        while (itr.hasNext()) {
            lastElement = itr.next();
        }
        return lastElement;
    }

    // 确认当前模式的修改
    private void applyCurrentMode() {
        switch (currentMode) {
            case AUTO:
                // Every committing case first applies the pending effects to workingBitmap and
                // then releases or restarts what depends on it.
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                if (beautyView.autoBitmap != null) beautyView.autoBitmap.recycle();
                if (beautyView.autoDstBitmap != null) beautyView.autoDstBitmap.recycle();
                // A strength of 0 commits the effect but starts no follow-up tasks.
                if (beautyView.strength != 0) {
                    beautyView.startSmoothTask();
                    beautyView.startAcneTask();
                }
                dirty = false;
                break;
            case ACNE: //  这是去痘
                // With whitening on, the acne level and acneBitmap stay as they are; only the
                // temporary bitmaps and pending pointers are cleared.
                if (!beautyView.isWhitening) {
                    beautyView.touchState.acneLevel = beautyView.strength;
                    if (beautyView.acneBitmap != null) beautyView.acneBitmap.recycle();
                }
                if (beautyView.tempBitmap != null) beautyView.tempBitmap.recycle();
                if (beautyView.cachedBitmap != null) beautyView.cachedBitmap.recycle();
                if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                    beautyView.pendingPointers.clear();
                }
                beautyView.startAcneTask();
                beautyView.startAutoTask();
                beautyView.startSmoothTask();

                break;
            case SKIN:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                // The level is stored before the tasks start, so anything they read from
                // touchState already has the committed value.
                beautyView.touchState.skinLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startAcneTask();
                break;
            case SLIM:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.touchState.slimLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case ENLARGE:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.touchState.enlargeLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case BRIGHTEN:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.touchState.brightenLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case EYEBAG:
                // The isRecycled check lets this run again on masks that were already recycled.
                // dirtyMasks is cleared afterwards.
                if (beautyView.leftMask != null && !beautyView.leftMask.isRecycled()) {
                    beautyView.leftMask.recycle();

                }
                if (beautyView.rightMask != null && !beautyView.rightMask.isRecycled()) {
                    beautyView.rightMask.recycle();

                }
                // Cleared only after both masks are released.
                beautyView.dirtyMasks = false;

                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.touchState.eyeBagLevel = beautyView.strength;
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case LIP:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;

            case BLUSH:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case BASE:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;

            case EYECOLOR:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case TEETH:
                EffectFragment.applyEffect(beautyView.touchState.pendingCount, beautyView.workingBitmap);
                beautyView.startAutoTask();
                beautyView.startSmoothTask();
                beautyView.startAcneTask();
                break;
            case LANDMARK:
                // LANDMARK is the step before TEETH, LIP or EYECOLOR. Confirming it moves
                // currentMode to pendingTool. Any other pendingTool leaves currentMode at
                // LANDMARK.
                editLabel.setVisibility(View.VISIBLE);
                intensitySeekBar.setVisibility(View.VISIBLE);
                // TEETH opens panel 0, while LIP and EYECOLOR both open panel 5.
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

                if (beautyView.previewSpots != null) beautyView.previewSpots.clear();
                beautyView.invalidate();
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
        switch (currentMode) {
            case ACNE:
                // acneBitmap is kept while whitening is on or acneRunning is set; otherwise it is
                // recycled.
                if (!beautyView.isWhitening && !acneRunning && beautyView.acneBitmap != null)
                    beautyView.acneBitmap.recycle();
                if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                    beautyView.pendingPointers.clear();
                }
                if (beautyView.tempBitmap != null) beautyView.tempBitmap.recycle();
                if (beautyView.cachedBitmap != null) beautyView.cachedBitmap.recycle();
                break;
            case EYECOLOR:
                if (beautyView.leftMask != null && !beautyView.leftMask.isRecycled()) {
                    beautyView.leftMask.recycle();
                }
                if (beautyView.rightMask != null && !beautyView.rightMask.isRecycled()) {
                    beautyView.rightMask.recycle();
                }
                beautyView.dirtyMasks = false;
                break;
            case LANDMARK:
                editLabel.setVisibility(View.VISIBLE);
                intensitySeekBar.setVisibility(View.VISIBLE);

                if (beautyView.previewSpots != null) beautyView.previewSpots.clear();
                // Cancelling LANDMARK still moves on to pendingTool, but first restores the lens
                // centres and point lists from the copies held in touchState.
                if (pendingTool.equals(BeautyActivity.BeautyMode.EYECOLOR)) {
                    switchPanel(5);
                    currentMode = pendingTool;
                    if (beautyView.leftLensCenter != null && beautyView.touchState.lastPoint != null) {
                        beautyView.leftLensCenter.x = beautyView.touchState.lastPoint.x;
                        beautyView.leftLensCenter.y = beautyView.touchState.lastPoint.y;
                    }
                    if (beautyView.rightLensCenter != null && beautyView.touchState.anchor != null) {
                        beautyView.rightLensCenter.x = beautyView.touchState.anchor.x;
                        beautyView.rightLensCenter.y = beautyView.touchState.anchor.y;
                    }
                    // Each restore needs both the live list and its saved copy. If either is null,
                    // the current points are kept as they are.
                    if (beautyView.leftPoints != null && beautyView.touchState.eraseStrokes != null) {
                        // clear plus addAll refills the existing list, so any other holder of the
                        // same list object sees the restored points.
                        beautyView.leftPoints.clear();
                        beautyView.leftPoints.addAll(beautyView.touchState.eraseStrokes);
                    }
                    if (beautyView.rightPoints != null && beautyView.touchState.historyLandmarks != null) {
                        beautyView.rightPoints.clear();
                        beautyView.rightPoints.addAll(beautyView.touchState.historyLandmarks);
                    }
                } else if (pendingTool.equals(BeautyActivity.BeautyMode.LIP)) {
                    switchPanel(5);
                    currentMode = pendingTool;
                    if (beautyView.contourPoints != null && beautyView.touchState.lipStrokes != null) {
                        beautyView.contourPoints.clear();
                        beautyView.contourPoints.addAll(beautyView.touchState.lipStrokes);
                    }
                    if (beautyView.outlinePoints != null && beautyView.touchState.brushStrokes != null) {
                        beautyView.outlinePoints.clear();
                        beautyView.outlinePoints.addAll(beautyView.touchState.brushStrokes);
                    }
                } else if (pendingTool.equals(BeautyActivity.BeautyMode.TEETH)) {
                    switchPanel(0);
                    currentMode = pendingTool;
                    if (beautyView.outlinePoints != null && beautyView.touchState.brushStrokes != null) {
                        beautyView.outlinePoints.clear();
                        beautyView.outlinePoints.addAll(beautyView.touchState.brushStrokes);
                    }
                }
                beautyView.invalidate();
                break;
            case AUTO:
                if (!acneRunning && beautyView.acneBitmap != null) beautyView.acneBitmap.recycle();
                dirty = false;
                break;
            default:
                break;
        }
    }

    void setViewMode(int mode) {
        viewMode = mode;
        // Only viewModeEffect and viewModeTools change visibility. Any other value updates
        // viewMode and leaves the panels as they were.
        if (mode == viewModeEffect) {
            // INVISIBLE keeps the panel's layout space, so switching modes does not move the other
            // views.
            bottomPanel.setVisibility(View.INVISIBLE);
            autoManualContainer.setVisibility(View.INVISIBLE);
            fragmentContainer.setVisibility(View.VISIBLE);
        } else if (mode == viewModeTools) {
            bottomPanel.setVisibility(View.VISIBLE);
            autoManualContainer.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示滤镜
     */

    void showEffectFragment() {
        // The fragment is set up only once per instance; later calls do nothing.
        if (effectFragment == null) {
            // 检查是否已经有实例（如从旧状态恢复）
            effectFragment = (EffectFragment) j().a("MY_FRAGMENT");

            // The tag MY_FRAGMENT is looked up first, so a recreated activity reuses the existing
            // fragment instead of adding a second one. A reused fragment is reset to index 0.
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setOption(false);
                effectFragment.setBitmap(beautyView.originalCopy);

                Bundle args = getIntent().getExtras();
                effectFragment.setArguments(args);
                j().a().a(R.id.beauty_effect_fragment_container, effectFragment, "MY_FRAGMENT").b();
            }
            else {
                effectFragment.setBitmap(beautyView.originalCopy);
                effectFragment.setOption(false);
                effectFragment.setSelectedIndex(0);
            }
            // The listener is attached whether the fragment is new or reused.
            effectFragment.setBitmapReadyListener(new EffectFragment.BitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // With autoEnabled the filter result goes to workCanvas, otherwise to canvas.
                    // postInvalidate allows this callback to come from a non-UI thread.
                    if (beautyView.autoEnabled) {
                        beautyView.workCanvas.drawBitmap(bitmap, 0, 0, null);
                    } else {
                        beautyView.canvas.drawBitmap(bitmap, 0, 0, null);
                    }
                    beautyView.postInvalidate();
                }
            });
        }
    }

    public void setupSmoothSlider() {
        // Each setup method replaces colorAdapter, so only the most recently set-up slider is kept
        // there.
        colorAdapter = new BeautyView(AcneTask.COLOR, new BeautyView.IntensityListener() {
            @Override
            public void onIntensityChanged(int i) {
                beautyView.resetPreview();
                beautyView.invalidate();
            }
        }, 100, false);
        colorAdapter.setValueChangeListener(new BeautyView.ValueChangeListener() {
            @Override
            public void onValueChanged(int i) {
                colorIndex = i;
                // While faceDetecting is set, a value change only records the index.
                if (!faceDetecting) {
                    if (!beautyView.blurReady) {
                        beautyView.buildSmoothStroke();
                    }
                }
                // The flag is read again after the build call, so a build that sets it lets the
                // task start in the same callback.
                if (!faceDetecting) {
                    if (beautyView.blurReady) {
                        // Each value change starts a new task on the shared thread pool, so
                        // several can run at once.
                        new EyeColorTask(beautyView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

    }

    public void setupBlurSlider() {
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
                        new SlimTask(beautyView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    public void setupShadeSlider() {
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
                    if (!beautyView.dirtyAcne) {
                        beautyView.buildEffectMask(1);
                    }
                }
                if (!faceDetecting) {
                    if (beautyView.dirtyAcne) {
                        new ColorTask(beautyView).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    public void setupContourSlider() {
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

    public void setupColorPalette() {

        // workingBitmap is created lazily as a mutable ARGB_8888 copy, so sourceBitmap must be set
        // before this runs.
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
        // ColorPalette.colors needs at least 33 entries, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(ColorPalette.colors, 0, list, 0, 33);
        colorPicker = new BlushTask(list, paletteListener, R.color.lib_footer_second_bg, R.color.colorAccent, 100, false);
        colorPicker.setPaletteChangeListener(new BlushTask.PaletteChangeListener() {
            @Override
            public void onPaletteSelected(int paletteIndex) {
                selectedFilterIndex = paletteIndex;
            }
        });
    }

    // 用遮罩填充区域并融合
    private void drawMaskedRegions(List<AutoBeautyTask> leftPoints, List<AutoBeautyTask> rightPoints, Bitmap srcBitmap, Rect bounds, Canvas canvas, int mode) {
        Paint xferPaint = new Paint();
        // SRC_IN keeps the drawn layer only where the destination already has alpha, which limits
        // the colour to the filled region.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Both lists must be non-empty; if either is null or empty, nothing is drawn.
        if (leftPoints != null && leftPoints.size() != 0 && rightPoints != null && rightPoints.size() != 0) {
            List<AutoBeautyTask> smoothLeft = AutoBeautyTask.buildCurve(leftPoints, 2, 20);
            List<AutoBeautyTask> smoothRight = AutoBeautyTask.buildCurve(rightPoints, 2, 20);

            Path leftPath = AcneTask.toPath(smoothLeft);
            Path rightPath = AcneTask.toPath(smoothRight);

            // Moves the path from view coordinates into bounds-local coordinates. A point at (120,
            // 80) with bounds at (100, 50) becomes (20, 30).
            leftPath.offset(-bounds.left, -bounds.top);
            rightPath.offset(-bounds.left, -bounds.top);


            Rect leftBounds = AcneTask.boundsOf(leftPath, srcBitmap);
            Rect rightBounds = AcneTask.boundsOf(rightPath, srcBitmap);

            Paint layerPaint = new Paint();
            layerPaint.setColor(AcneTask.dominantColor(srcBitmap, leftBounds));

            // A region bound with zero width or height makes createBitmap throw
            // IllegalArgumentException.
            Bitmap leftOverlay = Bitmap.createBitmap(leftBounds.width(), leftBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas overlayCanvas = new Canvas();
            AcneTask.fillRegion(overlayCanvas, leftPath, leftBounds, srcBitmap, leftOverlay, layerPaint);

            // The paint colour is set again before the right fill, so each side uses the dominant
            // colour of its own region.
            layerPaint.setColor(AcneTask.dominantColor(srcBitmap, rightBounds));
            Bitmap rightOverlay = Bitmap.createBitmap(rightBounds.width(), rightBounds.height(), Bitmap.Config.ARGB_8888);
            AcneTask.fillRegion(overlayCanvas, rightPath, rightBounds, srcBitmap, rightOverlay, layerPaint);

            // Moves each path again into its own overlay. With leftBounds at (10, 20), the point
            // (20, 30) becomes (10, 10), and the overlay is drawn back at (10, 20).
            leftPath.offset(-leftBounds.left, -leftBounds.top);
            rightPath.offset(-rightBounds.left, -rightBounds.top);

            Bitmap result1 = AcneTask.blendRegion(overlayCanvas, leftOverlay, leftPath, layerPaint, xferPaint, mode);
            if (result1 != null && !result1.isRecycled()) {
                canvas.drawBitmap(result1, leftBounds.left, leftBounds.top, null);
            }

            Bitmap result2 = AcneTask.blendRegion(overlayCanvas, rightOverlay, rightPath, layerPaint, xferPaint, mode);
            if (result2 != null && !result2.isRecycled()) {
                canvas.drawBitmap(result2, rightBounds.left, rightBounds.top, null);
            }

            result2.recycle();
            leftOverlay.recycle();
            rightOverlay.recycle();
        }
    }

    // 显示提示
    private void showSaveDialog() {
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(activity, R.style.AppCompatAlertDialogStyle);
        builder.b(getString(R.string.saveAlert)).a(true).a(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                saveAndGoToSelect();   // 保存
            }
        }).b(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).c(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BeautyActivity.this, SelectBeautyImage.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the selection
                // screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        confirmDialog = builder.b();
        confirmDialog.show();
    }

    private void saveAndGoToSelect() {
        cachedBitmap = captureView2(beautyView);
        cachedBitmap = cropToContent(cachedBitmap); // 去透明
        saveBitmap(cachedBitmap);

        Intent intent = new Intent(BeautyActivity.this, SelectBeautyImage.class);
        // Same navigation as No, but only after the image has been written.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * Writes a JPEG in the same way as exportBitmap and sets dataPath.
     */
    private void saveBitmap(Bitmap bitmap) {
        eyeBagPath = true;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + AppConstants.folderName);
        dir.mkdirs();
        String theDateStr1 = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageName = theDateStr1 + ".jpg";
        File file = new File(dir, imageName);
        file.renameTo(file);
        String imagePath = "file://" + sdCard.getAbsolutePath() + "/" + AppConstants.folderName + "/" + imageName;
        BeautyActivity.dataPath = sdCard.getAbsolutePath() + "/" + AppConstants.folderName + "/" + imageName;
        OutputStream outFile;
        try {
            outFile = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
            outFile.flush();
            outFile.close();
            // 通知媒体库
            Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath)));
            sendBroadcast(media);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
