/* Stand-in for BeautyJNI, the editor's native face detector and smoother (a JNI library that can't
 * be had). It finds one face in any photo with some variation (none in a flat one-colour photo),
 * always in the photo's central region, and gives the landmarks of a fixed average face shape placed
 * in that rectangle (the layout com.elvalia.lyrebirdlibrary.LandmarkSet reads). The pixel calls do
 * real work: a box blur, a per-channel difference and a darkest-point search. */
package com.elvalia.beautylib;

import android.graphics.Bitmap;

public class BeautyJNI {

    /** The average face: x, y pairs in thousandths of the face rectangle, in LandmarkSet's order. */
    static final int[] SHAPE = {
            // 0-5 left cheek loop (0 on the face edge), 6-11 the right one mirrored
            60, 680, 80, 480, 260, 500, 400, 600, 300, 760, 180, 840,
            940, 680, 920, 480, 740, 500, 600, 600, 700, 760, 820, 840,
            // 12-19 left eye, 20-27 right eye: outer corner, upper lid, inner corner, lower lid
            220, 400, 250, 370, 320, 355, 390, 370, 420, 400, 390, 430, 320, 445, 250, 430,
            780, 400, 750, 370, 680, 355, 610, 370, 580, 400, 610, 430, 680, 445, 750, 430,
            // 28-31 nose: bridge, tip, left wing, right wing
            500, 400, 500, 620, 440, 620, 560, 620,
            // 32-43 outer lip: left corner, upper lip, right corner, lower lip
            340, 780, 360, 743, 420, 715, 500, 705, 580, 715, 640, 743,
            660, 780, 640, 817, 580, 845, 500, 855, 420, 845, 360, 817,
            // 44-51 inner mouth: left corner, upper edge, right corner, lower edge
            400, 780, 430, 762, 500, 755, 570, 762, 600, 780, 570, 798, 500, 805, 430, 798};

    private static int[] face = new int[4];

    /** Detects the faces of the bitmap and returns their count. */
    public static int a(Bitmap bitmap, String path) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        face = new int[]{w / 5, h / 4, w - w / 5, h - h / 4};
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitmap.getPixel(x, y) != first) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /** The detected face rectangles, four ints each (left, top, right, bottom). */
    public static int[] a() {
        return face.clone();
    }

    /** The landmarks of one detected face, x, y pairs in image pixels. */
    public static int[] a(int faceIndex) {
        int[] points = new int[SHAPE.length];
        for (int i = 0; i < SHAPE.length; i += 2) {
            points[i] = face[0] + (face[2] - face[0]) * SHAPE[i] / 1000;
            points[i + 1] = face[1] + (face[3] - face[1]) * SHAPE[i + 1] / 1000;
        }
        return points;
    }

    /** A smoothed copy of the pixels: a box blur of the given radius, repeated passes times. */
    public static int[] a(int[] pixels, int width, int height, int radius, int passes) {
        int[] src = pixels.clone();
        int[] dst = new int[src.length];
        for (int p = 0; p < passes; p++) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int r = 0, g = 0, b = 0, n = 0;
                    for (int yy = Math.max(0, y - radius); yy <= Math.min(height - 1, y + radius); yy++) {
                        for (int xx = Math.max(0, x - radius); xx <= Math.min(width - 1, x + radius); xx++) {
                            int c = src[yy * width + xx];
                            r += (c >> 16) & 0xFF;
                            g += (c >> 8) & 0xFF;
                            b += c & 0xFF;
                            n++;
                        }
                    }
                    dst[y * width + x] = (src[y * width + x] & 0xFF000000) | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            int[] t = src;
            src = dst;
            dst = t;
        }
        return src;
    }

    /** Writes into the first array, per channel, how much it exceeds the second (the layer callers add back). */
    public static void a(int[] pixels, int[] base) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], d = base[i];
            int r = Math.max(0, ((c >> 16) & 0xFF) - ((d >> 16) & 0xFF));
            int g = Math.max(0, ((c >> 8) & 0xFF) - ((d >> 8) & 0xFF));
            int b = Math.max(0, (c & 0xFF) - (d & 0xFF));
            pixels[i] = 0xFF000000 | r << 16 | g << 8 | b;
        }
    }

    /** The offset of the darkest point (the iris centre) inside the given area: the centre of its darkest pixels. */
    public static int[] findCenter(Bitmap bitmap, int x, int y, int width, int height) {
        int min = Integer.MAX_VALUE, sx = 0, sy = 0, n = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int j = Math.max(0, y); j < Math.min(bitmap.getHeight(), y + height); j++) {
                for (int i = Math.max(0, x); i < Math.min(bitmap.getWidth(), x + width); i++) {
                    int c = bitmap.getPixel(i, j);
                    int v = ((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF);
                    if (pass == 0) {
                        min = Math.min(min, v);
                    } else if (v <= min + 30) {
                        sx += i - x;
                        sy += j - y;
                        n++;
                    }
                }
            }
        }
        return n == 0 ? new int[]{width / 2, height / 2} : new int[]{sx / n, sy / n};
    }
}
