package com.elvalia.beautylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalia.lyrebirdlibrary.FaceLandmarks;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity hosts the beauty editor; currentMode selects which tool the canvas view responds
 * to.
 */
public class BeautyActivity extends  AppCompatActivity {
    TextView actionLabel;
    SeekBar blurSeekBar;
    AutoBeautyTask autoBeautyTask;
    View autoManualContainer;
    ImageView undoButton;
   BeautyCanvasView beautyView;
    BeautyView colorAdapter;
    RecyclerView effectList;
    SeekBar intensitySeekBar;
    View bottomPanel;
    Bitmap sourceBitmap;
    int viewHeight;
    int viewWidth;
    private ImageView chinButton;
    private ImageView acneButton2;
    private ImageView cancelColorButton;
    private ImageView cancelIcon;
    TextView editLabel;
    ProgressDialog beautyProgressDialog;
    ProgressDialog beautyDialogNew;
    AlertDialog confirmDialog;
    private ImageView compareIcon;
    private Bitmap cachedBitmap;
    ProgressDialog acneProgressDialog;
    View editorPanel;
    SeekBar autoSeekBar;
    SeekBar intensitySeekBar2;
    TextView autoModeLabel;

    int acneMode = 3;

    Activity activity = this;
    BeautyMode currentMode = BeautyMode.NONE;
    Context context = this;
    boolean autoFirstSkin = false;
    boolean skinApplied = false;
    boolean acneApplied = false;
    boolean autoApplied = false;

    public static enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH;
    }

    /**
     * This view shows the edited image through imageMatrix and builds the blurred face-region
     * masks the effects use.
     */
    public class BeautyCanvasView extends View{
        Bitmap acneBitmap;
        Bitmap autoBitmap;
        Bitmap skinBitmap;
        Bitmap autoDstBitmap;
        Bitmap skinDstBitmap;
        FaceLandmarks landmarkSet;
        Rect cropBounds;
        Rect clipRect;
        Rect imageRect;
        float touchX;
        float touchY;
        Matrix imageMatrix;
        Matrix inverseMatrix;
        Bitmap maskBitmap;
        Canvas maskCanvas;
        Path maskPath;
        int[] maskPixels;
        Rect maskRect;
        Bitmap dstMaskBitmap;
        Canvas dstMaskCanvas;
        Path dstMaskPath;
        int[] dstMaskPixels;
        Rect dstMaskRect;
        Runnable invalidateTask;
        Paint bitmapPaint;
        Paint maskPaint2;
        Paint blurPaint2;
        Path cornerTopRight;
        Path cornerBottomRight;
        boolean isAnimating = false;
        int animFrame = 0;
        int animSteps = 20;
        RectF tmpRect = new RectF();
        PointF centerPoint = new PointF();

        float[] tmpPoints = new float[2];

        int frameDelay = 15;
        boolean pendingReset = false;
        float fitScale = 0.1f;
        int offsetX =  0;
        int offsetY = 0;
        float[] matrixValues = new float[9];
        RectF boundsRect = new RectF();
        private int activePointerId = 1;

        /**
         * These initializers run when the view is constructed, so sourceBitmap must already be set
         * on the activity. Both copies are mutable ARGB_8888: workingCanvas draws into
         * workingBitmap, and sourceCopy is only passed to the mask bound calculation.
         */
        public Bitmap workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap sourceCopy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas workingCanvas = new Canvas(workingBitmap);
        int imageWidth;
        int imageHeight;

        private ScaleGestureDetector scaleDetector;

        List<LandmarkPoint> faceOutline;
        List<LandmarkPoint> browPoints;
        boolean dirtyAcne;
        Paint overlayPaint;

        private class PositionedBitmap {
            Bitmap bitmap;
            int x;
            int y;
        }

        public BeautyCanvasView(Context context){
            super(context);
        }

        /**
         * Reads the acne result pixels from the memory-mapped temp file.
         */
        private void getAcneBitmapFromBuffer() {
            // RGB_565 uses 2 bytes per pixel, so the mapped length must match the temp file's
            // pixel layout. For example, a 300x200 crop has 600 row bytes and needs 120000 bytes.
            // In READ_WRITE mode, mapping past the end of the file extends the file. On any
            // failure, acneBitmap is left blank at the crop size.
            acneBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "detail.tmp"), "rw");
                FileChannel channel = file.getChannel();
                acneBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, acneBitmap.getRowBytes() * cropBounds.height()));
                channel.close();
                file.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Reads the auto smoothing detail and destination pixels from the memory-mapped temp files.
         */
        private void getAutoBeautyBitmapFromBuffer() {
            autoBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
            autoDstBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
            try {
                autoBitmap.copyPixelsFromBuffer(new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "dtlSmth.tmp"), "rw").getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, autoBitmap.getRowBytes() * cropBounds.height()));
                RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "dstSmth.tmp"), "rw");
                FileChannel channel = file.getChannel();
                autoDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, autoDstBitmap.getRowBytes() * cropBounds.height()));
                channel.close();
                file.close();
            } catch (Exception e1) {
                e1.printStackTrace();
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
                // An existing, unrecycled skinBitmap is reused, so cropBounds must not have
                // changed size since it was allocated. If the file is empty and no bitmap exists
                // yet, the copy below throws and the catch leaves skinBitmap null.
                if (file.length() != 0L && (skinBitmap == null || skinBitmap.isRecycled())) {
                    skinBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
                }
                skinBitmap.copyPixelsFromBuffer(new RandomAccessFile(file, "rw").getChannel()
                        .map(FileChannel.MapMode.READ_WRITE, 0L, skinBitmap.getRowBytes() * cropBounds.height()));
                File file1 = new File(Environment.getExternalStorageDirectory()
                        + BeautyActivity.this.getString(com.tool.beauty.plus.beautycamplus.R.string.directory)
                        + "dstSkin.tmp");
                if (file1.length() != 0L && (skinDstBitmap == null || skinDstBitmap.isRecycled())) {
                    skinDstBitmap = Bitmap.createBitmap(cropBounds.width(), cropBounds.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile file2 = new RandomAccessFile(file1, "rw");
                FileChannel channel = file2.getChannel();
                skinDstBitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0L, skinDstBitmap.getRowBytes() * cropBounds.height()));
                channel.close();
                file2.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /**
         * 0: fit and center with offset, 1: fit to view, 2/3: rotate, 4/5: mirror.
         */
        public void setScaleMatrix(int paramInt){
            // The center is computed before any branch, so imageMatrix must exist even for modes 0
            // and 1.
            PointF localPointF = getCenterOfImage();
            if (paramInt == 0){
                imageMatrix.reset();
                // For example, a 1080x1920 view and a 2000x1000 image give a scale of 0.54, a
                // 1080x540 image, and a y offset of offsetY + 690.
                float f1 = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
                float f2 = offsetX + (viewWidth - imageWidth * f1) / 2.0F;
                float f3 = offsetY + (viewHeight - imageHeight * f1) / 2.0F;
                imageMatrix.postScale(f1,f1);
                imageMatrix.postTranslate(f2, f3);
            }
            else if (paramInt == 1){
                fitToView(viewWidth, viewHeight);
            }
            else if (paramInt == 3){
                imageMatrix.postRotate(-90.0f, localPointF.x, localPointF.y);
            }
            else if (paramInt == 2){
                imageMatrix.postRotate(90.0f, localPointF.x, localPointF.y);
            }
            else if (paramInt == 4){
                imageMatrix.postScale(-1.0f ,1.0f , localPointF.x, localPointF.y);
            }
            else if (paramInt == 5){
                imageMatrix.postScale(1.0f, -1.0f, localPointF.x, localPointF.y);
            }
            postInvalidate();
        }

        /**
         * This uses sourceBitmap's size, whereas mode 0 uses imageWidth and imageHeight.
         */
        private void fitToView(int width, int height) {
            // This does nothing until the view has a measured size.
            if (width > 0 && height > 0) {
                float imgW = sourceBitmap.getWidth();
                float imgH = sourceBitmap.getHeight();
                float viewW = width;
                float viewH = height;
                float scale = Math.min(viewW / imgW, viewH / imgH);
                fitScale = scale;
                // This replaces the matrix, discarding any rotation or mirror, and records the fit
                // scale in fitScale.
                imageMatrix= new Matrix();
                imageMatrix.reset();
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate((viewW - imgW * scale) / 2.0F, (viewH - imgH * scale) / 2.0F);
                invalidate();
            }
        }

        /**
         * This returns the shared centerPoint, which the next call overwrites, so callers must
         * copy it to keep it.
         */
        PointF getCenterOfImage(){
            if (centerPoint == null){
                centerPoint = new PointF();
            }
            if (tmpPoints  == null){
                tmpPoints  = new float[2];
            }
            float[] tmpPoints_ = tmpPoints ;
            tmpPoints_[0] =  imageWidth/ 2.0F;
            tmpPoints_[1] =  imageHeight / 2.0F;
            imageMatrix.mapPoints(tmpPoints_);
            centerPoint.set(tmpPoints_[0], tmpPoints_[1]);
            return centerPoint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are ignored until inverseMatrix exists. True is always returned so the view
            // keeps receiving the rest of the gesture.
            if (inverseMatrix != null) {
                // The scale detector sees every event before the action switch.
                scaleDetector.onTouchEvent(event);
                // The masked action codes are 0 down, 1 up, 2 move, 3 cancel, 5 pointer down and 6
                // pointer up.
                switch (event.getAction() & 0xFF) {
                    case 0:
                        pendingReset = false;
                        touchX = event.getX();
                        touchY = event.getY();
                        activePointerId = event.getPointerId(0);
                        // In ACNE and LANDMARK modes, a down event falls through to the up
                        // handling and runs keepInBounds.
                        if (!currentMode.equals(BeautyMode.ACNE) && !currentMode.equals(BeautyMode.LANDMARK)) {
                            return true;
                        }
                        // falls through
                    case 1:
                        keepInBounds();
                        activePointerId = 1;
                        if (!currentMode.equals(BeautyMode.ACNE) && currentMode.equals(BeautyMode.LANDMARK)) {
                            return true;
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        activePointerId = 1;
                        return true;
                    case 5:
                        if (event.getPointerCount() < 2) {
                            keepInBounds();
                            activePointerId = 1;
                            if (!currentMode.equals(BeautyMode.ACNE)) {
                                currentMode.equals(BeautyMode.LANDMARK);
                                return true;
                            }
                        }
                        return true;
                    case 6:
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
         * Animates the image back so it fills or is centered in the view.
         */
        private void keepInBounds(){
            RectF localRectF = tmpRect;
            float bitmapWidth = sourceBitmap.getWidth();
            float bitmapHeight = sourceBitmap.getHeight();
            float ty = 0.0f;
            localRectF.set(0.0f, 0.0f, bitmapWidth, bitmapHeight);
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

         /**
          * Index 0 is the x scale and index 3 the y skew, so the root gives the scale magnitude
          * even after rotation. For example, scale 2 rotated 90 degrees stores 0 and 2 and yields
          * 2. A zero result falls back to 1.
          */
         float getScale(){
            imageMatrix.getValues(matrixValues);
            float scaleX = matrixValues[0];
            float scaleY = matrixValues[3];
            float scale = (float) Math.sqrt(scaleX * scaleX + scaleY * scaleY);
             return scale <= 0.0f ? 1.0f : scale;
        }

        /**
         * The delta is split into animSteps equal postTranslate calls, one every frameDelay ms.
         * The defaults give 20 steps over about 300 ms, and a delta of 100 moves 5 px per step.
         */
        public void animateTranslate(final float deltaX,final float deltaY){
                animFrame = 0;
                isAnimating = true;
            // Only the pending callback is removed, so steps already applied by an earlier
            // animation stay in the matrix.
            if (invalidateTask != null) {
                removeCallbacks(invalidateTask);
            }
            invalidateTask = new Runnable() {
                    @Override
                    public void run(){
                        boolean flag = true;
                        animFrame = animFrame + 1;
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
            // The blur grows with face size: a 600 px wide face gives 50, the same as the default
            // used without landmarks.
            int blurRadius;
            if (landmarkSet != null){
                blurRadius = landmarkSet.getFaceBounds().width() / 12;
            } else {
                blurRadius = 50;
            }
            // This returns early when either region is empty, so both lists below start non-empty.
            if (faceOutline == null || faceOutline.size() == 0 || browPoints == null || browPoints.size() == 0) {
                return;
            }

            List<LandmarkPoint> plist = new ArrayList<>();
            plist.addAll(faceOutline);
            List<LandmarkPoint> slist = new ArrayList<>();
            slist.addAll(browPoints);
            if (plist.size() == 0 && landmarkSet != null && landmarkSet.getLeftRegionPoints().size() != 0) {
                plist.addAll(landmarkSet.getLeftRegionPoints());
            }

            if (plist.size() == 0) {
                maskPath = new Path();
            } else if (effectMode != 3 && effectMode != 4) {
                if (effectMode == 2) {
                    plist.remove(0);
                    maskPath = MaskUtils.createPath(plist);
                } else if (effectMode == 1) {
                    plist.remove(0);
                    plist.remove(plist.size() - 1);
                    maskPath = MaskUtils.createPath(plist);
                }
            } else {
                maskPath = MaskUtils.createPath(plist);
            }

            maskRect = MaskUtils.getMaskBounds(maskPath, sourceCopy, blurRadius);
            // The path is moved so maskRect's corner becomes the origin, which lets it be drawn
            // into a bitmap only the size of maskRect. The scale pivots below therefore subtract
            // maskRect.left and top as well.
            maskPath.offset(-maskRect.left, -maskRect.top);
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            maskBitmap = Bitmap.createBitmap(maskRect.width(), maskRect.height(), Bitmap.Config.ARGB_8888);
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                return;
            }
            maskCanvas = new Canvas(maskBitmap);
            blurPaint2 = new Paint();
            blurPaint2.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            Matrix matrix = new Matrix();
            if (plist.size() != 0) {
                if (effectMode == 4) {
                    // This shrinks the path to 45% by 65% around a point one eighth of the way
                    // from point 1 to point 3 in x, and a quarter of the way from point 3 to point
                    // 1 in y. For example, p1=(100,300), p3=(180,200), left=50, top=150 gives a
                    // pivot of (60,75).
                    matrix.setScale(0.45F, 0.65F,
                            plist.get(1).getPoint().x + (plist.get(3).getPoint().x - plist.get(1).getPoint().x) / 8.0F - maskRect.left,
                            plist.get(3).getPoint().y + (plist.get(1).getPoint().y - plist.get(3).getPoint().y) / 4.0F - maskRect.top);
                } else if (effectMode == 2) {
                    matrix.setScale(0.45F, 0.55F,
                            plist.get(1).getPoint().x + (plist.get(3).getPoint().x - plist.get(1).getPoint().x) / 4.0F - maskRect.left,
                            plist.get(3).getPoint().y + (plist.get(1).getPoint().y - plist.get(3).getPoint().y) / 2.0F - maskRect.top);
                } else if (effectMode == 1) {
                    matrix.setScale(0.65F, 0.5F,
                            plist.get(0).getPoint().x + (plist.get(2).getPoint().x - plist.get(0).getPoint().x) / 2.0F - maskRect.left,
                            plist.get(0).getPoint().y - maskRect.top);
                } else if (effectMode == 3) {
                    matrix.setScale(0.45F, 0.55F,
                            plist.get(1).getPoint().x + (plist.get(4).getPoint().x - plist.get(1).getPoint().x) / 3.0F - maskRect.left,
                            plist.get(1).getPoint().y - maskRect.top);
                }
            }
            maskPath.transform(matrix);
            maskPaint2 = new Paint();
            // This holds one int per mask pixel.
            maskPixels = new int[maskRect.width() * maskRect.height()];
            if (slist.size() == 0 && landmarkSet != null && landmarkSet.getRightRegionPoints().size() != 0) {
                slist.addAll(landmarkSet.getRightRegionPoints());
            }
            if (slist.size() == 0) {
                dstMaskPath = new Path();
            } else if (effectMode != 3 && effectMode != 4) {
                if (effectMode == 2) {
                    slist.remove(0);
                    dstMaskPath = MaskUtils.createPath(slist);
                } else if (effectMode == 1) {
                    slist.remove(0);
                    slist.remove(slist.size() - 1);
                    dstMaskPath = MaskUtils.createPath(slist);
                }
            } else {
                dstMaskPath = MaskUtils.createPath(slist);
            }

            dstMaskRect = MaskUtils.getMaskBounds(dstMaskPath, sourceCopy, blurRadius);
            dstMaskPath.offset(-dstMaskRect.left, -dstMaskRect.top);
            dstMaskBitmap = Bitmap.createBitmap(dstMaskRect.width(), dstMaskRect.height(), Bitmap.Config.ARGB_8888);
            if (dstMaskBitmap == null || dstMaskBitmap.isRecycled()) {
                return;
            }
            dstMaskCanvas = new Canvas(dstMaskBitmap);
            Matrix matrx2 = new Matrix();
            if (slist.size() != 0) {
                if (effectMode == 4) {
                    // This is algebraically the same pivot as the left side, with p1 - (p1 - p3)/8
                    // equal to p1 + (p3 - p1)/8.
                    matrx2.setScale(0.45F, 0.65F,
                            slist.get(1).getPoint().x - (slist.get(1).getPoint().x - slist.get(3).getPoint().x) / 8.0F
                            - dstMaskRect.left,
                            slist.get(3).getPoint().y + (slist.get(1).getPoint().y - slist.get(3).getPoint().y) / 4.0F
                            - dstMaskRect.top);
                } else if (effectMode == 2) {
                    matrx2.setScale(0.45F, 0.55F,
                            slist.get(1).getPoint().x - (slist.get(1).getPoint().x - slist.get(3).getPoint().x) / 4.0F
                            - dstMaskRect.left,
                            slist.get(3).getPoint().y + (slist.get(1).getPoint().y - slist.get(3).getPoint().y) / 2.0F
                            - dstMaskRect.top);
                } else if (effectMode == 1) {
                    matrx2.setScale(0.65F, 0.5F,
                            slist.get(0).getPoint().x - (slist.get(0).getPoint().x - slist.get(2).getPoint().x) / 2.0F
                            - dstMaskRect.left, slist.get(0).getPoint().y - dstMaskRect.top);
                } else if (effectMode == 3) {
                    matrx2.setScale(0.45F, 0.55F,
                            slist.get(1).getPoint().x - (slist.get(1).getPoint().x - slist.get(4).getPoint().x) / 3.0F
                            - dstMaskRect.left, slist.get(1).getPoint().y - dstMaskRect.top);
                }
            }
            dstMaskPath.transform(matrx2);
            dstMaskPixels = new int[dstMaskRect.width() * dstMaskRect.height()];
            // This marks that both masks were rebuilt.
            dirtyAcne = true;
        }

    }



}
