/*
 * Groups the zones of one palette colour and counts the coloured ones by asking each zone in turn.
 * The count is not cached: getColoredCount walks the list on every call, and isFinished reuses it.
 */
package com.braveren.coloringlib.model;

import java.util.ArrayList;

/**
 * The zones of one palette colour. They hold consecutive zone ids, from firstZoneId on.
 */
public class ColorGroup {
    private final ArrayList<ColorZone> zones;
    private final int color;
    private final int txtColor;
    private final short firstZoneId;
    private final short zonesCount;

    public ColorGroup(ArrayList<ColorZone> zones, int color, int txtColor, short firstZoneId, short zonesCount) {
        this.zones = zones;
        this.color = color;
        this.txtColor = txtColor;
        this.firstZoneId = firstZoneId;
        this.zonesCount = zonesCount;
    }

    public ArrayList<ColorZone> getZones() {
        return zones;
    }

    public int getColor() {
        return color;
    }

    public int getTxtColor() {
        return txtColor;
    }

    public short getFirstZoneId() {
        return firstZoneId;
    }

    public short getZonesCount() {
        return zonesCount;
    }

    public int getColoredCount() {
        int count = 0;
        for (ColorZone zone : zones) {
            if (zone.isColored()) count++;
        }
        return count;
    }

    public boolean isFinished() {
        // Compares with the list's size rather than zonesCount; an empty list reads as finished,
        // since 0 equals 0.
        return getColoredCount() == zones.size();
    }
}
