package com.braveren.coloringlib.palette;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.Coloring;
import com.braveren.coloringlib.model.ColorGroup;

import java.util.ArrayList;

/**
 * A row of buttons, one per group of the picture, in group order: button i is group i. The
 * palette keeps the buttons' state; its own adapter, or the one set with setCustomAdapter, draws
 * them and hands taps to onItemClick.
 */
public class SelectionPalette extends RecyclerView {
    private final ArrayList<ColorButtonModel> models = new ArrayList<>();
    private PaletteListener paletteListener;
    private int currPosition = -1;

    public SelectionPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void initPalette(Coloring coloring, Context context) {
        resetPalette(coloring);
        setAdapter(new ButtonAdapter(context));
    }

    /**
     * Rebuilds the buttons from the groups' current state, with none chosen.
     */
    public void resetPalette(Coloring coloring) {
        models.clear();
        for (ColorGroup group : coloring.getGroups()) {
            ColorButtonModel model = new ColorButtonModel();
            model.setColor(group.getColor());
            model.setTxtColor(group.getTxtColor());
            model.setMaxProgress(group.getZonesCount());
            model.setProgress(group.getColoredCount());
            model.setEnabled(!group.isFinished());
            models.add(model);
        }
        currPosition = -1;
        notifyChanged();
    }

    public void setPaletteListener(PaletteListener paletteListener) {
        this.paletteListener = paletteListener;
    }

    /**
     * The palette's own button list, or with enabledOnly a copy of the buttons still to colour.
     */
    public ArrayList<ColorButtonModel> getPaletteButtonModels(boolean enabledOnly) {
        if (!enabledOnly) return models;
        ArrayList<ColorButtonModel> enabled = new ArrayList<>();
        for (ColorButtonModel model : models) {
            if (model.isEnabled()) enabled.add(model);
        }
        return enabled;
    }

    public void setCustomAdapter(Adapter<?> adapter) {
        setAdapter(adapter);
    }

    /**
     * The chosen button's colour, or 0 when none is chosen.
     */
    public int getCurrColor() {
        return currPosition < 0 ? 0 : models.get(currPosition).getColor();
    }

    /**
     * A tap on button i from the adapter: a button still to colour becomes the chosen one.
     */
    public void onItemClick(int position) {
        if (!isEnabled() || position < 0 || position >= models.size() || !models.get(position).isEnabled()) return;
        select(position);
        ColorButtonModel model = models.get(position);
        if (paletteListener != null)
            paletteListener.onButtonClick(model.getColor(), model.getMaxProgress() - model.getProgress());
    }

    private void select(int position) {
        if (currPosition >= 0) models.get(currPosition).setSelected(false);
        currPosition = position;
        if (position >= 0) models.get(position).setSelected(true);
        notifyChanged();
    }

    public void dropCurrButton() {
        select(-1);
    }

    public void setCurrentProgressValue(int id, int value) {
        if (id < 0 || id >= models.size()) return;
        models.get(id).setProgress(value);
        notifyChanged();
    }

    public void disableButton(int id) {
        if (id < 0 || id >= models.size()) return;
        ColorButtonModel model = models.get(id);
        model.setEnabled(false);
        model.setProgress(model.getMaxProgress());
        if (id == currPosition) select(-1);
        notifyChanged();
    }

    /**
     * Finishes the chosen button and chooses the next button still to colour, silently.
     */
    public void disableCurrentButton() {
        int position = currPosition;
        if (position < 0) return;
        disableButton(position);
        for (int i = 1; i <= models.size(); i++) {
            int next = (position + i) % models.size();
            if (models.get(next).isEnabled()) {
                select(next);
                if (paletteListener != null) paletteListener.onSilentButtonClick(models.get(next).getColor());
                return;
            }
        }
    }

    private void notifyChanged() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    /**
     * The palette's own buttons: a circle in the group's colour with its number, faded once the
     * group is done.
     */
    private class ButtonAdapter extends Adapter<ViewHolder> {
        private final Context context;
        private final int size;

        ButtonAdapter(Context context) {
            this.context = context;
            size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout item = new FrameLayout(context);
            item.setLayoutParams(new LayoutParams(size, size));
            item.addView(new PaletteItemView(context));
            TextView number = new TextView(context);
            number.setGravity(Gravity.CENTER);
            item.addView(number);
            ViewHolder holder = new ViewHolder(item) {
            };
            item.setOnClickListener(v -> onItemClick(holder.getBindingAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ColorButtonModel model = models.get(position);
            FrameLayout item = (FrameLayout) holder.itemView;
            PaletteItemView circle = (PaletteItemView) item.getChildAt(0);
            circle.setForwardCircleColor(model.getColor());
            circle.setSelected(model.isSelected());
            item.setAlpha(model.isEnabled() ? 1f : 0.35f);
            TextView number = (TextView) item.getChildAt(1);
            number.setText(String.valueOf(position + 1));
            number.setTextColor(model.getTxtColor());
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }
}
