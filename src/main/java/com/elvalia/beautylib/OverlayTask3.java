// TODO(declaration): behaviour comes with issue 8
package com.elvalia.beautylib;

import android.os.AsyncTask;

/**
 * Enlarge eyes: draws each eye region scaled up about its centre by the view's strength.
 */
public class OverlayTask3 extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;

    public OverlayTask3(BeautyActivity.BeautyCanvasView view1) {
        view = view1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
