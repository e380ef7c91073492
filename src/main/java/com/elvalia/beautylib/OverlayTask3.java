package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;

/**
 * Enlarge eyes: draws each eye region scaled up about its centre by the view's strength.
 */
public class OverlayTask3 extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;

    public OverlayTask3(BeautyActivity.BeautyCanvasView view) {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        ((BeautyActivity) view.getContext()).waitDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, view.strokePaint);
        enlarge(view.leftEyePath, view.leftPathBounds);
        enlarge(view.rightEyePath, view.rightPathBounds);
        return null;
    }

    /**
     * Fills the eye path (local to its bounds) and draws the bounds' crop of sourceCopy over it,
     * scaled up about the centre by up to 25% at strength 25 and kept inside the path.
     */
    private void enlarge(Path path, Rect bounds) {
        if (path == null || bounds == null || bounds.isEmpty()) {
            return;
        }
        Bitmap layer = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        canvas.drawPath(path, view.fillPaint);
        float scale = 1 + view.strength / 100f;
        canvas.scale(scale, scale, bounds.width() / 2f, bounds.height() / 2f);
        Paint in = new Paint(Paint.FILTER_BITMAP_FLAG);
        in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(view.sourceCopy, -bounds.left, -bounds.top, in);
        view.workCanvas.drawBitmap(layer, bounds.left, bounds.top, null);
        layer.recycle();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        view.resetPreview();
        view.invalidate();
        ((BeautyActivity) view.getContext()).waitDialog.dismiss();
    }
}
