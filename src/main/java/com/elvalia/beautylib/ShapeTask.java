// TODO(declaration): behaviour comes with issue 8
package com.elvalia.beautylib;

import android.os.AsyncTask;

/**
 * Brighten eyes: lightens the eye regions by the view's strength.
 */
public class ShapeTask extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;

    public ShapeTask(BeautyActivity.BeautyCanvasView view1) {
        view = view1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
