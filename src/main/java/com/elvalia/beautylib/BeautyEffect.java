package com.elvalia.beautylib;

import android.graphics.Bitmap;

/**
 * The slim warp: source line pairs (edges) and target line pairs (regions) over the face crop.
 * warp moves the pixels so that each source line lands on its target line (a feature-based,
 * Beier–Neely line-pair warp). A slot that is null on either side takes no part.
 */
public class BeautyEffect {

    public static class Region {
        final int x1, y1, x2, y2;

        public Region(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    private Region[] regions;
    private Region[] edges;

    public void setRegions(Region[] regions) {
        this.regions = regions;
    }

    public Region[] getRegions() {
        return regions;
    }

    public void setEdges(Region[] edges) {
        this.edges = edges;
    }

    public Region[] getEdges() {
        return edges;
    }

    /**
     * Warps the bitmap in place. For each output pixel every line pair gives the point of the
     * source that sits at the same place relative to the source line as the pixel does to the
     * target line; the pixel takes the colour at the weighted mean of those points, weighted by
     * 1 / (1 + distance to the target line)².
     */
    public void warp(Bitmap bitmap, int width, int height) {
        if (edges == null || regions == null) {
            return;
        }
        int[] src = new int[width * height];
        int[] dst = new int[width * height];
        bitmap.getPixels(src, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double sumX = 0, sumY = 0, sumW = 0;
                for (int i = 0; i < Math.min(edges.length, regions.length); i++) {
                    Region s = edges[i], t = regions[i];
                    if (s == null || t == null) {
                        continue;
                    }
                    double tx = t.x2 - t.x1, ty = t.y2 - t.y1, tl = Math.hypot(tx, ty);
                    double sx = s.x2 - s.x1, sy = s.y2 - s.y1, sl = Math.hypot(sx, sy);
                    if (tl == 0 || sl == 0) {
                        continue;
                    }
                    double u = ((x - t.x1) * tx + (y - t.y1) * ty) / (tl * tl);
                    double v = ((x - t.x1) * -ty + (y - t.y1) * tx) / tl;
                    double dist = u < 0 ? Math.hypot(x - t.x1, y - t.y1) : u > 1 ? Math.hypot(x - t.x2, y - t.y2) : Math.abs(v);
                    double w = 1 / ((1 + dist) * (1 + dist));
                    if (s.x1 != t.x1 || s.y1 != t.y1 || s.x2 != t.x2 || s.y2 != t.y2) {
                        sumX += w * (s.x1 + u * sx - v * sy / sl - x);
                        sumY += w * (s.y1 + u * sy + v * sx / sl - y);
                    }
                    sumW += w;
                }
                dst[y * width + x] = sumW == 0 ? src[y * width + x] : sample(src, width, height, x + sumX / sumW, y + sumY / sumW);
            }
        }
        bitmap.setPixels(dst, 0, width, 0, 0, width, height);
    }

    /** Bilinear sample of the pixels at (x, y), clamped to the image. */
    private static int sample(int[] px, int width, int height, double x, double y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
        double fx = x - x0, fy = y - y0;
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            double top = (px[y0 * width + x0] >>> shift & 255) * (1 - fx) + (px[y0 * width + x1] >>> shift & 255) * fx;
            double bottom = (px[y1 * width + x0] >>> shift & 255) * (1 - fx) + (px[y1 * width + x1] >>> shift & 255) * fx;
            result |= (int) Math.round(top * (1 - fy) + bottom * fy) << shift;
        }
        return result;
    }
}
