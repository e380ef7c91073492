package com.elvalia.beautylib;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * One landmark point of the face: its position and its index in the detector's landmark list.
 */
public class AutoBeautyTask {
    private final Point point;
    private final int index;

    public AutoBeautyTask(Point point, int index) {
        this.point = point;
        this.index = index;
    }

    public Point getPoint() {
        return point;
    }

    public int getIndex() {
        return index;
    }

    /** The closed curve through the points, as buildCurve(points, step, count, true). */
    public static List<AutoBeautyTask> buildCurve(List<AutoBeautyTask> points, int step, int count) {
        return buildCurve(points, step, count, true);
    }

    /**
     * A Catmull-Rom curve through the points: count points per span, each tangent the chord of
     * the two neighbours divided by step (2 gives the usual curve). A closed curve also joins the
     * last point back to the first. Fewer than three points are returned as they are.
     */
    public static List<AutoBeautyTask> buildCurve(List<AutoBeautyTask> points, int step, int count, boolean closed) {
        int n = points.size();
        if (n < 3 || count < 1) {
            return points;
        }
        List<AutoBeautyTask> curve = new ArrayList<>();
        for (int i = 0; i < (closed ? n : n - 1); i++) {
            Point p0 = pointAt(points, i - 1, closed), p1 = pointAt(points, i, closed);
            Point p2 = pointAt(points, i + 1, closed), p3 = pointAt(points, i + 2, closed);
            for (int k = 0; k < count; k++) {
                float t = k / (float) count, t2 = t * t, t3 = t2 * t;
                float h1 = 2 * t3 - 3 * t2 + 1, h2 = t3 - 2 * t2 + t, h3 = 3 * t2 - 2 * t3, h4 = t3 - t2;
                float x = h1 * p1.x + h2 * (p2.x - p0.x) / step + h3 * p2.x + h4 * (p3.x - p1.x) / step;
                float y = h1 * p1.y + h2 * (p2.y - p0.y) / step + h3 * p2.y + h4 * (p3.y - p1.y) / step;
                curve.add(new AutoBeautyTask(new Point(Math.round(x), Math.round(y)), points.get(i).getIndex()));
            }
        }
        if (!closed) {
            curve.add(points.get(n - 1));
        }
        return curve;
    }

    private static Point pointAt(List<AutoBeautyTask> points, int i, boolean closed) {
        int n = points.size();
        return points.get(closed ? (i + n) % n : Math.max(0, Math.min(n - 1, i))).getPoint();
    }
}
