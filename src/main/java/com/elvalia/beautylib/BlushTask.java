/*
 * Shows one square swatch per colour, 40dp wide, with a 6px ring. The selected swatch's ring uses
 * selectedColorRes and every other ring uses backgroundColorRes. A tap records the swatch's
 * position as selected and redraws all swatches. It then tells the optional change listener and
 * the palette listener from the constructor.
 */
package com.elvalia.beautylib;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The palette (filter) list of the auto panel; its choice becomes the selected filter index.
 */
public class BlushTask extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int[] colors;
    PaletteListener listener;
    PaletteChangeListener changeListener;
    int backgroundColorRes, selectedColorRes;
    /**
     * selected starts at 0, so the first swatch is ringed before any tap.
     */
    int selected;

    public interface PaletteListener {
        void onPaletteChanged(int position);
    }

    public interface PaletteChangeListener {
        void onPaletteSelected(int paletteIndex);
    }

    public BlushTask(int[] colors, PaletteListener listener, int backgroundColorRes, int selectedColorRes, int maxIntensity, boolean showIntensity) {
        this.colors = colors;
        this.listener = listener;
        this.backgroundColorRes = backgroundColorRes;
        this.selectedColorRes = selectedColorRes;
    }

    public void setPaletteChangeListener(PaletteChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        // Converts 40dp to pixels by screen density; for example, density 2 gives 80px.
        int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(colors[position]);
        // getColor takes a colour resource id, so both fields must hold resource ids, not colour
        // values.
        swatch.setStroke(6, holder.itemView.getResources().getColor(position == selected ? selectedColorRes : backgroundColorRes));
        holder.itemView.setBackground(swatch);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because a recycled holder may now show a
                // different position than when it was bound.
                selected = holder.getAdapterPosition();
                // Rebinding every swatch moves the selected ring from the old swatch to the new
                // one.
                notifyDataSetChanged();
                // changeListener is set only through setPaletteChangeListener, so it may be null
                // and is checked first.
                if (changeListener != null) {
                    changeListener.onPaletteSelected(selected);
                }
                listener.onPaletteChanged(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
