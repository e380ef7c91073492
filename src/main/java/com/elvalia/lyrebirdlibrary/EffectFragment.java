// TODO(declaration): behaviour comes with issue 7
package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * The filter panel: applies a chosen filter to the bitmap it was given and hands the result on.
 */
public class EffectFragment extends Fragment {
    public static Object filterData;

    public interface BitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    public static class FilterState {
        public boolean isActive() {
            return false;
        }

        public void reset() {
        }
    }

    public static class EffectState {
        public boolean isDefault() {
            return false;
        }
    }

    public static void initFilterData() {
    }

    public static void applyFilter(int filterIndex, Bitmap bitmap) {
    }

    public static void applyEffect(int filterIndex, Bitmap bitmap) {
    }

    public void setOption(boolean option) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setSelectedIndex(int index) {
    }

    public void setBitmapReadyListener(BitmapReadyListener listener) {
    }

    public FilterState getFilterState() {
        return null;
    }

    public EffectState getEffectState() {
        return null;
    }

    public void commitFilter() {
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void handleClick(int id) {
    }
}
