// TODO(declaration): behaviour comes with issues 6 and 8
package com.elvalia.beautylib;

import android.graphics.Point;

import java.util.List;

/**
 * One landmark point of the face: its position and its index in the detector's landmark list.
 */
public class AutoBeautyTask {

    public Point getPoint() {
        return null;
    }

    public int getIndex() {
        return 0;
    }

    public static List<AutoBeautyTask> buildCurve(List<AutoBeautyTask> points, int step, int count) {
        return points;
    }

    public static List<AutoBeautyTask> buildCurve(List<AutoBeautyTask> points, int step, int count, boolean closed) {
        return points;
    }
}
