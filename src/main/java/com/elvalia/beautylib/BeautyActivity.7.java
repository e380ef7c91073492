package com.elvalia.beautylib;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import java.util.ArrayList;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    /**
     * Static fields are shared by every instance and outlive any single activity.
     */
    public static String imagePath;
    public static Bitmap resultBitmap;
    public static String dataPath;
    BeautyCanvasView beautyView; // 绘制操作的View

    ViewGroup mainLayout;
    ViewGroup effectContainer;
    ViewFlipper viewFlipper;

    private ImageView baseButton;
    private ImageView blushButton;
    private FirebaseAnalytics analytics;

    LinearLayout brushLayout;
    LinearLayout toolbarLayout;
    View brushView;
    View effectFragmentContainer;
    ImageView applyButton;


    ImageView beforeView;
    ImageView afterView;

    View cursorView;
    EffectFragment effectFragment; // 效果选择界面


    ProgressDialog progressDialog;
    ProgressDialog loadingDialog;
    BeautyMode currentMode = BeautyMode.NONE;
    BeautyMode pendingTool = BeautyMode.NONE;
    boolean dirty = false;
    SkinSmoothTask applyTask;
    Animation animation;
    Animation effectAnimation;
    Context context = this;
    private RectF cropRect;
    int currentPage;
    int selectedFilterIndex;
    TextView effectLabel;
    SeekBar intensitySeekBar2;
    TextView editLabel;
    TextView customEditLabel;
    AcneInitTask acneTask;
    int blushSelection;
    int eyeColorSelection;
    int[] paletteColors;

    /**
     * Each view holds its own working copies of the activity's original image, plus masks and
     * layers built from landmark point lists.
     */
    public class BeautyCanvasView extends View{

        Rect cropBounds;
        /**
         * Both bitmap copies run as field initializers, so the activity's originalBitmap must
         * already be non-null when this view is constructed. Each copy is a separate mutable
         * ARGB_8888 bitmap that edits can draw into.
         */
        public Bitmap workingBitmap = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas workingCanvas = new Canvas(workingBitmap);
        Paint fillPaint, borderPaint, bitmapPaint;
        Rect leftPathBounds;
        Rect rightPathBounds;
        Bitmap outlineBitmap;
        Rect outlineBounds;

        private class EditState{
            public List<AutoBeautyTask> brushStrokes = new ArrayList<>();
            public boolean closed=false;
            public boolean finished=false;
            public List<AutoBeautyTask> eraseStrokes = new ArrayList<>();
            public Point lastPoint = new Point();
            public List<AutoBeautyTask> lipStrokes = new ArrayList<>();

            public int brushCount=0;
            public int eraseCount=0;
            public int spotCount=0;
            public int bottomCount=0;
            public int blurCount=0;
            public int outerCount =0;
            public List<AutoBeautyTask> historyLandmarks = new ArrayList<>();
            public Point anchor = new Point();
            public int pendingCount=0;

            /**
             * Counters, flags and stroke lists are cleared, but lastPoint and anchor keep their
             * values.
             */
            public void reset(){
                brushCount=0;
                blurCount=0;
                outerCount =0;
                bottomCount=0;
                spotCount=0;
                eraseCount=0;
                pendingCount=0;
                closed=false;
                finished=false;
                eraseStrokes.clear();
                historyLandmarks.clear();
                lipStrokes.clear();
                brushStrokes.clear();
            }
        }
        class CurvePoint
        {
            float startY;
            float startX;
            float pointY;
            float pointX;


            /**
             * Prints only the point, not its start offsets.
             */
            @Override
            public String toString() {
                return pointX +", "+ pointY;
            }
        }

        List<AutoBeautyTask> leftPoints,rightPoints,outlinePoints,contourPoints;
        Bitmap blendBitmap;
        Canvas maskCanvas3;
        Path fullRectPath;
        Paint maskPaint;
        Path leftMaskPath;
        Path maskPath2;
        Path smoothMaskPath;

        boolean maskReady;

        Bitmap leftLensBitmap, rightLensBitmap;
        Bitmap leftGlowBitmap;

        Bitmap sourceCopy = BeautyActivity.this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Path leftPath2,rightPath2;
        Rect leftLensRect, rightLensRect;
        Bitmap lensMaskBitmap;
        Bitmap lensOverlayBitmap;
        Path cornerBottomRight, cornerBottomLeft, cornerTopLeft, cornerTopRight;
        Rect innerRect, rightBounds;
        Point leftLensCenter,rightLensCenter;
        boolean lensInitPending = true;
        boolean lensReady, blurReady, fillReady, outlineReady;
        boolean isAnimating = false;
        int lensRadius;
        Bitmap blurBitmap;
        int[] blurPixels;
        int[] lensMaskPixels;
        Path outlinePath;
        Paint smoothPaint;
        Rect clipRect;
        Canvas blurCanvas;
        Paint blurPaint;
        Path smoothPath;
        Paint clearPaint;
        int[] maskPixels2;
        Paint fillPaint2;
        Paint outlinePaint;
        Bitmap cachedBitmap;
        Bitmap previewBitmap;

        public BeautyCanvasView(Context context) {
            super(context);
        }

        public void buildMasks(){
            if(blendBitmap!=null){
                blendBitmap.recycle();
            }
            if(cropBounds ==null||cropBounds.width()==0||cropBounds.height()==0)
                return;
            // Zero sizes were rejected above, so this catches a negative width or height from an
            // inverted rect.
            if(cropBounds.width()* cropBounds.height()<=0)
                return;
            blendBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.ARGB_8888);
            if(blendBitmap ==null||blendBitmap.isRecycled())
                return;
            maskCanvas3 = new Canvas(blendBitmap);
            fullRectPath = new Path();
            fullRectPath.moveTo(cropBounds.width()*0.f,cropBounds.height()*0.f);
            fullRectPath.lineTo(cropBounds.width()*1.f,cropBounds.height()*0.f);
            fullRectPath.lineTo(cropBounds.width()*1.f,cropBounds.height()*1.f);
            fullRectPath.lineTo(cropBounds.width()*0.f,cropBounds.height()*1.f);
            fullRectPath.lineTo(cropBounds.width()*0.f,cropBounds.height()*0.f);
            fullRectPath.close();
            bitmapPaint = new Paint();
            // The blur radius is one sixth of the crop width in integer division. A width of 300
            // gives 50.
            bitmapPaint.setMaskFilter(new BlurMaskFilter(cropBounds.width()/6, BlurMaskFilter.Blur.NORMAL));
            // Allocated only on the first call, so its length stays tied to the cropBounds size at
            // that time.
            if(maskPixels2==null)
            {
                maskPixels2=new int[cropBounds.width()* cropBounds.height()];
            }

            maskPaint = new Paint();
            // Each early return leaves maskReady unchanged. Paths built before the missing list
            // remain set.
            if(leftPoints==null||leftPoints.size()==0){
                return;
            }
            leftMaskPath = AcneTask.toPath(leftPoints);

            if(rightPoints==null||rightPoints.size()==0){
                return;
            }
            maskPath2 =AcneTask.toPath(rightPoints);

            if(contourPoints==null||contourPoints.size()==0) {
                return;
            }
            smoothMaskPath = AcneTask.toPath(contourPoints);

            // The four corner triangles are in crop-local coordinates. With w=300, h=400 the
            // top-left corner is (0,0),(100,0),(0,200), and the bottom-left is
            // (0,400),(150,400),(0,200).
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

            // Landmark paths are built in image coordinates. Shifting them by the crop origin
            // lines them up with blendBitmap, whose origin is cropBounds' top-left.
            leftMaskPath.offset(-cropBounds.left,-cropBounds.top);
            maskPath2.offset(-cropBounds.left,-cropBounds.top);
            smoothMaskPath.offset(-cropBounds.left,-cropBounds.top);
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

            leftPath2 = AcneTask.toPath(leftPoints);

            rightPath2 = AcneTask.toPath(rightPoints);

            innerRect = AcneTask.computeBounds(leftPath2, sourceCopy);


            rightBounds = AcneTask.computeBounds(rightPath2, sourceCopy);

            // the pending flag is read from the activity's current view
            if(BeautyActivity.this.beautyView.lensInitPending){
                BeautyActivity.this.beautyView.lensInitPending = false;
                // findCenter's result is added to the rect's left/top, so it is read as an offset
                // inside the searched rectangle.
                int pos[] = BeautyJNI.findCenter(sourceCopy, innerRect.left, innerRect.top, innerRect.width(), innerRect.height());
                leftLensCenter = new Point(innerRect.left + pos[0], innerRect.top + pos[1]);
                int pos2[] = BeautyJNI.findCenter(sourceCopy, rightBounds.left, rightBounds.top, rightBounds.width(), rightBounds.height());
                rightLensCenter = new Point(rightBounds.left + pos2[0], rightBounds.top + pos2[1]);
                // lensRadius is 1.5 times the left rect's height and is used as the full side of
                // the scaled lens bitmaps. For example, a height of 40 gives 60, and the lens
                // square then reaches 30 on each side of its center.
                lensRadius = (int) (innerRect.height() * 1.5f);
            }

            // This falls back to the bounds' center when no detected center was stored.
            if (leftLensCenter == null && innerRect != null) {
                leftLensCenter = new Point(innerRect.centerX(), innerRect.centerY());
            }

            leftLensRect = new Rect();
            // The lens rect is the union of the eye bounds and the lens square around its center.
            // For example, bounds (100,200)-(140,240), center (120,220) and radius 60 give the
            // square (90,190)-(150,250), which is also the union.
            leftLensRect.left = innerRect.left > leftLensCenter.x-lensRadius / 2? leftLensCenter.x-lensRadius / 2 : innerRect.left;
            leftLensRect.top = innerRect.top > leftLensCenter.y-lensRadius / 2? leftLensCenter.y - lensRadius / 2 : innerRect.top;
            leftLensRect.right = innerRect.right > leftLensCenter.x+lensRadius / 2 ? innerRect.right : leftLensCenter.x + lensRadius / 2;
            leftLensRect.bottom = innerRect.bottom > leftLensCenter.y+lensRadius / 2 ? innerRect.bottom : leftLensCenter.y + lensRadius / 2;

            if (rightLensCenter == null && rightBounds != null) {
                rightLensCenter = new Point(rightBounds.centerX(), rightBounds.centerY());
            }

            rightLensRect = new Rect();
            rightLensRect.left = rightBounds.left > rightLensCenter.x-lensRadius / 2? rightLensCenter.x-lensRadius / 2 : rightBounds.left;
            rightLensRect.top = rightBounds.top > rightLensCenter.y-lensRadius / 2? rightLensCenter.y - lensRadius / 2 : rightBounds.top;
            rightLensRect.right = rightBounds.right > rightLensCenter.x+lensRadius / 2? rightBounds.right : rightLensCenter.x + lensRadius / 2;
            rightLensRect.bottom = rightBounds.bottom > rightLensCenter.y+lensRadius / 2 ? rightBounds.bottom : rightLensCenter.y + lensRadius / 2;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            if (lensMaskBitmap != null && !lensMaskBitmap.isRecycled()) {
                lensMaskBitmap.recycle();
            }
            lensMaskBitmap = BitmapFactory.decodeResource(BeautyActivity.this.context.getResources(),
                    com.tool.beauty.plus.beautycamplus.R.drawable.beauty_lens_mask, options);
            lensMaskBitmap = Bitmap.createScaledBitmap(lensMaskBitmap, lensRadius, lensRadius, false);
            // Holds lensRadius squared pixels, e.g. 3600 ints for a radius of 60.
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
            // Sized to the union rect so the whole lens square fits around the eye region.
            leftLensBitmap = Bitmap.createBitmap(leftLensRect.width(), leftLensRect.height(), Bitmap.Config.ARGB_8888);

            if (rightLensBitmap != null && !rightLensBitmap.isRecycled()) {
                rightLensBitmap.recycle();
            }
            rightLensBitmap = Bitmap.createBitmap(rightLensRect.width(), rightLensRect.height(), Bitmap.Config.ARGB_8888);

            lensReady = true;

        }
        public void buildOutlineMask(){
            Paint paint;
            int size;

            if(outlinePoints==null||outlinePoints.size()==0){
                return;
            }
            Path path = AcneTask.toPath(outlinePoints);
            for (int i = outlinePoints.size() - 2; i < outlinePoints.size(); i++) {
                if (i >= 0) {
                    Point point = outlinePoints.get(i).getPoint();
                    CurvePoint curvePoint = new CurvePoint();
                    curvePoint.pointX = point.x;
                    curvePoint.pointY = point.y;
                    if (i == 0) {
                        Point point1 = outlinePoints.get(i + 1).getPoint();
                        CurvePoint curvePoint1 = new CurvePoint();
                        curvePoint1.pointX = point1.x;
                        curvePoint1.pointY = point1.y;
                        curvePoint.startX = (curvePoint1.pointX - curvePoint.pointX) / 3.0f;
                        curvePoint.startY = (curvePoint1.pointY - curvePoint.pointY)  / 3.0f;
                    } else if (i == outlinePoints.size() - 1) {
                        Point point2 = outlinePoints.get(i - 1).getPoint();
                        CurvePoint curvePoint2 = new CurvePoint();
                        curvePoint2.pointX = point2.x;
                        curvePoint2.pointY = point2.y;
                        curvePoint2.startX = (curvePoint2.pointX - curvePoint2.pointX) / 3.0f;
                        curvePoint2.startY = (curvePoint2.pointY - curvePoint2.pointY) / 3.0f;
                    } else {
                        Point point3 = outlinePoints.get(i + 1).getPoint();
                        CurvePoint curvePoint3 = new CurvePoint();
                        curvePoint3.pointX = point3.x;
                        curvePoint3.pointY = point3.y;
                        Point point4 = outlinePoints.get(i - 1).getPoint();
                        CurvePoint curvePoint4 = new CurvePoint();
                        curvePoint4.pointX = point4.x;
                        curvePoint4.pointY = point4.y;
                        curvePoint4.startX = (curvePoint3.pointX - curvePoint4.pointX) / 3.0f;
                        curvePoint4.startY = (curvePoint3.pointY - curvePoint4.pointY) / 3.0f;
                    }
                }
            }
            // z marks the first point: it opens a new contour with moveTo, and every later point
            // appends a cubic segment.
            boolean z = true;
            for (int i = 0; i < outlinePoints.size(); i++) {
                Point point = outlinePoints.get(i).getPoint();
                CurvePoint curvePoint = new CurvePoint();
                curvePoint.pointX = point.x;
                curvePoint.pointY = point.y;
                if (z) {
                    path.moveTo(curvePoint.pointX, curvePoint.pointY);
                    z = false;
                } else {
                    Point point5 = outlinePoints.get(i - 1).getPoint();
                    CurvePoint curvePoint5 = new CurvePoint();
                    curvePoint5.pointX = point5.x;
                    curvePoint5.pointY = point5.y;
                    path.cubicTo((float) (curvePoint5.pointX + curvePoint5.startX), (float) (curvePoint5.pointY + curvePoint5.startY), (float) (curvePoint5.pointX - curvePoint5.startX), (float) (curvePoint5.pointY - curvePoint5.startY), (float) (curvePoint5.pointX), (float) (curvePoint5.pointY));
                }
            }

            this.outlineBounds = AcneTask.computeBounds(path, sourceCopy, 2);
            // This moves the path into outlineBitmap's coordinates, which start at the bounds'
            // top-left.
            path.offset(-outlineBounds.left,-outlineBounds.top);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // A blur radius of 5 feathers the filled outline's edge in the mask.
            paint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));
            size = this.outlineBounds.width() * this.outlineBounds.height();
            // Empty or inverted bounds return before any allocation, and outlineReady keeps its
            // previous value.
            if (size <= 0) {
                return;
            }

            int[] samplePixels=new int[outlineBounds.width()*outlineBounds.height()];
            // Copies the source pixels under the outline bounds, using the bounds width as the row
            // stride.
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
            // Only maskPixels is written back below, so blendPixels' result reaches outlineBitmap
            // only through that array.
            AcneTask.blendPixels(samplePixels,maskPixels);

            outlineBitmap.setPixels(maskPixels,0,outlineBounds.width(),0,0,outlineBounds.width(),outlineBounds.height());

            outlineReady=true;
        }

        public void buildSmoothStroke(){
            if(contourPoints==null||contourPoints.size()==0){
                return;
            }
            smoothPath = AcneTask.toPath(contourPoints);

            // Returning here leaves smoothPath built but blurReady unchanged.
            if(outlinePoints==null||outlinePoints.size()==0){
                return;
            }
            outlinePath=AcneTask.toPath(outlinePoints);

            // Only the last two points are visited here, since i starts at size-2. Index 0 is
            // reached only when the list has at most two points.
            for (int i = contourPoints.size() - 2; i < contourPoints.size(); i++) {
                if (i >= 0) {
                    Point point = contourPoints.get(i).getPoint();
                    CurvePoint curvePoint = new CurvePoint();
                    curvePoint.pointX = point.x;
                    curvePoint.pointY = point.y;
                    if (i == 0) {
                        Point point1 = contourPoints.get(i + 1).getPoint();
                        CurvePoint curvePoint1 = new CurvePoint();
                        curvePoint1.pointX = point1.x;
                        curvePoint1.pointY = point1.y;
                        curvePoint.startX = (curvePoint1.pointX - curvePoint.pointX) / 3.0f;
                        curvePoint.startY = (curvePoint1.pointY - curvePoint.pointY)  / 3.0f;
                    } else if (i == contourPoints.size() - 1) {
                        Point point2 = contourPoints.get(i - 1).getPoint();
                        CurvePoint curvePoint2 = new CurvePoint();
                        curvePoint2.pointX = point2.x;
                        curvePoint2.pointY = point2.y;
                        // At the last point the handle uses the backward difference, because there
                        // is no next point.
                        curvePoint.startX = (curvePoint.pointX - curvePoint2.pointX) / 3.0f;
                        curvePoint.startY = (curvePoint.pointY - curvePoint2.pointY) / 3.0f;
                    } else {
                        Point point3 = contourPoints.get(i + 1).getPoint();
                        CurvePoint curvePoint3 = new CurvePoint();
                        curvePoint3.pointX = point3.x;
                        curvePoint3.pointY = point3.y;
                        Point point4 = contourPoints.get(i - 1).getPoint();
                        CurvePoint curvePoint4 = new CurvePoint();
                        curvePoint4.pointX = point4.x;
                        curvePoint4.pointY = point4.y;
                        // The tangent handle is one third of the vector from the previous to the
                        // next point. Prev (0,0) and next (30,60) give (10,20).
                        curvePoint.startX = (curvePoint3.pointX - curvePoint4.pointX) / 3.0f;
                        curvePoint.startY = (curvePoint3.pointY - curvePoint4.pointY) / 3.0f;
                    }
                }
            }
            boolean z = true;
            for (int i = 0; i < contourPoints.size(); i++) {
                Point point = contourPoints.get(i).getPoint();
                CurvePoint curvePoint = new CurvePoint();
                curvePoint.pointX = point.x;
                curvePoint.pointY = point.y;
                if (z) {
                    smoothPath.moveTo(curvePoint.pointX, curvePoint.pointY);
                    z = false;
                } else {
                    Point point5 = contourPoints.get(i - 1).getPoint();
                    CurvePoint curvePoint5 = new CurvePoint();
                    curvePoint5.pointX = point5.x;
                    curvePoint5.pointY = point5.y;
                    smoothPath.cubicTo((float) (curvePoint5.pointX + curvePoint5.startX), (float) (curvePoint5.pointY + curvePoint5.startY), (float) (curvePoint.pointX - curvePoint.startX), (float) (curvePoint.pointY - curvePoint.startY), (float) (curvePoint.pointX), (float) (curvePoint.pointY));
                }
            }
            clipRect = AcneTask.computeBounds(smoothPath, sourceCopy, 5);
            // Both paths shift by the same clipRect origin, so the contour and outline stay
            // aligned inside blurBitmap.
            smoothPath.offset(-clipRect.left,-clipRect.top);
            outlinePath.offset(-clipRect.left,-clipRect.top);
             smoothPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
            smoothPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            smoothPaint.setMaskFilter(new BlurMaskFilter(5,BlurMaskFilter.Blur.NORMAL));
            clearPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // CLEAR erases the destination to transparent wherever this paint draws, and the
            // 2-pixel blur softens the erased edge.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setMaskFilter(new BlurMaskFilter(2,BlurMaskFilter.Blur.NORMAL));
            if(clipRect.width()*clipRect.height()<=0){
                return;
            }
             // A copy of the source pixels under clipRect, one int per pixel, row stride
             // clipRect.width().
             blurPixels=new int[clipRect.width()*clipRect.height()];
             sourceCopy.getPixels(blurPixels, 0, clipRect.width(), clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
            if(blurBitmap!=null&&!blurBitmap.isRecycled())
            blurBitmap.recycle();
             blurBitmap=Bitmap.createBitmap(clipRect.width(),clipRect.height(), Bitmap.Config.ARGB_8888);
            if(blurBitmap ==null||blurBitmap.isRecycled())
            {
                return;
            }
            blurCanvas =new Canvas(blurBitmap);
            blurPaint =new Paint();
            blurReady=true;
        }
        public void setupPaints(){
            // This is set before any check, so it is true even when the point lists are missing
            // and the method returns early.
            fillReady = true;

            // borderPaint and fillPaint must already be assigned, because this method only
            // configures them. SRC_IN keeps drawn pixels only where the destination already has
            // alpha.
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fillPaint.setColor(Color.WHITE);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setAntiAlias(true);

            if(leftPoints==null||leftPoints.size()==0){
                return;
            }
            List<AutoBeautyTask> tasks = AutoBeautyTask.smooth(leftPoints, 2, 20, false);
            leftPath2 = AcneTask.toPath(tasks);
            leftPathBounds = AcneTask.computeBounds(leftPath2, sourceCopy,5);
            // This moves the smoothed path into its own bounds' local coordinates.
            leftPath2.offset(-leftPathBounds.left, -leftPathBounds.top);

            if(rightPoints==null||rightPoints.size()==0){
                return;
            }
            List<AutoBeautyTask> tasks2 = AutoBeautyTask.smooth(rightPoints, 2, 20, false);
            rightPath2= AcneTask.toPath(tasks2);
            rightPathBounds = AcneTask.computeBounds(rightPath2, sourceCopy,5);
            rightPath2.offset(-rightPathBounds.left, -rightPathBounds.top);

        }

    }

    int acneMode =3;
    int brushSize = 1;
    boolean mouthOpen = true;
    boolean processing = false;
    private boolean compareRunning = false;
}
