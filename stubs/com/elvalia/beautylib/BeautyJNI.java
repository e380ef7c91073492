/* Stand-in for BeautyJNI, the editor's native face detector and smoother (a JNI library that can't
 * be had). Declarations only for now: it finds no face; the working stand-in comes with issue 6. */
package com.elvalia.beautylib;

import android.graphics.Bitmap;

public class BeautyJNI {

    /** Detects the faces of the bitmap and returns their count. */
    public static int a(Bitmap bitmap, String path) {
        return 0;
    }

    /** The detected face rectangles, four ints each. */
    public static int[] a() {
        return null;
    }

    /** The landmarks of one detected face. */
    public static int[] a(int face) {
        return null;
    }

    /** A smoothed copy of the pixels. */
    public static int[] a(int[] pixels, int width, int height, int radius, int passes) {
        return pixels;
    }

    /** Writes into the first array its difference from the second. */
    public static void a(int[] pixels, int[] smoothed) {
    }

    /** The offset of the iris centre inside the given area. */
    public static int[] findCenter(Bitmap bitmap, int x, int y, int width, int height) {
        return null;
    }
}
