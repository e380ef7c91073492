/*
 * Does its work as an AsyncTask. It shows the wait dialog and redraws sourceCopy onto the work
 * canvas. It then draws both brighten masks back through a filter that adds strength*2 to each
 * channel. Finally it resets the preview, redraws the view and dismisses the dialog.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

/**
 * Brighten eyes: lightens the eye regions by the view's strength.
 */
public class ShapeTask extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;

    public ShapeTask(BeautyActivity.BeautyCanvasView view) {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        ((BeautyActivity) view.getContext()).waitDialog.show();
    }

    /** Draws the eye masks (the eyes cut out of sourceCopy) back lighter: up to +50 a channel at strength 25. */
    @Override
    protected Void doInBackground(Void... params) {
        view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
        // For example, strength 10 gives add 20, so a channel of 200 becomes 220.
        int add = view.strength * 2;
        Paint light = new Paint();
        // A white multiplier keeps each channel, the added colour lightens it, and results clamp
        // at 255.
        light.setColorFilter(new LightingColorFilter(Color.WHITE, Color.rgb(add, add, add)));
        draw(view.leftBrightenMask, view.leftBound, light);
        draw(view.rightBrightenMask, view.rightBound, light);
        return null;
    }

    private void draw(Bitmap mask, Rect bounds, Paint light) {
        // A mask that is missing or recycled, or that has no bounds, is skipped, leaving that eye
        // as sourceCopy.
        if (mask != null && !mask.isRecycled() && bounds != null) {
            view.workCanvas.drawBitmap(mask, bounds.left, bounds.top, light);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        view.resetPreview();
        view.invalidate();
        ((BeautyActivity) view.getContext()).waitDialog.dismiss();
    }
}
