// TODO(declaration): behaviour comes with issue 9
package com.elvalia.beautylib;

import android.os.AsyncTask;

/**
 * Blush: puts the chosen blush colour on both cheeks by the view's strength.
 */
public class ColorTask extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;

    public ColorTask(BeautyActivity.BeautyCanvasView view1) {
        view = view1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
