/*
 * Image view that forces a square shape by using its measured width for both dimensions.
 */
package com.tool.beauty.plus.beautycamplus.gallerylib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GallerySquareImageView extends ImageView {

    public GallerySquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The height from the normal measure pass is overwritten, so the height spec has no effect
        // on the final size.
        setMeasuredDimension(width, width);
    }
}
