package com.elvalia.beautylib;

import android.graphics.Path;

/**
 * One stroke of the manual acne brush, kept for undo.
 */
public class PointerEvent {
    /** The brushed area in image coordinates: a circle of the brush radius at each touched point. */
    final Path path = new Path();
}
