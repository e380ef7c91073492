package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.ads.InterstitialAd;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.tool.beauty.plus.beautycamplus.R;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class BeautyActivity extends AppCompatActivity {
    public static String imagePath;
    /**
     * Static, so the value is shared by all instances and outlives this activity.
     */
    public static Bitmap resultBitmap;
    public static String dataPath;
    TextView autoModeLabel;
    TextView manualModeLabel;
    SeekBar intensitySeekBar;
    ImageView undoButton;
    BeautyCanvasView beautyView;
    ImageView beforeView;
    ImageView afterView;
    ImageView blushStyle3;
    ImageView blushStyle4;
    LinearLayout toolbarLayout;
    Animation animation;
    BeautyView colorAdapter;
    RecyclerView effectList;
    SeekBar intensitySeekBar2;
    TextView labelText;
    EffectFragment effectFragment;
    int colorIndex;
    Bitmap sourceBitmap;
    LinearLayout brushLayout;
    TextView effectBitmap;
    int currentPage;
    int imageWidth;
    private ImageView cancelButton;
    private ImageView applyAutoButton;
    private ImageView enlargeButton;
    private ImageView brightenButton;
    private ImageView lipButton;
    private ImageView blushButton;
    private ImageView baseButton;
    private ImageView eyeColorButton;
    private ImageView acneButton;
    private TextView labelText2;
    TextView actionLabel;
    ViewGroup mainLayout;
    Switch mouthSwitch;
    View cursorView;
    int baseSelection;
    int blushSelection;
    int eyeColorSelection;
    int selectedFilterIndex;
    private RectF cropRect;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.i_2 rewardedAd;
    ProgressDialog beautifyDialog;
    AcneInitTask acneTask;
    ProgressDialog progressDialog;
    View autoManualContainer;
    SeekBar autoSeekBar;
    SeekBar blurSeekBar;
    TextView editLabel;
    /**
     * View modes passed to setViewMode: most tools use defaultMode and acne uses acneMode.
     */
    int defaultMode = 1;
    int acneMode = 3;
    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    /**
     * The tool that opened landmark editing, kept while currentMode is LANDMARK.
     */
    BeautyMode pendingTool = BeautyMode.NONE;
    Context context = this;
    boolean dirty = false;
    boolean autoApplying = false;
    boolean eyeBagEnabled = true;
    boolean faceDetecting = true;
    boolean mouthOpen = true;
    int intensity = 0;
    int imageSize = 0;
    boolean applying = false;
    boolean applied = false;

    // A draggable landmark handle shown while editing face landmarks.
    private class LandmarkMarker {
        int radius;
        int x;
        int y;
        int startX;
        int startY;
        int color;
        int index;

        /**
         * Every marker built here starts with its start position equal to its current position.
         */
        LandmarkMarker(int x1, int y1, int radius1, int startX1, int startY1, int color1, int index1) {
            radius = radius1;
            x = x1;
            y = y1;
            startX = startX1;
            startY = startY1;
            color = color1;
            index = index1;
        }
    }

    /**
     * APPLY and CANCEL record the last action. LANDMARK is active while points are being dragged.
     */
    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    // Handles clicks from the tool buttons, panels and apply/cancel actions of the editor.
    public void myClickHandler(View v) {
        int id = v.getId();

        if (id == R.id.beauty_action_apply
                || id == R.id.beauty_action_apply_auto
                || id == R.id.beauty_action_apply_color) {

            // While landmark editing is active, apply only commits the landmark change and
            // returns. The panel and the "Face Editor" label stay as they are.
            if (currentMode.equals(BeautyMode.LANDMARK)) {

                editLabel.setText(R.string.intensity);
                applyCurrentMode();

                return;
            }

            actionLabel.setText("Face Editor");
            switchPanel(4);

            // While eyeBagEnabled is false, the panel still switches but nothing is committed and
            // currentMode is left unchanged.
            if (eyeBagEnabled) {

                beautyView.params.filterIndex = selectedFilterIndex;

                // Skips committing while an auto result is still being applied in AUTO mode.
                if (!(autoApplying && currentMode.equals(BeautyMode.AUTO))) {

                    // Acne mode commits from cachedBitmap, which holds the acne strokes. Every
                    // other mode first restores sourceCanvas and displayCanvas from the untouched
                    // copies. The canvases must be restored before applyCurrentMode runs so that
                    // it draws on a clean base.
                    if (currentMode.equals(BeautyMode.ACNE)) {

                        if (beautyView.cachedBitmap != null && !beautyView.cachedBitmap.isRecycled()) {

                            beautyView.sourceCanvas.drawBitmap(beautyView.cachedBitmap, 0, 0, beautyView.strokePaint);
                            beautyView.workCanvas.drawBitmap(beautyView.cachedBitmap, 0, 0, beautyView.strokePaint);
                        }
                    }

                    if (!currentMode.equals(BeautyMode.ACNE)) {

                        beautyView.sourceCanvas.drawBitmap(beautyView.originalCopy, 0, 0, beautyView.strokePaint);
                        beautyView.displayCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                    }

                    applyCurrentMode();

                    // An active filter is committed here for every mode except acne.
                    if (effectFragment.getFilterState().isActive()) {

                        if (!currentMode.equals(BeautyMode.ACNE)) {

                            effectFragment.commitFilter();
                        }
                    }

                    // applied and the APPLY state mark that the last action was a commit. Cancel
                    // sets them back to false and CANCEL.
                    applied = true;
                    currentMode = BeautyMode.APPLY;
                    beautyView.fitToView(imageWidth, currentPage);
                }
            }

        } else if (id == R.id.beauty_action_cancel
                || id == R.id.beauty_action_cancel_auto
                || id == R.id.beauty_action_cancel_color) {

            if (currentMode.equals(BeautyMode.LANDMARK)) {

                editLabel.setText(R.string.intensity);
                revertCurrentMode();

                return;
            }

            actionLabel.setText("Face Editor");
            switchPanel(4);

            if (eyeBagEnabled) {

                selectedFilterIndex = beautyView.params.filterIndex;
                revertCurrentMode();

                if (effectFragment.getFilterState().isActive()) {

                    beautyView.workCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                    effectFragment.commitFilter();

                } else {

                    beautyView.workCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                    beautyView.displayCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                }

                // After the work canvas is restored, the stored filter is reapplied so the working
                // bitmap matches the committed state.
                EffectFragment.applyFilter(beautyView.params.filterIndex, beautyView.workingBitmap);
                beautyView.fitToView(imageWidth, currentPage);
                applied = false;
                currentMode = BeautyMode.CANCEL;
            }

        } else if (id == R.id.beauty_button_filter) {

            actionLabel.setText(R.string.filter);
            showEffectFragment();
            switchPanel(2);
            EffectFragment.applyFilter(beautyView.params.filterIndex, beautyView.originalCopy);

        } else if (id == R.id.beauty_auto) {

            actionLabel.setText(R.string.auto);
            currentMode = BeautyMode.AUTO;
            switchPanel(3);

            setupColorPalette();

            autoSeekBar.setProgress(0);
            beautyView.strength = 0;

            // Auto beauty is only computed once face detection has finished and no auto apply is
            // running. Otherwise only the slider is reset.
            if (eyeBagEnabled && !faceDetecting && !autoApplying) {

                beautyView.getAutoBeautyBitmapFromBuffer();
            }

        } else if (id == R.id.beauty_button_skin) {
            actionLabel.setText(R.string.skin);
            setViewMode(defaultMode);
            currentMode = BeautyMode.SKIN;
            switchPanel(0);
            labelText.setVisibility(View.INVISIBLE);
            intensitySeekBar.setProgress(0);

        } else if (id == R.id.beauty_button_acne
                || id == R.id.beauty_panel_auto
                || id == R.id.beauty_panel_manual) {

            actionLabel.setText(R.string.acne);

            // Lazily creates separate mutable ARGB_8888 copies of sourceCopy. A recycled bitmap is
            // replaced, not reused.
            if (beautyView.tempBitmap == null || beautyView.tempBitmap.isRecycled()) {

                beautyView.tempBitmap = beautyView.sourceCopy.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (beautyView.cachedBitmap == null || beautyView.cachedBitmap.isRecycled()) {

                beautyView.cachedBitmap = beautyView.sourceCopy.copy(Bitmap.Config.ARGB_8888, true);
            }

            manualModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual, 0, 0);
            autoModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto_disabled, 0, 0);

            undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);

            // effective is true only for the acne button. The manual-panel click then shares the
            // branch below with it, but takes the paths meant for a non-acne entry.
            boolean effective = false;

            if (id == R.id.beauty_button_acne) {

                setViewMode(acneMode);
                currentMode = BeautyMode.ACNE;
                switchPanel(0);
                labelText.setVisibility(View.INVISIBLE);
                effective = true;
            }

            // The auto panel turns off whitening touch mode and resets the blur slider and
            // strength to 0.
            if (id == R.id.beauty_panel_auto) {

                beautyView.isWhitening = false;
                manualModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual_disabled, 0, 0);
                autoModeLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto, 0, 0);
                undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                blurSeekBar.setProgress(0);
                beautyView.strength = 0;

            } else if (id == R.id.beauty_panel_manual || effective) {

                if (eyeBagEnabled) {

                    // On entry to acne mode, the work canvas is rebuilt from sourceCopy when no
                    // filter is active, and from workingBitmap when one is.
                    if (effective && !effectFragment.getFilterState().isActive()) {

                        beautyView.workCanvas.drawBitmap(beautyView.sourceCopy, 0, 0, beautyView.strokePaint);
                        EffectFragment.applyFilter(beautyView.params.filterIndex, beautyView.originalCopy);

                    } else if (effective && effectFragment.getFilterState().isActive()) {

                        beautyView.workCanvas.drawBitmap(beautyView.workingBitmap, 0, 0, beautyView.strokePaint);

                        EffectFragment.applyFilter(beautyView.params.filterIndex, beautyView.originalCopy);

                    } else if (!effective) {

                        // A manual-panel click restores the work canvas from tempBitmap, if it is
                        // still valid.
                        if (beautyView.tempBitmap != null && !beautyView.tempBitmap.isRecycled()) {

                            beautyView.workCanvas.drawBitmap(beautyView.tempBitmap, 0, 0, beautyView.strokePaint);
                        }

                        EffectFragment.applyFilter(beautyView.params.filterIndex, beautyView.originalCopy);

                    } else if (!effective && effectFragment.getFilterState().isActive()) {

                        beautyView.workCanvas.drawBitmap(beautyView.workingBitmap, 0, 0, beautyView.strokePaint);
                        EffectFragment.applyFilter(beautyView.params.filterIndex, beautyView.originalCopy);
                    }
                }

                // Whitening is switched on only after the work canvas has been prepared above.
                beautyView.isWhitening = true;

                // dirtyLayout means initLayout has already run, so the slider is taken from the
                // current radius instead of the defaults.
                if (beautyView.dirtyLayout) {

                    // Converts the stored radius back to slider units. It multiplies by fitScale,
                    // subtracts 10, truncates to int and then doubles, so the progress is always
                    // even. For example, fitScale 0.5 and eyeRadius 34 give 34 * 0.5 - 10 = 7, so
                    // progress is 14.
                    blurSeekBar.setProgress((int) (beautyView.eyeRadius * beautyView.fitScale - 10f) * 2);

                } else {

                    beautyView.initLayout();
                    blurSeekBar.setProgress(15);

                    // This is the inverse of the mapping above, using the default of 17 that
                    // matches progress 15 (15 / 2 + 10 = 17.5, truncated). With fitScale 0.5 the
                    // radius becomes 34. Reading it back later yields 14, not 15, because of the
                    // truncation and doubling.
                    beautyView.eyeRadius = (int) (17f / beautyView.fitScale);
                }

                // The undo icon is enabled only while pending strokes exist.
                if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                    undoButton.setImageResource(R.drawable.beauty_ic_undo);
                }
            }

        } else if (id == R.id.beauty_button_slim) {

            actionLabel.setText(R.string.slim);
            setViewMode(defaultMode);
            currentMode = BeautyMode.SLIM;
            switchPanel(0);
            labelText.setVisibility(View.INVISIBLE);

            // The slim slider is synced from params only after face detection has finished.
            if (!faceDetecting) {

                intensitySeekBar.setProgress(beautyView.params.slimLevel);
            }

        } else if (id == R.id.beauty_button_eye_bag) {
            actionLabel.setText(R.string.eyebag);
            setViewMode(defaultMode);
            currentMode = BeautyMode.EYEBAG;
            switchPanel(0);
            labelText.setVisibility(View.INVISIBLE);
            intensitySeekBar.setProgress(beautyView.params.eyeBagLevel);
            beautyView.strength = beautyView.params.eyeBagLevel;

        } else if (id == R.id.beauty_button_enlarge) {
            actionLabel.setText(R.string.enlarge);
            setViewMode(defaultMode);
            currentMode = BeautyMode.ENLARGE;
            switchPanel(0);
            labelText.setVisibility(View.INVISIBLE);
            intensitySeekBar.setProgress(beautyView.params.enlargeLevel);
            beautyView.strength = beautyView.params.enlargeLevel;

        } else if (id == R.id.beauty_button_brighten) {
            actionLabel.setText(R.string.bright);
            setViewMode(defaultMode);
            currentMode = BeautyMode.BRIGHTEN;
            switchPanel(0);
            labelText.setVisibility(View.INVISIBLE);
            intensitySeekBar.setProgress(beautyView.params.brightenLevel);
            beautyView.strength = beautyView.params.brightenLevel;

        } else if (id == R.id.beauty_button_lips) {
            labelText.setVisibility(View.INVISIBLE);
            actionLabel.setText(R.string.lip);
            setViewMode(defaultMode);

            currentMode = BeautyMode.LIP;
            brushLayout.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.INVISIBLE);

            switchPanel(5);

            // Colour tools start at strength 15 so that the view matches the slider.
            intensitySeekBar2.setProgress(15);
            beautyView.strength = 15;

            setupSmoothSlider();

            colorAdapter.setSelectedPosition(colorIndex);
            effectList.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_teeth) {
            labelText.setVisibility(View.INVISIBLE);
            actionLabel.setText(R.string.teeth);
            setViewMode(defaultMode);
            currentMode = BeautyMode.TEETH;
            switchPanel(0);
            intensitySeekBar.setProgress(0);
            beautyView.strength = 0;

        } else if (id == R.id.beauty_button_eyecolor) {
            labelText.setVisibility(View.VISIBLE);
            actionLabel.setText(R.string.eyecolor);
            setViewMode(defaultMode);
            currentMode = BeautyMode.EYECOLOR;
            brushLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.INVISIBLE);

            switchPanel(5);
            intensitySeekBar2.setProgress(15);
            beautyView.strength = 15;

            setupBlurSlider();
            colorAdapter.setSelectedPosition(eyeColorSelection);
            effectList.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_base) {
            actionLabel.setText(R.string.base);
            setViewMode(defaultMode);
            currentMode = BeautyMode.BASE;
            brushLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.INVISIBLE);
            switchPanel(5);
            labelText.setVisibility(View.INVISIBLE);
            intensitySeekBar2.setProgress(15);
            beautyView.strength = 15;

            setupShadeSlider();
            colorAdapter.setSelectedPosition(baseSelection);
            effectList.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_blush) {
            actionLabel.setText(R.string.blush);
            setViewMode(defaultMode);
            currentMode = BeautyMode.BLUSH;
            brushLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
            switchPanel(5);

            labelText.setVisibility(View.INVISIBLE);
            intensitySeekBar2.setProgress(15);
            beautyView.strength = 15;

            setupContourSlider();
            colorAdapter.setSelectedPosition(blushSelection);
            effectList.setAdapter(colorAdapter);

            // Highlights style 1 by default. Unlike the style buttons, this neither calls
            // setBlushStyle nor starts a task.
            beforeView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            afterView.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);

        } else if (id == R.id.beauty_edit_reset) {
            beautyView.setScaleMatrix(1);

        } else if (id == R.id.beauty_button_save_image) {
            switchPanel(4);
            exportAndShare();

        } else if (id == R.id.beauty_button_cancel_image) {
            showSaveDialog();

        } else if (id == R.id.beauty_button_save_reset) {

            // Reset redraws the original bitmap into all three canvases before restarting the
            // auto, smooth and acne tasks, so those tasks start from the original image.
            labelText2.setTextColor(getResources().getColorStateList(R.color.icon_color));
            beautyView.sourceCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            beautyView.workCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            beautyView.displayCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            beautyView.startAutoTask();
            beautyView.startSmoothTask();
            beautyView.startAcneTask();

            if (beautyView.pendingPointers != null && beautyView.pendingPointers.size() > 0) {
                beautyView.pendingPointers.clear();
            }

            // Clearing params, the filter selection and every dirty flag returns the view to its
            // freshly loaded state.
            beautyView.params.reset();
            selectedFilterIndex = 0;
            effectFragment.getFilterState().reset();
            beautyView.fillReady = false;
            beautyView.dirtyMasks = false;
            beautyView.dirtyPreview = false;
            beautyView.dirtyLandmarks = false;
            beautyView.dirtyLayout = false;

            switchPanel(4);
            beautyView.invalidate();

        } else if (id == R.id.button_straighten_rotate_left) {
            // setScaleMatrix codes as used here: 1 is reset, 2 is rotate right, 3 is rotate left,
            // 4 is horizontal flip and 5 is vertical flip.
            beautyView.setScaleMatrix(3);

        } else if (id == R.id.button_straighten_rotate_right) {
            beautyView.setScaleMatrix(2);

        } else if (id == R.id.button_straighten_flip_horizontal) {
            beautyView.setScaleMatrix(4);

        } else if (id == R.id.button_straighten_flip_vertical) {
            beautyView.setScaleMatrix(5);

        } else if (id == R.id.beauty_undo) {

            // Undo always switches to acne mode. Strokes are only removed while whitening touch
            // mode is on.
            currentMode = BeautyMode.ACNE;

            if (beautyView.isWhitening) {

                // Guards against removing from an empty list. Removing the last stroke disables
                // the undo icon.
                if (beautyView.pendingPointers.size() > 0) {
                    beautyView.pendingPointers.remove(lastElement(beautyView.pendingPointers));
                }

                if (beautyView.pendingPointers.size() == 0) {
                    undoButton.setImageResource(R.drawable.beauty_ic_undo_disabled);
                }

                // The remaining strokes are recommitted after removal so the image reflects the
                // shortened list.
                beautyView.commitStrokes();
                beautyView.resetPreview();
                beautyView.invalidate();
            }

        } else if (id == R.id.beauty_help) {

            if (mainLayout == null) {
                mainLayout = findViewById(R.id.beauty_main_layout);
            }

            if (cursorView == null) {
                cursorView = getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
            }

            // The help overlay is inflated once and added to the layout only while it has no
            // parent, which prevents a second addView of the same view.
            if (cursorView.getParent() == null) {

                mainLayout.addView(cursorView);
            }

            if (cursorView.getVisibility() != View.VISIBLE) {
                cursorView.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.beauty_acne_help_layout) {

            if (cursorView != null) {

                if (cursorView.getVisibility() == View.VISIBLE) {
                    cursorView.setVisibility(View.GONE);
                }
            }

        } else if (id == R.id.beauty_button_landmark_edit) {

            // Landmark editing needs both eyes' points and both lens centres. If any is missing,
            // the click is ignored with no feedback.
            if (currentMode.equals(BeautyMode.EYECOLOR)) {

                if (beautyView.leftPoints == null || beautyView.leftPoints.size() == 0)
                    return;

                if (beautyView.rightPoints == null || beautyView.rightPoints.size() == 0)
                    return;

                if (beautyView.leftLensCenter == null || beautyView.rightLensCenter == null)
                    return;

            } else if (currentMode.equals(BeautyMode.TEETH)) {

                // Teeth editing needs a non-empty outline.
                if (beautyView.outlinePoints == null)
                    return;

                if (beautyView.outlinePoints.size() == 0)
                    return;

            } else if (currentMode.equals(BeautyMode.LIP)) {

                if (beautyView.outlinePoints != null && beautyView.outlinePoints.size() != 0
                        && beautyView.contourPoints != null && beautyView.contourPoints.size() == 0) {
                    return;
                }
                return;
            }

            switchPanel(0);
            labelText.setVisibility(View.INVISIBLE);

            if (imageSize != 0) {

                // The magnifier radius is a sixth of the image size. For example, 720 gives a
                // radius of 120 and a 240 x 240 magnifier rect.
                beautyView.magnifierRadius = imageSize / 6;

            } else {

                // Falls back to the source bitmap's width while imageSize is still 0.
                beautyView.magnifierRadius = sourceBitmap.getWidth() / 6;
            }

            // These rects and the paint are created only on the first landmark edit and reused
            // afterwards. The paint settings below are reapplied every time.
            if (beautyView.magnifierRect == null) {

                beautyView.magnifierRect = new Rect(0, 0, beautyView.magnifierRadius * 2, beautyView.magnifierRadius * 2);
            }

            if (beautyView.cornerRect == null) {

                // Anchors the second rect to the right edge of an imageSize-wide area. With 720
                // and radius 120 this is (480, 0, 720, 240).
                beautyView.cornerRect = new Rect(imageSize - beautyView.magnifierRadius * 2, 0, imageSize, beautyView.magnifierRadius * 2);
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

            beautyView.borderPaint.setColor(Color.WHITE);
            beautyView.borderPaint.setStrokeWidth(1);
            beautyView.borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            beautyView.borderPaint.setAntiAlias(true);

            if (currentMode.equals(BeautyMode.EYECOLOR)) {

                editLabel.setText(R.string.iris);
                intensitySeekBar.setProgress(12);
                pendingTool = BeautyMode.EYECOLOR;
                currentMode = BeautyMode.LANDMARK;

                // LinkedHashSet keeps markers in insertion order: left lens centre, left points,
                // right lens centre, right points. Lens centres use index -1 and a radius of
                // lensRadius / 5, which sets them apart from point markers with radius 5 and their
                // landmark index.
                beautyView.previewSpots = new LinkedHashSet<>(14);
                beautyView.spotsMap = new SparseArray<>(1);
                beautyView.activePointers = new HashSet<>(1);

                if (beautyView.leftLensCenter != null) {

                    beautyView.previewSpots.add(new LandmarkMarker(
                            beautyView.leftLensCenter.x,
                            beautyView.leftLensCenter.y, beautyView.lensRadius / 5,
                            beautyView.leftLensCenter.x, beautyView.leftLensCenter.y,
                            Color.YELLOW, -1));
                }

                if (beautyView.leftPoints != null) {

                    for (LandmarkPoint point : beautyView.leftPoints) {

                        beautyView.previewSpots.add(new LandmarkMarker(
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, 5,
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, Color.WHITE, point.getIndex()));
                    }
                }

                if (beautyView.rightLensCenter != null) {

                    beautyView.previewSpots.add(new LandmarkMarker(
                            beautyView.rightLensCenter.x,
                            beautyView.rightLensCenter.y, beautyView.lensRadius / 5,
                            beautyView.rightLensCenter.x, beautyView.rightLensCenter.y,
                            Color.YELLOW, -1));
                }

                if (beautyView.rightPoints != null) {

                    for (LandmarkPoint point : beautyView.rightPoints) {

                        beautyView.previewSpots.add(new LandmarkMarker(
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, 5,
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, Color.WHITE, point.getIndex()));
                    }
                }

                // Copies the current points into params only when the source list is non-empty. An
                // empty detection therefore leaves the earlier copy in params untouched.
                if (beautyView.params.leftPoints != null) {

                    if (beautyView.leftPoints != null && beautyView.leftPoints.size() != 0) {

                        beautyView.params.leftPoints.clear();
                        beautyView.params.leftPoints.addAll(beautyView.leftPoints);
                    }
                }

                if (beautyView.params.rightPoints != null) {

                    if (beautyView.rightPoints != null && beautyView.rightPoints.size() != 0) {

                        beautyView.params.rightPoints.clear();
                        beautyView.params.rightPoints.addAll(beautyView.rightPoints);
                    }
                }

                if (beautyView.params.leftLensCenter != null) {

                    if (beautyView.leftLensCenter != null) {

                        // Writes coordinates into the existing params objects instead of replacing
                        // the references. A null params centre is never created here.
                        beautyView.params.leftLensCenter.x = beautyView.leftLensCenter.x;
                        beautyView.params.leftLensCenter.y = beautyView.leftLensCenter.y;
                    }
                }

                if (beautyView.params.rightLensCenter != null) {

                    if (beautyView.rightLensCenter != null) {

                        beautyView.params.rightLensCenter.x = beautyView.rightLensCenter.x;
                        beautyView.params.rightLensCenter.y = beautyView.rightLensCenter.y;
                    }
                }

                beautyView.invalidate();

            } else if (currentMode.equals(BeautyMode.LIP)) {

                editLabel.setVisibility(View.INVISIBLE);
                intensitySeekBar.setVisibility(View.INVISIBLE);

                pendingTool = BeautyMode.LIP;
                currentMode = BeautyMode.LANDMARK;

                beautyView.previewSpots = new LinkedHashSet<>(20);
                beautyView.spotsMap = new SparseArray<>(1);
                beautyView.activePointers = new HashSet<>(1);

                if (beautyView.contourPoints != null) {

                    for (LandmarkPoint point : beautyView.contourPoints) {

                        beautyView.previewSpots.add(new LandmarkMarker(
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, 5,
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, Color.BLUE, point.getIndex()));
                    }

                    if (beautyView.params.contourPoints != null) {

                        beautyView.params.contourPoints.clear();
                        beautyView.params.contourPoints.addAll(beautyView.contourPoints);
                    }
                }

                if (beautyView.outlinePoints != null) {

                    for (LandmarkPoint point : beautyView.outlinePoints) {

                        beautyView.previewSpots.add(new LandmarkMarker(
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, 5,
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, Color.CYAN, point.getIndex()));
                    }

                    if (beautyView.params.outlinePoints != null) {

                        beautyView.params.outlinePoints.clear();
                        beautyView.params.outlinePoints.addAll(beautyView.outlinePoints);
                    }
                }

                beautyView.invalidate();

            } else if (currentMode.equals(BeautyMode.TEETH)) {

                editLabel.setVisibility(View.INVISIBLE);
                intensitySeekBar.setVisibility(View.INVISIBLE);

                pendingTool = BeautyMode.TEETH;
                currentMode = BeautyMode.LANDMARK;

                beautyView.previewSpots = new LinkedHashSet<>(8);
                beautyView.spotsMap = new SparseArray<>(1);
                beautyView.activePointers = new HashSet<>(1);

                // With no outline, the controls are restored and TEETH mode is reinstated before
                // returning, so the mode does not stay stuck in LANDMARK.
                if (beautyView.outlinePoints == null || beautyView.outlinePoints.size() == 0) {

                    switchPanel(0);

                    editLabel.setVisibility(View.VISIBLE);
                    intensitySeekBar.setVisibility(View.VISIBLE);

                    currentMode = BeautyMode.TEETH;

                    return;
                }

                if (beautyView.outlinePoints != null) {

                    for (LandmarkPoint point : beautyView.outlinePoints) {

                        beautyView.previewSpots.add(new LandmarkMarker(
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, 5,
                                (int) point.getPoint().x,
                                (int) point.getPoint().y, Color.CYAN, point.getIndex()));
                    }

                    if (beautyView.params.outlinePoints != null) {

                        beautyView.params.outlinePoints.clear();
                        beautyView.params.outlinePoints.addAll(beautyView.outlinePoints);
                    }
                }

                beautyView.invalidate();
            }

        } else if (id == R.id.beauty_action_switch_mouth) {

            // Records the switch state for the mouth setting. The label follows the checked state.
            if (mouthSwitch.isChecked()) {

                effectBitmap.setText(R.string.mouth_open);
                mouthOpen = true;

                return;
            }

            effectBitmap.setText(R.string.mouth_closed);
            mouthOpen = false;

        } else if (id == R.id.blush_style_1) {
            beforeView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            afterView.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);
            // Each style click starts a new BlushTask on the shared thread pool. Rapid clicks can
            // therefore run several tasks at once.
            beautyView.setBlushStyle(1);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else if (id == R.id.blush_style_2) {
            beforeView.setBackgroundColor(Color.TRANSPARENT);
            afterView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);
            beautyView.setBlushStyle(2);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else if (id == R.id.blush_style_3) {
            beforeView.setBackgroundColor(Color.TRANSPARENT);
            afterView.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            blushStyle4.setBackgroundColor(Color.TRANSPARENT);
            beautyView.setBlushStyle(3);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else if (id == R.id.blush_style_4) {
            beforeView.setBackgroundColor(Color.TRANSPARENT);
            afterView.setBackgroundColor(Color.TRANSPARENT);
            blushStyle3.setBackgroundColor(Color.TRANSPARENT);
            blushStyle4.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            beautyView.setBlushStyle(4);
            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } else {

            // Any other id is handed to the effect fragment. Its own cancel and ok buttons also
            // return to the main panel.
            if (effectFragment != null) {

                effectFragment.handleClick(id);
            }

            if (id == R.id.button_lib_cancel || id == R.id.button_lib_ok) {

                switchPanel(4);
            }
        }
    }
}
