/*
 * Does its work as an AsyncTask. The wait dialog shows first, and then the work canvas is reset to
 * sourceCopy. Each eye-bag mask is recycled and rebuilt from its box by soften, then drawn at its
 * box's top-left corner. Afterwards the preview is reset, the view is redrawn and the dialog is
 * dismissed.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;

/**
 * Eye bags: softens the boxes under the eyes by the view's strength.
 */
public class EyeBagTask extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;

    public EyeBagTask(BeautyActivity.BeautyCanvasView view) {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        ((BeautyActivity) view.getContext()).waitDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Starting from sourceCopy on each run means a new strength replaces the last result
        // instead of adding to it.
        view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
        // The previous masks are recycled before their fields are replaced, freeing the last run's
        // bitmaps.
        if (view.leftEyeBagMask != null) {
            view.leftEyeBagMask.recycle();
        }
        if (view.rightEyeBagMask != null) {
            view.rightEyeBagMask.recycle();
        }
        // soften returns null for a missing or too-small box, which the checks below skip.
        view.leftEyeBagMask = soften(view.leftEyeBagRect);
        view.rightEyeBagMask = soften(view.rightEyeBagRect);
        if (view.leftEyeBagMask != null) {
            view.workCanvas.drawBitmap(view.leftEyeBagMask, view.leftEyeBagRect.left, view.leftEyeBagRect.top, null);
        }
        if (view.rightEyeBagMask != null) {
            view.workCanvas.drawBitmap(view.rightEyeBagMask, view.rightEyeBagRect.left, view.rightEyeBagRect.top, null);
        }
        return null;
    }

    /**
     * The box of sourceCopy with each pixel moved toward the skin colour around it (the mean of
     * the box's border), fully in the middle and fading out to the border, by strength (0-25).
     */
    private Bitmap soften(Rect box) {
        // Boxes under 3 pixels on a side are skipped.
        if (box == null || box.width() < 3 || box.height() < 3) {
            return null;
        }
        int w = box.width(), h = box.height();
        int[] px = new int[w * h];
        view.sourceCopy.getPixels(px, 0, w, box.left, box.top, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        // Only the outer ring of pixels is summed; a 10x6 box has 2*10 + 2*4 = 28 such pixels.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    int c = px[y * w + x];
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
            }
        }
        // Strength 25 gives amount 1, while strength 0 leaves every pixel unchanged.
        float amount = view.strength / 25f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // dx and dy run across the box at pixel centres, from about -1 to 1; for example,
                // w=10 and x=0 give -0.9.
                float dx = (2f * x + 1) / w - 1, dy = (2f * y + 1) / h - 1;
                // k equals amount up to distance 0.5 from the centre, then falls linearly to 0 at
                // distance 1 and stays 0 beyond, so the corners keep their colour. For example,
                // distance 0.75 gives k = amount * 0.5.
                float k = amount * Math.max(0, Math.min(1, 2 * (1 - (float) Math.sqrt(dx * dx + dy * dy))));
                int c = px[y * w + x];
                // Each channel moves a fraction k toward the border mean, and Color.rgb makes the
                // pixel opaque.
                px[y * w + x] = Color.rgb((int) (Color.red(c) + (r / n - Color.red(c)) * k),
                        (int) (Color.green(c) + (g / n - Color.green(c)) * k), (int) (Color.blue(c) + (b / n - Color.blue(c)) * k));
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        view.resetPreview();
        view.invalidate();
        ((BeautyActivity) view.getContext()).waitDialog.dismiss();
    }
}
