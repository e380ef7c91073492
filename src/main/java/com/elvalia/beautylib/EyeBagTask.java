// TODO(declaration): behaviour comes with issue 8
package com.elvalia.beautylib;

import android.os.AsyncTask;

/**
 * Eye bags: softens the boxes under the eyes by the view's strength.
 */
public class EyeBagTask extends AsyncTask<Void, Void, Void> {
    BeautyActivity.BeautyCanvasView view;

    public EyeBagTask(BeautyActivity.BeautyCanvasView view1) {
        view = view1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
