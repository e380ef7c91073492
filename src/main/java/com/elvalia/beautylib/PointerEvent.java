// TODO(declaration): behaviour comes with issues 7 and 9
package com.elvalia.beautylib;

/**
 * One stroke of the manual acne brush, kept for undo.
 */
public class PointerEvent {
}
