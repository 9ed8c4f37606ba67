package com.braveren.coloringlib.palette;

public interface PaletteListener {
    /**
     * A tap on a palette button: id is the colour of its group, count the zones left in it.
     */
    void onButtonClick(int id, int count);

    /**
     * The palette chose a button by itself (the next colour after one is finished).
     */
    void onSilentButtonClick(int id);
}
