package com.elvalia.lyrebirdlibrary;

import android.graphics.Point;
import android.graphics.Rect;

import com.elvalia.beautylib.AutoBeautyTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The point lists of one detected face, read from the detector's landmark array and face rectangle.
 * The landmark array holds x, y pairs; landmark i is at [2i], [2i+1] and keeps i as its index: 0-5
 * left cheek loop (leftCheekPoints: 0 on the face edge at the jaw, 1 edge below the eye, 2 under
 * the eye, 3 beside the nose, 4 by the mouth corner, 5 jaw), 6-11 the right cheek loop in the same
 * order (rightCheekPoints), 12-19 left eye and 20-27 right eye contour (outer corner, upper lid,
 * inner corner, lower lid), 28-31 nose (nosePoints: bridge, tip, left wing, right wing), 32-43
 * outer lip contour (lipPoints: left corner, upper lip, right corner, lower lip), 44-51 inner mouth
 * (mouthPoints, same order). The face rectangle is left, top, right, bottom.
 */
public class LandmarkSet {
    private final int[] landmarks;
    private final int[] faceRect;

    public LandmarkSet(int[] landmarks, int[] faceRect) {
        this.landmarks = landmarks;
        this.faceRect = faceRect;
    }

    private List<AutoBeautyTask> points(int from, int to) {
        List<AutoBeautyTask> list = new ArrayList<>();
        for (int i = from; i < to && 2 * i + 1 < landmarks.length; i++) {
            list.add(new AutoBeautyTask(new Point(landmarks[2 * i], landmarks[2 * i + 1]), i));
        }
        return list;
    }

    public List<AutoBeautyTask> getLeftPoints() {
        return points(12, 20);
    }

    public List<AutoBeautyTask> getRightPoints() {
        return points(20, 28);
    }

    public List<AutoBeautyTask> getNosePoints() {
        return points(28, 32);
    }

    public List<AutoBeautyTask> getLeftCheekPoints() {
        return points(0, 6);
    }

    public List<AutoBeautyTask> getRightCheekPoints() {
        return points(6, 12);
    }

    public List<AutoBeautyTask> getLipPoints() {
        return points(32, 44);
    }

    public List<AutoBeautyTask> getMouthPoints() {
        return points(44, 52);
    }

    public Rect getFaceBounds() {
        return new Rect(faceRect[0], faceRect[1], faceRect[2], faceRect[3]);
    }
}
