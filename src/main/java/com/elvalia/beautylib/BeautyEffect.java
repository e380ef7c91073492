// TODO(declaration): behaviour comes with issue 8
package com.elvalia.beautylib;

import android.graphics.Bitmap;

/**
 * The slim warp: source line pairs (edges) and target line pairs (regions) over the face crop.
 */
public class BeautyEffect {

    public static class Region {
        public Region(int x1, int y1, int x2, int y2) {
        }
    }

    public void setRegions(Region[] regions) {
    }

    public Region[] getRegions() {
        return null;
    }

    public void setEdges(Region[] edges) {
    }

    public Region[] getEdges() {
        return null;
    }

    public void warp(Bitmap bitmap, int width, int height) {
    }
}
