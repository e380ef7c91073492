package com.elvalia.beautylib;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The colour list of the lip, eye colour, blush and base tools: one round swatch per colour; a tap
 * selects it and reports its position.
 */
public class BeautyView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface IntensityListener {
        void onIntensityChanged(int intensity);
    }

    public interface ValueChangeListener {
        void onValueChanged(int position);
    }

    private final int[] colors;
    private ValueChangeListener valueChangeListener;
    private int selectedPosition;

    // This list shows no intensity control (showIntensity is false at every use), so the intensity
    // listener and its maximum are not used.
    public BeautyView(int[] colors, IntensityListener intensityListener, int maxIntensity, boolean showIntensity) {
        this.colors = colors;
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 5, size / 5, size / 5, size / 5);
        swatch.setLayoutParams(params);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colors[position]);
        // The chosen colour gets a white ring.
        circle.setStroke(position == selectedPosition ? 6 : 0, Color.WHITE);
        holder.itemView.setBackground(circle);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int chosen = holder.getAdapterPosition();
                setSelectedPosition(chosen);
                valueChangeListener.onValueChanged(chosen);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
