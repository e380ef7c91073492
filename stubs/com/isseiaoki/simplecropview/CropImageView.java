/* Stand-in for the SimpleCropView library's CropImageView (not served by Maven Central), written from
   what CropActivity calls: shows the image with a crop frame of the chosen ratio, a drag moves the frame
   (or resizes it from a corner), rotation turns the image by 90 degrees, and the crop returns the pixels
   inside the frame. */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An image view with a movable, resizable crop frame kept inside the image. */
public class CropImageView extends ImageView {
    public enum CropMode { FREE, FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9 }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    /** Frame width and height per CropMode; 0:0 is free, -1:-1 the image's own ratio. */
    private static final int[][] MODE_RATIOS = {{0, 0}, {-1, -1}, {1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}};

    private Bitmap bitmap;
    /** The crop frame in image pixels. */
    private final RectF frame = new RectF();
    private int ratioWidth;
    private int ratioHeight;
    /** Corner being dragged (bit 0: right side, bit 1: bottom side), or -1 while moving the frame. */
    private int dragCorner;
    private float lastX;
    private float lastY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        setRatio(MODE_RATIOS[mode.ordinal()][0], MODE_RATIOS[mode.ordinal()][1]);
    }

    public void setCustomRatio(int width, int height) {
        setRatio(width, height);
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : -90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
    }

    /** The image's pixels inside the crop frame, or null when there is no image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, Math.round(frame.right) - left),
                Math.max(1, Math.round(frame.bottom) - top));
    }

    private void setRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        resetFrame();
    }

    /** Frame width over height, 0 when free. */
    private float ratio() {
        if (ratioWidth < 0) {
            return bitmap.getWidth() / (float) bitmap.getHeight();
        }
        return ratioHeight == 0 ? 0 : ratioWidth / (float) ratioHeight;
    }

    /** The largest centred frame of the ratio inside the image; the whole image when free. */
    private void resetFrame() {
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float ratio = ratio();
            float frameWidth = ratio == 0 ? width : Math.min(width, height * ratio);
            float frameHeight = ratio == 0 ? height : frameWidth / ratio;
            frame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2,
                    (height + frameHeight) / 2);
        }
        invalidate();
    }

    /** Maps image pixels to view coordinates, as ImageView draws the image. */
    private Matrix imageToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale(getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth(),
                getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF();
        imageToView().mapRect(shown, frame);
        canvas.save();
        canvas.clipOutRect(shown);
        canvas.drawColor(0x88000000);
        canvas.restore();
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix toView = imageToView();
        Matrix toImage = new Matrix();
        toView.invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.left, frame.bottom, frame.right, frame.bottom};
            toView.mapPoints(corners);
            float reach = 24 * getResources().getDisplayMetrics().density;
            dragCorner = -1;
            for (int i = 0; i < 4; i++) {
                if (Math.hypot(event.getX() - corners[2 * i], event.getY() - corners[2 * i + 1]) < reach) {
                    dragCorner = i;
                }
            }
            if (dragCorner < 0 && !frame.contains(point[0], point[1])) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragCorner < 0) {
            float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, point[0] - lastX));
            float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, point[1] - lastY));
            frame.offset(dx, dy);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            resizeFrame(point[0], point[1]);
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    /** Moves the dragged corner to (x, y) in image pixels, the opposite corner staying put. */
    private void resizeFrame(float x, float y) {
        boolean right = (dragCorner & 1) != 0;
        boolean bottom = (dragCorner & 2) != 0;
        float anchorX = right ? frame.left : frame.right;
        float anchorY = bottom ? frame.top : frame.bottom;
        float maxWidth = right ? bitmap.getWidth() - anchorX : anchorX;
        float maxHeight = bottom ? bitmap.getHeight() - anchorY : anchorY;
        float width = Math.max(1, Math.min(maxWidth, right ? x - anchorX : anchorX - x));
        float height = Math.max(1, Math.min(maxHeight, bottom ? y - anchorY : anchorY - y));
        float ratio = ratio();
        if (ratio > 0) {
            width = Math.min(Math.max(width, height * ratio), Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        }
        frame.set(right ? anchorX : anchorX - width, bottom ? anchorY : anchorY - height,
                right ? anchorX + width : anchorX, bottom ? anchorY + height : anchorY);
    }
}
