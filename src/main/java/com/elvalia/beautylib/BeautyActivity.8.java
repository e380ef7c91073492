package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.facebook.ads.InterstitialAd;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Editing screen for the beauty tools. The canvas view below is an inner class, so it reads
 * sourceBitmap, imageSize and the task flags directly from this activity.
 */
public class BeautyActivity extends AppCompatActivity {

    SmoothingTask autoBeautyTask;

    //--- CANVAS VIEW ---//
    BeautyCanvasView beautyView;

    // --- UI COMPONENTS ---//
    SeekBar intensitySeekBar;
    TextView actionLabel;
    int brushCount;
    SkinSmoothTask applyTask;

    //--- IMAGE DATA ---//
    Bitmap sourceBitmap;

    // --- ICONS & STATES ---//
    private ImageView beforeIcon;
    private ImageView afterIcon;
    private ImageView baseButton;
    private ImageView baseEraseButton;
    private ImageView blushButton;
    private ImageView blushEraseButton;
    private ImageView acneButton;
    private ImageView acneEraseButton;
    private ImageView liquifyButton;
    private ImageView enlargeButton;
    private TextView labelText;
    TextView labelText2;
    Switch mouthSwitch;
    View fragmentContainer;
    int baseCount;
    int blushCount;
    private ImageView chinButton;
    private ImageView browButton;

    //--- CROP AREA ---//
    private RectF cropRect;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.i_2 googleAd;
    ProgressDialog progressDialog;
    BeautyActivity.AcneInitTask acneTask;

    //--- CONTEXT ---//
    Activity activity = this;
    Context context = this;

    //--- FLAGS ---//
    boolean acneRunning = false;
    boolean autoApplying = false;
    boolean faceDetecting = true;
    boolean eyeBagEnabled = true;
    boolean compareRunning = false;
    int imageSize = 0;
    boolean applied = false;

    /**
     * Draws the image being edited. It owns the working bitmaps, the magnifier state, touch
     * bookkeeping and the landmark segments handed to BeautyEffect.
     */
    public class BeautyCanvasView extends View {

        //--- PAINT & BITMAP ---//
        Bitmap faceBitmap;
        Bitmap bluredFaceBitmap;

        Rect topCornerRect;

        //--- FACIAL LANDMARK ---//
        BeautyEffect landmark;

        Rect faceRect;

        //--- LANDMARK-EYE & LANDMARK-RECT ---//
        Rect leftRect;
        Rect rightRect;

        //--- TOUCH POINTERS ---//
        SparseArray<TouchPoint> touchPoints;
        HashSet<TouchPoint> activePointers;
        LinkedHashSet<PointerEvent> pendingPointers;

        //--- MAGNIFIER ---//
        int magnifierRadius;
        RectF magnifierRectF;
        RectF touchRectF;
        Matrix matrix;
        Matrix inverseMatrix;
        Rect leftMagnifierRect;
        Rect rightMagnifierRect;
        Rect roiRect;

        Vec2 leftCp0, rightCp0;

        Path rightPath, leftPath;
        Rect rightBound, leftBound;
        Bitmap maskBitmap, maskBitmap1;

        //--- BRUSH ---//
        Paint brushPaint;
        Bitmap brushBitmap;
        Path brushPath;
        Bitmap previewBitmap;
        int[] pixels;

        Runnable invalidateTask;

        int animFrame = 0;
        int animSteps = 20;
        boolean touchDown = false;
        boolean dynamicInit = true;
        float fitScale = 0.1f;
        float[] matrixValues = new float[9];

        //--- WORKING BITMAPS ---//
        Bitmap backupBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        /**
         * The three working bitmaps are mutable ARGB_8888 copies of sourceBitmap, taken while the
         * view is constructed. sourceBitmap must therefore be set before the constructor runs, and
         * replacing it later does not reach these copies. The main canvas below draws into
         * mutableBitmap.
         */
        public Bitmap mutableBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap blurBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // main canvas
        Canvas canvas = new Canvas(mutableBitmap);
        /**
         * This canvas has no bitmap of its own. It is passed to AcneTask.drawMaskedRegion along
         * with the mask bitmap to draw into.
         */
        Canvas maskCanvas = new Canvas();
        PointInfo pointInfo = new PointInfo();
        Paint rectPaint = new Paint();

        int touchState;
        Paint paint;
        Paint borderPaint;

        List<AutoBeautyTask> leftPoints;
        List<AutoBeautyTask> rightPoints;
        List<AutoBeautyTask> maskPoints;
        List<AutoBeautyTask> faceOutline;
        List<AutoBeautyTask> browPoints;
        List<AutoBeautyTask> dynamicPoints;

        boolean initialized;
        boolean layoutReady;
        boolean landmarksReady;
        boolean previewReady;
        boolean masksReady;

        BeautyCanvasView(Context context) {
            super(context);
        }

        /**
         * Per-gesture bookkeeping. finish and closed pick the magnifier corner, and after
         * drawMagnifier exactly one of them is true.
         */
        private class PointInfo {
            public List<AutoBeautyTask> lipStrokes = new ArrayList<>();
            // true while the magnifier is shown in the left corner
            public boolean finish = false;
            // true while the magnifier is shown in the right corner
            public boolean closed = false;
            public List<AutoBeautyTask> brushStrokes = new ArrayList<>();
            public Point lastPoint = new Point();
            public List<AutoBeautyTask> eraseStrokes = new ArrayList<>();
            public int brushCount = 0;
            public int blurCount = 0;
            public int outerCount = 0;
            public int bottomCount = 0;
            public int spotCount = 0;
            public int eraseCount = 0;
            public List<AutoBeautyTask> historyLandmarks = new ArrayList<>();
            public Point anchor = new Point();
            public int pendingCount = 0;

            /**
             * Zeroes the counters, empties the stroke lists and clears both corner flags, so the
             * next drawMagnifier falls back to the left corner. lastPoint and anchor keep their
             * values.
             */
            public void reset() {
                brushCount = 0;
                spotCount = 0;
                eraseCount = 0;
                bottomCount = 0;
                outerCount = 0;
                blurCount = 0;
                pendingCount = 0;
                finish = false;
                closed = false;
                brushStrokes.clear();
                historyLandmarks.clear();
                eraseStrokes.clear();
                lipStrokes.clear();
            }
        }

        /**
         * Both bounds use the same maskPoints and sourceBitmap. masksReady is raised only after
         * both are assigned.
         */
        public void refreshMasks() {

            leftRect = AcneTask.computeBounds(leftPoints, maskPoints, sourceBitmap);
            rightRect = AcneTask.computeBounds(rightPoints, maskPoints, sourceBitmap);

            masksReady = true;
        }

        public void rebuildPreview() {

            // Raised before any work, so it is true even when no mask is built because a point
            // list is empty.
            previewReady = true;

            // borderPaint is created in initLayout, so initLayout must run before this method.
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //left mask
            if (leftPoints != null && leftPoints.size() != 0) {
                leftPath = AcneTask.toPath(AutoBeautyTask.expandPoints(leftPoints, 2, 20));
                leftBound = AcneTask.findBounds(leftPath, blurBitmap);

                //right mask
                if (rightPoints != null && rightPoints.size() != 0) {
                    // The right mask is only built when the left point list is also non-empty.
                    // With an empty left list neither mask is built, and maskBitmap and
                    // maskBitmap1 keep their previous values.
                    rightPath = AcneTask.toPath(AutoBeautyTask.expandPoints(rightPoints, 2, 20));
                    rightBound = AcneTask.findBounds(rightPath, blurBitmap);

                    // draw left mask
                    paint.setColor(AcneTask.pickColor(blurBitmap, leftBound));
                    // Bitmap.createBitmap rejects a zero width or height, so leftBound must not be
                    // empty here. The same holds for rightBound below.
                    maskBitmap = Bitmap.createBitmap(leftBound.width(), leftBound.height(), Bitmap.Config.ARGB_8888);
                    AcneTask.drawMaskedRegion(maskCanvas, leftPath, leftBound, blurBitmap, maskBitmap, paint);

                    // draw right mask
                    paint.setColor(AcneTask.pickColor(blurBitmap, rightBound));
                    maskBitmap1 = Bitmap.createBitmap(rightBound.width(), rightBound.height(), Bitmap.Config.ARGB_8888);
                    AcneTask.drawMaskedRegion(
                            maskCanvas,
                            rightPath,
                            rightBound,
                            blurBitmap,
                            maskBitmap1, paint);

                    // This must come after both drawMaskedRegion calls, which take the paths in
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
         * nothing while faceOutline or browPoints is empty.
         */
        public void initLandmarks() {
            landmarksReady = true;
            landmark = new BeautyEffect();
            fillFaceRegions(landmark);
            fillContour(landmark);
        }

        public void initLayout() {
            layoutReady = true;

            // With imageSize 0 the radius comes from the bitmap width instead; for example, a 720
            // px wide image gives 120.
            if (imageSize != 0) {
                magnifierRadius = imageSize / 6;
            } else {
                magnifierRadius = sourceBitmap.getWidth() / 6;
            }

            // Each magnifier is a square of twice the radius; for example, imageSize 1080 gives
            // radius 180 and 360 x 360 squares. The left square sits in the top-left corner, and
            // the right one ends at imageSize.
            leftMagnifierRect = new Rect(0, 0, magnifierRadius * 2, magnifierRadius * 2);
            rightMagnifierRect = new Rect(imageSize - magnifierRadius * 2, 0, imageSize, magnifierRadius * 2);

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
            // matrix must already be assigned before this runs. inverseMatrix is recomputed on
            // every drawMagnifier call, so it follows later zooming.
            matrix.invert(inverseMatrix);
        }

        /**
         * Fills the region array that updateLandmarks later edits. It needs at least six points in
         * both faceOutline and browPoints (indices 0 to 5) and a non-null topCornerRect. Every
         * coordinate is made relative to the top-left corner of topCornerRect.
         */
        private void fillContour(BeautyEffect face) {
            if (faceOutline == null || faceOutline.size() == 0) {
                return;
            }

            if (browPoints == null || browPoints.size() == 0) {
                return;
            }

            // slots 0, 5, 7 and 12 are filled in by updateLandmarks
            BeautyEffect.Region[] contour = new BeautyEffect.Region[14];
            // Each Region holds one segment as start x, start y, end x, end y.
            contour[1] =
                    new BeautyEffect.Region(
                            (int) faceOutline.get(1).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(1).getPoint().y - topCornerRect.top,
                            (int) faceOutline.get(2).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(2).getPoint().y - topCornerRect.top);
            contour[2] =
                    new BeautyEffect.Region(
                            (int) faceOutline.get(2).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(2).getPoint().y - topCornerRect.top,
                            (int) faceOutline.get(3).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(3).getPoint().y - topCornerRect.top);
            contour[3] =
                    new BeautyEffect.Region(
                            (int) faceOutline.get(3).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(3).getPoint().y - topCornerRect.top,
                            (int) faceOutline.get(4).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(4).getPoint().y - topCornerRect.top);
            contour[4] =
                    new BeautyEffect.Region(
                            (int) faceOutline.get(4).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(4).getPoint().y - topCornerRect.top,
                            (int) faceOutline.get(5).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(5).getPoint().y - topCornerRect.top);
            // Slots 6 and 13 are the vertical left and right edges of topCornerRect, matching the
            // border slots in fillFaceRegions.
            contour[6] = new BeautyEffect.Region(0, 0, 0, topCornerRect.height());
            contour[8] =
                    new BeautyEffect.Region(
                            (int) browPoints.get(1).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(1).getPoint().y - topCornerRect.top,
                            (int) browPoints.get(2).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(2).getPoint().y - topCornerRect.top);
            contour[9] =
                    new BeautyEffect.Region(
                            (int) browPoints.get(2).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(2).getPoint().y - topCornerRect.top,
                            (int) browPoints.get(3).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(3).getPoint().y - topCornerRect.top);
            contour[10] =
                    new BeautyEffect.Region(
                            (int) browPoints.get(3).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(3).getPoint().y - topCornerRect.top,
                            (int) browPoints.get(4).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(4).getPoint().y - topCornerRect.top);
            contour[11] =
                    new BeautyEffect.Region(
                            (int) browPoints.get(4).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(4).getPoint().y - topCornerRect.top,
                            (int) browPoints.get(5).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(5).getPoint().y - topCornerRect.top);
            contour[13] =
                    new BeautyEffect.Region(topCornerRect.width(), 0, topCornerRect.width(), topCornerRect.height());
            face.setRegions(contour);
        }

        /**
         * Builds fourteen segments. Slots 0 to 5 close the loop through faceOutline points 0 to 5,
         * slot 6 is the left edge, slots 7 to 12 close the loop through browPoints 0 to 5, and
         * slot 13 is the right edge. The point-count and topCornerRect requirements are the same
         * as in fillContour.
         */
        private void fillFaceRegions(BeautyEffect face) {
            if (faceOutline == null || faceOutline.size() == 0) {
                return;
            }
            if (browPoints == null || browPoints.size() == 0) {
                return;
            }

            BeautyEffect.Region[] regions =
                    new BeautyEffect.Region[] {
                            new BeautyEffect.Region(
                                    (int) faceOutline.get(0).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(0).getPoint().y - topCornerRect.top,
                                    (int) faceOutline.get(1).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(1).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) faceOutline.get(1).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(1).getPoint().y - topCornerRect.top,
                                    (int) faceOutline.get(2).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(2).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) faceOutline.get(2).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(2).getPoint().y - topCornerRect.top,
                                    (int) faceOutline.get(3).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(3).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) faceOutline.get(3).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(3).getPoint().y - topCornerRect.top,
                                    (int) faceOutline.get(4).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(4).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) faceOutline.get(4).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(4).getPoint().y - topCornerRect.top,
                                    (int) faceOutline.get(5).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(5).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) faceOutline.get(5).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(5).getPoint().y - topCornerRect.top,
                                    (int) faceOutline.get(0).getPoint().x - topCornerRect.left,
                                    (int) faceOutline.get(0).getPoint().y - topCornerRect.top),
                            // left border
                            new BeautyEffect.Region(0, 0, 0, topCornerRect.height()),
                            new BeautyEffect.Region(
                                    (int) browPoints.get(0).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(0).getPoint().y - topCornerRect.top,
                                    (int) browPoints.get(1).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(1).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) browPoints.get(1).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(1).getPoint().y - topCornerRect.top,
                                    (int) browPoints.get(2).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(2).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) browPoints.get(2).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(2).getPoint().y - topCornerRect.top,
                                    (int) browPoints.get(3).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(3).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) browPoints.get(3).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(3).getPoint().y - topCornerRect.top,
                                    (int) browPoints.get(4).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(4).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) browPoints.get(4).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(4).getPoint().y - topCornerRect.top,
                                    (int) browPoints.get(5).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(5).getPoint().y - topCornerRect.top),
                            new BeautyEffect.Region(
                                    (int) browPoints.get(5).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(5).getPoint().y - topCornerRect.top,
                                    (int) browPoints.get(0).getPoint().x - topCornerRect.left,
                                    (int) browPoints.get(0).getPoint().y - topCornerRect.top),
                            // right border
                            new BeautyEffect.Region(
                                    topCornerRect.width(), 0, topCornerRect.width(), topCornerRect.height()),
                    };
            face.setEdges(regions);
        }

        /**
         * faceOutline and browPoints need at least six points each, and topCornerRect must be set.
         * This method makes no emptiness check of its own.
         */
        public void updateLandmarks(BeautyEffect face, int percent) {
            float x1 = faceOutline.get(0).getPoint().x - topCornerRect.left;
            float y1 = faceOutline.get(0).getPoint().y - topCornerRect.top;
            float x2 = browPoints.get(0).getPoint().x - topCornerRect.left;
            float y2 = browPoints.get(0).getPoint().y - topCornerRect.top;

            // move both control points towards each other by percent
            if (y1 > y2) {
                // percent 100 moves each point 4/30 of the way, about 13 percent. For example, x1
                // 100, x2 400 and percent 50 give an offset of 300 / 30 * 4 * 0.5 = 20, so
                // leftCp0.x is 120 and rightCp0.x is 380.
                leftCp0 =
                        new Vec2(
                                (x2 - x1) / 30.0F * 4.0F * percent / 100.0F + x1,
                                y1 - (y1 - y2) / 30.0F * 4.0F * percent / 100.0F);
            } else {
                leftCp0 =
                        new Vec2(
                                (x2 - x1) / 30.0F * 4.0F * percent / 100.0F + x1,
                                (y2 - y1) / 30.0F * 4.0F * percent / 100.0F + y1);
            }
            if (y1 > y2) {
                rightCp0 =
                        new Vec2(
                                x2 - (x2 - x1) / 30.0F * 4.0F * percent / 100.0F,
                                (y1 - y2) / 30.0F * 4.0F * percent / 100.0F + y2);
            } else {
                rightCp0 =
                        new Vec2(
                                x2 - (x2 - x1) / 30.0F * 4.0F * percent / 100.0F,
                                y2 - (y2 - y1) / 30.0F * 4.0F * percent / 100.0F);
            }

            // These four segments are the fillFaceRegions edges with point 0 of each loop
            // replaced. leftCp0 stands in for faceOutline point 0 in slots 0 and 5, and rightCp0
            // stands in for browPoints point 0 in slots 7 and 12. The int casts drop the
            // fractional part.
            BeautyEffect.Region cp0 =
                    new BeautyEffect.Region(
                            (int) leftCp0.x,
                            (int) leftCp0.y,
                            (int) faceOutline.get(1).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(1).getPoint().y - topCornerRect.top);
            BeautyEffect.Region cp1 =
                    new BeautyEffect.Region(
                            (int) faceOutline.get(5).getPoint().x - topCornerRect.left,
                            (int) faceOutline.get(5).getPoint().y - topCornerRect.top,
                            (int) leftCp0.x,
                            (int) leftCp0.y);
            BeautyEffect.Region cp2 =
                    new BeautyEffect.Region(
                            (int) rightCp0.x,
                            (int) rightCp0.y,
                            (int) browPoints.get(1).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(1).getPoint().y - topCornerRect.top);
            BeautyEffect.Region cp3 =
                    new BeautyEffect.Region(
                            (int) browPoints.get(5).getPoint().x - topCornerRect.left,
                            (int) browPoints.get(5).getPoint().y - topCornerRect.top,
                            (int) rightCp0.x,
                            (int) rightCp0.y);

            if (face == null) {

                face = new BeautyEffect();
                fillFaceRegions(face);
                fillContour(face);

            } else {
                // The arrays are rebuilt only while slot 1 of either one is still null, so later
                // calls reuse them.
                if (face.getRegions()[1] == null || face.getEdges()[1] == null) {
                    fillFaceRegions(face);
                    fillContour(face);
                }
            }

            // These are the four slots fillContour leaves empty. They are rewritten on every call
            // so they follow the current percent.
            face.getRegions()[0] = cp0;
            face.getRegions()[5] = cp1;
            face.getRegions()[7] = cp2;
            face.getRegions()[12] = cp3;
        }

        /**
         * Draws the magnified patch around the touch at (limitX, limitY) into one of the two
         * corner squares.
         */
        private void drawMagnifier(Canvas canvas, int limitX, int limitY) {
            // choose the corner the magnifier is shown in, moving it away from the touch
            if (leftMagnifierRect.contains(limitX, limitY) && pointInfo.finish) {
                // A touch inside the corner that currently shows the magnifier moves it to the
                // other corner. Otherwise the current corner is kept, and with neither flag set
                // the left corner is used.
                pointInfo.finish = false;
                pointInfo.closed = true;
            } else if (rightMagnifierRect.contains(limitX, limitY) && pointInfo.closed) {
                pointInfo.finish = true;
                pointInfo.closed = false;
            } else if (pointInfo.finish) {
                pointInfo.finish = true;
                pointInfo.closed = false;
            } else if (pointInfo.closed) {
                pointInfo.finish = false;
                pointInfo.closed = true;
            } else {
                pointInfo.finish = true;
                pointInfo.closed = false;
            }

            // The patch is a square of twice the radius, starting one radius above and left of the
            // touch and clamped at 0. With radius 180, a touch at (500, 50) gives a rectangle from
            // (320, 0) to (680, 360).
            int x = limitX >= magnifierRadius ? limitX - magnifierRadius : 0;
            int y = limitY >= magnifierRadius ? limitY - magnifierRadius : 0;
            int length = magnifierRadius;
            touchRectF.left = x;
            touchRectF.top = y;
            touchRectF.right = x + 2 * length;
            touchRectF.bottom = y + 2 * length;
            // Recomputed on every call so the screen rectangle maps into image coordinates at the
            // current zoom.
            matrix.invert(inverseMatrix);
            inverseMatrix.mapRect(magnifierRectF, touchRectF);
            // shift the magnified area back inside the image
            if (magnifierRectF.left < 0) {
                // Subtracting a negative left moves right outward by the same amount, so the width
                // is kept; for example, left -20 and right 340 become 0 and 360.
                magnifierRectF.right -= magnifierRectF.left;
                magnifierRectF.left = 0;
            }
            if (magnifierRectF.top < 0) {
                // cropRect refers to the same RectF object as magnifierRectF, so these edits
                // change magnifierRectF itself, and cropRect keeps pointing at it afterwards.
                cropRect = magnifierRectF;
                cropRect.bottom -= magnifierRectF.top;
                magnifierRectF.top = 0;
            }
            // An overflow on the right or bottom moves the opposite edge back by the overflow and
            // pins this edge to the bitmap size.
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
            // backupBitmap, not from mutableBitmap, which is what the main canvas draws on.
            magnifierRectF.round(roiRect);
            if (pointInfo.finish) {
                canvas.drawBitmap(backupBitmap, roiRect, leftMagnifierRect, rectPaint);
            } else {
                canvas.drawBitmap(backupBitmap, roiRect, rightMagnifierRect, rectPaint);
            }
        }

        /**
         * An AsyncTask can be executed only once, so each update builds a new task. When
         * autoApplying is set, the previous task is cancelled with interruption first. This task
         * runs on the default serial executor.
         */
        private void startAutoTask() {
            if (autoApplying) {
                autoBeautyTask.cancel(true);
            }
            autoBeautyTask = new SmoothingTask(beautyView, blurBitmap, "update auto beauty");
            autoBeautyTask.execute();
        }

        private void startSmoothTask() {
            if (compareRunning) {
                applyTask.cancel(true);
            }

            applyTask = new SkinSmoothTask(beautyView, blurBitmap, "update smooth");
            // Runs on the thread pool, so it can overlap with the auto beauty task, which goes
            // through execute().
            applyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void startAcneTask() {
            if (acneRunning) {
                acneTask.cancel(true);
            }

            acneTask = new AcneInitTask(beautyView, blurBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float[] scaleValue = new float[]{detector.getFocusX(), detector.getFocusY()};
                float mScaleFactor = detector.getScaleFactor();

                // Limits a single gesture step to a factor between 0.1 and 5.
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
                matrix.postScale(mScaleFactor, mScaleFactor, scaleValue[0], scaleValue[1]);
                matrix.getValues(matrixValues);
                // Index 0 is the x scale. It equals the zoom only while the matrix holds no
                // rotation or skew.
                float scale = matrixValues[0];
                // never zoom out below the minimum scale
                if (scale < fitScale) {
                    // Scales back up by the shortfall around the same focus. For example, fitScale
                    // 0.1 and scale 0.08 give a factor of 1.25, which leaves the zoom at exactly
                    // 0.1.
                    matrix.postScale(fitScale / scale, fitScale / scale, scaleValue[0], scaleValue[1]);
                }
                invalidate();
                // Returning true marks this step as consumed, so the detector measures the next
                // scale factor from here.
                return true;
            }
        }

        /**
         * toString prints only pointX and pointY and leaves out startX and startY.
         */
        class CurvePoint {

            @Override
            public String toString() {
                return pointX + ", " + pointY;
            }

            float startX;
            float startY;
            float pointX;
            float pointY;
        }

        public class Vec2 {
            float x, y;

            Vec2(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }
    }
}
