/*
 * Gives the editor a filter panel and a static filter routine. Each filter is a ColorMatrix that
 * lines up with a ColorPalette entry, and the table is built lazily on first use. A tap on a cell
 * sets FilterState.index and calls commitFilter, which filters a fresh copy of the source bitmap
 * and passes it to the BitmapReadyListener. Ok stores index into kept. Back or cancel restores
 * kept and commits again.
 */
package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tool.beauty.plus.beautycamplus.R;

/**
 * The filter panel: applies a chosen filter to the bitmap it was given and hands the result on.
 */
public class EffectFragment extends Fragment {
    /** The filters, one per palette entry; entry 0 is none. */
    public static ColorMatrix[] filterData;

    /**
     * The unfiltered source. Every commit starts from a copy of it, so filters never stack.
     */
    Bitmap bitmap;
    BitmapReadyListener listener;
    FilterState filterState = new FilterState();

    public interface BitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    /** The filter shown on the photo (index) and the one the panel's ok kept (kept); 0 is none. */
    public static class FilterState {
        /**
         * index is the filter being previewed. kept is the last one confirmed with ok, and back
         * falls back to it.
         */
        public int index;
        int kept;

        public boolean isActive() {
            return index != 0;
        }

        public boolean isDefault() {
            return index == 0;
        }

        public void reset() {
            index = 0;
            kept = 0;
        }
    }

    /** Grey, sepia, inverted, vivid, then a wash of each further palette colour. */
    public static void initFilterData() {
        // Slot 0 stays null as "no filter", and applyFilter returns before ever reading it.
        ColorMatrix[] filters = new ColorMatrix[ColorPalette.colors.length];
        filters[1] = new ColorMatrix();
        // Saturation 0 turns each pixel into its grey luminance.
        filters[1].setSaturation(0f);
        filters[2] = new ColorMatrix();
        filters[2].setSaturation(0f);
        // Sepia is grey first, then red ×1 + 20, green ×0.9 + 10 and blue ×0.7. A grey of 100
        // becomes 120, 100 and 70.
        filters[2].postConcat(new ColorMatrix(new float[]{1f, 0, 0, 0, 20, 0, 0.9f, 0, 0, 10, 0, 0, 0.7f, 0, 0, 0, 0, 0, 1f, 0}));
        // Inversion: each channel becomes 255 minus itself, and alpha is kept.
        filters[3] = new ColorMatrix(new float[]{-1f, 0, 0, 0, 255, 0, -1f, 0, 0, 255, 0, 0, -1f, 0, 255, 0, 0, 0, 1f, 0});
        filters[4] = new ColorMatrix();
        filters[4].setSaturation(1.8f);
        // Each remaining slot blends 70 % of the pixel with 30 % of its palette colour. With a
        // palette red of 200, a pixel red of 100 becomes 70 + 60 = 130.
        for (int i = 5; i < filters.length; i++) {
            int c = ColorPalette.colors[i];
            filters[i] = new ColorMatrix(new float[]{0.7f, 0, 0, 0, 0.3f * Color.red(c), 0, 0.7f, 0, 0, 0.3f * Color.green(c),
                    0, 0, 0.7f, 0, 0.3f * Color.blue(c), 0, 0, 0, 1f, 0});
        }
        filterData = filters;
    }

    /** Applies filter filterIndex to the (mutable) bitmap in place; 0 leaves it as it is. */
    public static void applyFilter(int filterIndex, Bitmap bitmap) {
        // The table is built on demand, so applyFilter works even before any panel has been shown.
        if (filterData == null) {
            initFilterData();
        }
        // Index 0, an out-of-range index, or a null or recycled bitmap leaves the pixels
        // untouched.
        if (filterIndex <= 0 || filterIndex >= filterData.length || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The bitmap is drawn onto a canvas over itself, so it draws from a snapshot. The target
        // must be mutable, because new Canvas(bitmap) needs a mutable bitmap.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filterData[filterIndex]));
        // SRC replaces each pixel with the filtered one, alpha included, instead of blending it
        // over the old pixel.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(bitmap).drawBitmap(copy, 0, 0, paint);
        copy.recycle();
    }

    /**
     * Same as applyFilter.
     */
    public static void applyEffect(int filterIndex, Bitmap bitmap) {
        applyFilter(filterIndex, bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_effect_fragment, container, false);
        ViewGroup list = view.findViewById(R.id.lib_filter_list);
        if (filterData == null) {
            initFilterData();
        }
        // One cell per filter, labelled with its index and painted in its palette colour.
        for (int i = 0; i < filterData.length; i++) {
            final int index = i;
            TextView item = new TextView(inflater.getContext());
            item.setText(String.valueOf(i));
            item.setPadding(40, 40, 40, 40);
            item.setBackgroundColor(ColorPalette.colors[i]);
            // Text is white on dark palette colours and black on light ones, so the index stays
            // readable.
            item.setTextColor(Color.luminance(ColorPalette.colors[i]) < 0.5f ? Color.WHITE : Color.BLACK);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap previews at once. kept changes only through ok in handleClick.
                    filterState.index = index;
                    commitFilter();
                }
            });
            list.addView(item);
        }
        return view;
    }

    /** The panel has no optional parts; the activity's call is kept. */
    public void setOption(boolean option) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelectedIndex(int index) {
        filterState.index = index;
    }

    public void setBitmapReadyListener(BitmapReadyListener listener) {
        this.listener = listener;
    }

    public FilterState getFilterState() {
        return filterState;
    }

    /**
     * Returns the same object as getFilterState.
     */
    public FilterState getEffectState() {
        return filterState;
    }

    /** Hands on the given bitmap with the current filter. */
    public void commitFilter() {
        if (bitmap == null || bitmap.isRecycled() || listener == null) {
            return;
        }
        // A mutable copy goes to applyFilter and then to the listener. The stored source is never
        // changed.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        applyFilter(filterState.index, result);
        listener.onBitmapReady(result);
    }

    /** Back drops the filter chosen since the last ok; the panel then closes. */
    public boolean handleBackPressed() {
        // Drops the unconfirmed preview and shows the kept filter again. Returning false lets the
        // caller go on to close the panel.
        filterState.index = filterState.kept;
        commitFilter();
        return false;
    }

    public void handleClick(int id) {
        if (id == R.id.button_lib_ok) {
            // Ok confirms the previewed filter. Cancel behaves like back, and other ids are
            // ignored.
            filterState.kept = filterState.index;
        } else if (id == R.id.button_lib_cancel) {
            handleBackPressed();
        }
    }
}
