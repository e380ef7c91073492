package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;

/**
 * Blush: puts the chosen blush colour on both cheeks by the view's strength, through the cheek masks
 * buildEffectMask made.
 */
public class ColorTask extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;
    BeautyActivity activity;

    public ColorTask(BeautyActivity.BeautyCanvasView view) {
        this.view = view;
        activity = (BeautyActivity) view.getContext();
    }

    @Override
    protected void onPreExecute() {
        activity.waitDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Nothing to draw until buildEffectMask has made both cheek masks.
        if (view.leftCheekMask == null || view.rightCheekMask == null) {
            return null;
        }
        view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
        view.blushBlurPaint.setColor(AcneTask.blushColors[activity.blushSelection]);
        // strength 0..25 gives alpha 0..250.
        view.blushPaint.setAlpha(view.strength * 10);
        drawCheek(view.leftCheekMask, view.leftCheekCanvas, view.leftCheekPath, view.leftCheekRect);
        drawCheek(view.rightCheekMask, view.rightCheekCanvas, view.rightCheekPath, view.rightCheekRect);
        return null;
    }

    // Each run clears the cheek mask first, so a new colour or style replaces the last one.
    private void drawCheek(Bitmap mask, Canvas maskCanvas, Path path, Rect rect) {
        mask.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawPath(path, view.blushBlurPaint);
        view.workCanvas.drawBitmap(mask, rect.left, rect.top, view.blushPaint);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        view.resetPreview();
        view.invalidate();
        if (activity.waitDialog.isShowing()) {
            activity.waitDialog.dismiss();
        }
    }
}
