// TODO(declaration): behaviour comes with issues 8 and 9
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.List;

/**
 * The editor's static helpers: colour tables, paths and bounds of landmark points, and pixel blends.
 */
public class AcneTask {
    public static int[] COLOR;
    public static int[] EYE_COLOR;
    public static int[] BLUSH;
    public static int[] BASE;
    public static int[] lipColors;
    public static int[] lensColors;
    public static int[] baseColors;

    public static Path toPath(List<AutoBeautyTask> points) {
        return null;
    }

    public static Rect findBounds(Path path, Bitmap bitmap) {
        return null;
    }

    public static Rect findBounds(Path path, Bitmap bitmap, int padding) {
        return null;
    }

    public static Rect computeBounds(List<AutoBeautyTask> eyePoints, List<AutoBeautyTask> maskPoints, Bitmap bitmap) {
        return null;
    }

    public static int dominantColor(Bitmap bitmap, Rect bounds) {
        return 0;
    }

    public static void fillRegion(Canvas canvas, Path path, Rect bounds, Bitmap source, Bitmap target, Paint paint) {
    }

    public static Bitmap blendRegion(Canvas canvas, Bitmap overlay, Path path, Paint paint, Paint xferPaint, int mode) {
        return null;
    }

    public static void blendPixels(int[] source, int[] result) {
    }

    public static void blendPixels(int[] source, int[] result, int width, int height, int mode) {
    }

    public static void tintPixels(int[] pixels, int color) {
    }

    public static void maskFaceRegions(Bitmap bitmap, int[] pixels, Rect bounds, List<AutoBeautyTask> leftPoints, List<AutoBeautyTask> rightPoints) {
    }
}
