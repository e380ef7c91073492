// TODO(declaration): behaviour comes with issues 7 and 9
package com.elvalia.beautylib;

/**
 * A pointer the canvas view tracks while a finger is down.
 */
public class TouchPoint {
}
