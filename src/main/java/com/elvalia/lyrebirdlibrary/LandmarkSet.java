// TODO(declaration): behaviour comes with issue 6
package com.elvalia.lyrebirdlibrary;

import android.graphics.Rect;

import com.elvalia.beautylib.AutoBeautyTask;

import java.util.List;

/**
 * The point lists of one detected face, read from the detector's landmark array and face rectangle.
 */
public class LandmarkSet {

    public LandmarkSet(int[] landmarks, int[] faceRect) {
    }

    public List<AutoBeautyTask> getLeftPoints() {
        return null;
    }

    public List<AutoBeautyTask> getRightPoints() {
        return null;
    }

    public List<AutoBeautyTask> getMaskPoints() {
        return null;
    }

    public List<AutoBeautyTask> getFaceOutline() {
        return null;
    }

    public List<AutoBeautyTask> getBrowPoints() {
        return null;
    }

    public List<AutoBeautyTask> getContourPoints() {
        return null;
    }

    public List<AutoBeautyTask> getOutlinePoints() {
        return null;
    }

    public Rect getFaceBounds() {
        return null;
    }
}
