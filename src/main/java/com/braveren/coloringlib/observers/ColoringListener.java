package com.braveren.coloringlib.observers;

/**
 * Events of a coloring session, reported by ColoringLib to the screen that shows it.
 */
public interface ColoringListener {
    void onColoringStart();

    void onColoringFirstStart();

    void onAllColorsDisabled();

    void onOneColorDisabled();

    void onZoomClick();

    void onColoringLoadFailed(String error);

    void onPaletteItemSelect(boolean isSilent, int position);

    void onZoneColored(IItemStuff itemStuff);

    void getCountOfZoneGroups(int zoneCount);

    void getCountOfColoredZoneGroups(int coloredZoneCount);

    void getMainColorOfPicture(int color);

    void hitPoint(IItemStuff itemStuff, float x, float y);

    void buttonZoomVisibility(boolean showZoomButton);
}
