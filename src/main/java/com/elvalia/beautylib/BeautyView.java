// TODO(declaration): behaviour comes with issue 9
package com.elvalia.beautylib;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The colour list of the lip, eye colour, blush and base tools.
 */
public class BeautyView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface IntensityListener {
        void onIntensityChanged(int intensity);
    }

    public interface ValueChangeListener {
        void onValueChanged(int position);
    }

    public BeautyView(int[] colors, IntensityListener intensityListener, int maxIntensity, boolean showIntensity) {
    }

    public void setValueChangeListener(ValueChangeListener listener) {
    }

    public void setSelectedPosition(int position) {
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
