package com.elvalia.beautylib;

/**
 * A pointer the canvas view tracks while a finger is down. A landmark marker being dragged is one
 * (BeautyActivity.LandmarkMarker extends it).
 */
public class TouchPoint {
    /** The acne brush stroke this pointer draws. */
    PointerEvent stroke;
}
