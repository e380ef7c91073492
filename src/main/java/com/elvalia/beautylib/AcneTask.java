package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * The editor's static helpers: colour tables, paths and bounds of landmark points, and pixel blends.
 */
public class AcneTask {
    // The colour lists show these arrays, and the tasks index the same arrays with the chosen position.
    public static int[] LIP_COLOR = {0xFFD81B60, 0xFFE53935, 0xFFC2185B, 0xFFF06292, 0xFFFF7043,
            0xFFAD1457, 0xFF8E244D, 0xFFE57373, 0xFFB71C1C, 0xFF9C27B0};
    public static int[] EYE_COLOR = {0xFF1E88E5, 0xFF43A047, 0xFF8D6E63, 0xFF90A4AE, 0xFF7E57C2,
            0xFF26C6DA, 0xFFFFB300, 0xFF5D4037};
    public static int[] BLUSH = {0xFFF48FB1, 0xFFFF8A80, 0xFFF8BBD0, 0xFFFFAB91, 0xFFE57373,
            0xFFCE93D8, 0xFFFF80AB, 0xFFD7847A};
    public static int[] BASE = {0xFFFBE3D6, 0xFFF3D7C0, 0xFFE8C3A0, 0xFFD9AE8A, 0xFFC9976C,
            0xFFB07D56, 0xFF9A6843, 0xFF7A4E30};
    public static int[] lipColors = LIP_COLOR;
    public static int[] lensColors = EYE_COLOR;
    public static int[] baseColors = BASE;
    public static int[] blushColors = BLUSH;

    /** The closed path through the points, in their order (callers smooth them with buildCurve first where they want a curve). */
    public static Path toPath(List<AutoBeautyTask> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).getPoint().x, points.get(i).getPoint().y);
            } else {
                path.lineTo(points.get(i).getPoint().x, points.get(i).getPoint().y);
            }
        }
        path.close();
        return path;
    }

    public static Rect findBounds(Path path, Bitmap bitmap) {
        return findBounds(path, bitmap, 0);
    }

    /** The path's bounds, widened by padding on every side and clamped to the bitmap. */
    public static Rect findBounds(Path path, Bitmap bitmap, int padding) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        return new Rect(Math.max(0, (int) Math.floor(r.left) - padding), Math.max(0, (int) Math.floor(r.top) - padding),
                Math.min(bitmap.getWidth(), (int) Math.ceil(r.right) + padding), Math.min(bitmap.getHeight(), (int) Math.ceil(r.bottom) + padding));
    }

    /**
     * The box under an eye: as wide as the eye, from its lowest point halfway down to the lowest
     * of nosePoints (the nose tip), clamped to the bitmap; null without eye points.
     */
    public static Rect underEyeBounds(List<AutoBeautyTask> eyePoints, List<AutoBeautyTask> nosePoints, Bitmap bitmap) {
        if (eyePoints == null || eyePoints.isEmpty()) {
            return null;
        }
        Rect eye = findBounds(toPath(eyePoints), bitmap);
        int bottom = eye.bottom + eye.height();
        if (nosePoints != null && !nosePoints.isEmpty()) {
            int lowest = eye.bottom;
            for (AutoBeautyTask p : nosePoints) {
                lowest = Math.max(lowest, p.getPoint().y);
            }
            bottom = (eye.bottom + lowest) / 2;
        }
        return new Rect(eye.left, eye.bottom, eye.right, Math.min(bitmap.getHeight(), Math.max(eye.bottom + 1, bottom)));
    }

    /** The commonest colour of the area: the mean of the pixels in the fullest of 512 colour bins. */
    public static int dominantColor(Bitmap bitmap, Rect bounds) {
        int[] px = new int[bounds.width() * bounds.height()];
        bitmap.getPixels(px, 0, bounds.width(), bounds.left, bounds.top, bounds.width(), bounds.height());
        int[] count = new int[512];
        long[][] sum = new long[512][3];
        int best = 0;
        for (int c : px) {
            int bin = (Color.red(c) >> 5) << 6 | (Color.green(c) >> 5) << 3 | Color.blue(c) >> 5;
            count[bin]++;
            sum[bin][0] += Color.red(c);
            sum[bin][1] += Color.green(c);
            sum[bin][2] += Color.blue(c);
            best = count[bin] > count[best] ? bin : best;
        }
        int n = Math.max(1, count[best]);
        return Color.rgb((int) (sum[best][0] / n), (int) (sum[best][1] / n), (int) (sum[best][2] / n));
    }

    /**
     * Masked fill: target (the size of bounds) gets the path filled with paint, then the pixels of
     * source under bounds kept only inside it, so target holds the region cut out of source.
     * The path is in source's coordinates.
     */
    public static void fillRegion(Canvas canvas, Path path, Rect bounds, Bitmap source, Bitmap target, Paint paint) {
        canvas.setBitmap(target);
        canvas.save();
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(path, paint);
        Paint in = new Paint(Paint.FILTER_BITMAP_FLAG);
        in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, in);
        canvas.restore();
        canvas.setBitmap(null);
    }

    /**
     * A new bitmap holding overlay inside the path (drawn through xferPaint, SRC_IN) with paint's
     * colour laid over it by the PorterDuff mode of that ordinal; null for a missing overlay or mode.
     */
    public static Bitmap blendRegion(Canvas canvas, Bitmap overlay, Path path, Paint paint, Paint xferPaint, int mode) {
        if (overlay == null || overlay.isRecycled() || mode < 0 || mode >= PorterDuff.Mode.values().length) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        canvas.drawPath(path, paint);
        canvas.drawBitmap(overlay, 0, 0, xferPaint);
        Paint blend = new Paint(paint);
        blend.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[mode]));
        canvas.drawPath(path, blend);
        canvas.setBitmap(null);
        return result;
    }

    /** Colours the layer in result (its alpha kept) with the lightness of source: an overlay of the layer on source's grey. */
    public static void blendPixels(int[] source, int[] result) {
        for (int i = 0; i < result.length; i++) {
            float l = luminance(source[i]) / 255f;
            int c = result[i];
            result[i] = Color.argb(Color.alpha(c), overlay(l, Color.red(c)), overlay(l, Color.green(c)), overlay(l, Color.blue(c)));
        }
    }

    /**
     * Mode 1 multiplies source by the layer; mode 2 soft-lights it, lightening the midtones by how
     * far the layer is from white. White leaves source as it is in both. Alpha stays the layer's.
     */
    public static void blendPixels(int[] source, int[] result, int width, int height, int mode) {
        for (int i = 0; i < width * height; i++) {
            int s = source[i], c = result[i];
            result[i] = Color.argb(Color.alpha(c), mix(Color.red(s), Color.red(c), mode),
                    mix(Color.green(s), Color.green(c), mode), mix(Color.blue(s), Color.blue(c), mode));
        }
    }

    /** Gives every pixel the colour, keeping its alpha, so tinting again with another colour replaces the first. */
    public static void tintPixels(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | (color & 0x00FFFFFF);
        }
    }

    /**
     * Clears small dark spots (acne) off the face crop in bitmap: a pixel a little darker than its
     * surroundings, among few such pixels, takes their colour, except inside the eyes. pixels holds
     * the crop and gets the result too.
     */
    public static void clearAcneSpots(Bitmap bitmap, int[] pixels, Rect bounds, List<AutoBeautyTask> leftPoints, List<AutoBeautyTask> rightPoints) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] mean = BeautyJNI.a(pixels, w, h, Math.max(2, w / 32), 1);
        Bitmap eyes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(eyes);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(Math.max(2, w / 20));
        for (List<AutoBeautyTask> eye : new List[]{leftPoints, rightPoints}) {
            if (eye.size() != 0) {
                Path path = toPath(eye);
                path.offset(-bounds.left, -bounds.top);
                canvas.drawPath(path, paint);
            }
        }
        int[] eyeMask = new int[w * h];
        eyes.getPixels(eyeMask, 0, w, 0, 0, w, h);
        int[] dark = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            dark[i] = eyeMask[i] == 0 && luminance(mean[i]) - luminance(pixels[i]) > 8 ? Color.WHITE : Color.BLACK;
        }
        // Only sparse dark pixels are spots; where they crowd (brows, lips, the face edge) they are features.
        int[] crowd = BeautyJNI.a(dark, w, h, Math.max(2, w / 32), 1);
        for (int i = 0; i < w * h; i++) {
            if (dark[i] == Color.WHITE && Color.red(crowd[i]) < 100) {
                pixels[i] = (pixels[i] & 0xFF000000) | (mean[i] & 0x00FFFFFF);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        eyes.recycle();
    }

    private static int luminance(int c) {
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    private static int overlay(float l, int c) {
        float m = c / 255f;
        return (int) (255 * (l < 0.5f ? 2 * l * m : 1 - 2 * (1 - l) * (1 - m)));
    }

    private static int mix(int s, int m, int mode) {
        if (mode == 1) {
            return s * m / 255;
        }
        return s + (255 - m) * s * (255 - s) / (255 * 255);
    }
}
