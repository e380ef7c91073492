// TODO(declaration): behaviour comes with issue 7
package com.elvalia.beautylib;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The palette (filter) list of the auto panel; its choice becomes the selected filter index.
 */
public class BlushTask extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PaletteListener {
        void onPaletteChanged(int position);
    }

    public interface PaletteChangeListener {
        void onPaletteSelected(int paletteIndex);
    }

    public BlushTask(int[] colors, PaletteListener listener, int backgroundColorRes, int selectedColorRes, int maxIntensity, boolean showIntensity) {
    }

    public void setPaletteChangeListener(PaletteChangeListener listener) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
