// TODO(declaration): behaviour comes with issue 7
package com.elvalia.lyrebirdlibrary;

/**
 * The colours of the palette (filter) list; the editor copies the first 33.
 */
public class ColorPalette {
    public static int[] colors = new int[33];
}
