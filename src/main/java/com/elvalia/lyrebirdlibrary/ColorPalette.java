package com.elvalia.lyrebirdlibrary;

/**
 * The colours of the palette (filter) list; the editor copies the first 33. Entry 0 stands for
 * "no filter", each other entry is the colour of its filter's wash (EffectFragment.initFilterData).
 */
public class ColorPalette {
    public static int[] colors = {
            0xFFFFFFFF, 0xFF9E9E9E, 0xFF8D6E63, 0xFF212121, 0xFFFF4081,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFFFFCDD2, 0xFFF8BBD0,
            0xFFE1BEE7, 0xFFC5CAE9, 0xFFB3E5FC, 0xFFB2DFDB, 0xFFDCEDC8,
            0xFFFFF9C4, 0xFFFFE0B2, 0xFFD7CCC8};
}
