/*
 * RecyclerView adapter for the coloring palette. It makes one square cell per ColorButtonModel and
 * builds each cell in code from a circle, a progress wheel and a number label. Four caller-set
 * flags decide the click animation, the check colour, whether the wheel shows and whether the
 * check shows. They are read at bind or click time, so a change shows only after items are
 * rebound. Clicks go, with the item's position, to the SelectionPalette the adapter is attached
 * to.
 */
package com.obtanix.coloringbynumbersbible.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.palette.ColorButtonModel;
import com.braveren.coloringlib.palette.PaletteItemView;
import com.braveren.coloringlib.palette.SelectionPalette;
import com.braveren.coloringlib.progresswheel.ProgressView;
import com.obtanix.coloringbynumbersbible.R;

import java.util.ArrayList;

/**
 * Draws the palette's buttons: a circle in the group's colour with its number, optionally a
 * wheel of the group's progress, and, once the group is done, a faded circle with a check mark
 * when the checker is visible (in the group's colour when the checker is coloured).
 */
public class PaletteRVAdapterCustom extends RecyclerView.Adapter<PaletteRVAdapterCustom.ViewHolder> {
    /**
     * Kept as given, not copied. Changes to the list appear only after the caller calls notify.
     */
    private final ArrayList<ColorButtonModel> models;
    /**
     * Set on attach and null before it; until then a click only animates.
     */
    private SelectionPalette palette;
    private boolean animationClick;
    private boolean coloringChecker;
    private boolean progressWheel;
    private boolean checkerVisible;

    public PaletteRVAdapterCustom(ArrayList<ColorButtonModel> models) {
        this.models = models;
    }

    public void setAnimationClick(boolean animationClick) {
        this.animationClick = animationClick;
    }

    public void setColoringChecker(boolean coloringChecker) {
        this.coloringChecker = coloringChecker;
    }

    public void setProgressWheel(boolean progressWheel) {
        this.progressWheel = progressWheel;
    }

    public void setCheckerVisible(boolean checkerVisible) {
        this.checkerVisible = checkerVisible;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast throws if the adapter is attached to a RecyclerView that is not a
        // SelectionPalette.
        palette = (SelectionPalette) recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every cell uses the same square size from the palette_item_size dimension.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.palette_item_size);
        FrameLayout item = new FrameLayout(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ViewHolder holder = new ViewHolder(item);
        // The order of addView sets the drawing order: circle at the back, then the wheel, with
        // the number on top.
        item.addView(holder.circle);
        item.addView(holder.wheel);
        item.addView(holder.number);
        holder.number.setGravity(Gravity.CENTER);
        item.setOnClickListener(v -> {
            if (animationClick) v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.tap_palette));
            // The position is read at click time, so it stays right after items have moved.
            if (palette != null) palette.onItemClick(holder.getBindingAdapterPosition());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ColorButtonModel model = models.get(position);
        // A group counts as done once its model is disabled.
        boolean done = !model.isEnabled();
        holder.circle.setForwardCircleColor(model.getColor());
        holder.circle.setSelected(model.isSelected());
        // A done group's circle fades to 35% opacity.
        holder.circle.setAlpha(done ? 0.35f : 1f);
        // The wheel shows only with progressWheel on and only for groups still in progress; its
        // values are set either way.
        holder.wheel.setVisibility(progressWheel && !done ? View.VISIBLE : View.GONE);
        holder.wheel.setProgressColor(model.getTxtColor());
        holder.wheel.setMaxValue(model.getMaxProgress());
        holder.wheel.setProgress(model.getProgress());
        // Labels start at 1: position 0 shows "1". A done group shows a check mark instead, but
        // only when checkerVisible is on. Example: position 4, done, checker visible gives "✓".
        holder.number.setText(done && checkerVisible ? "\u2713" : String.valueOf(position + 1));
        // The check takes the group's colour only when coloringChecker is on; numbers and plain
        // checks use the text colour.
        holder.number.setTextColor(done && checkerVisible && coloringChecker ? model.getColor() : model.getTxtColor());
        // INVISIBLE hides the label of a done group without a checker but keeps its space in the
        // cell.
        holder.number.setVisibility(done && !checkerVisible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PaletteItemView circle;
        final ProgressView wheel;
        final TextView number;

        ViewHolder(FrameLayout item) {
            super(item);
            circle = new PaletteItemView(item.getContext());
            wheel = new ProgressView(item.getContext());
            number = new TextView(item.getContext());
        }
    }
}
