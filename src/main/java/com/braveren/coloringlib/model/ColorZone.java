package com.braveren.coloringlib.model;

/**
 * One area to colour: its centre, the weight (radius in pixels) that sizes its number, its state,
 * and the pixels of the picture that belong to it.
 */
public class ColorZone {
    private final short centerX;
    private final short centerY;
    private final byte centerWeight;
    private final boolean glitter;
    private boolean colored;
    private short groupId = -1;
    private int[] pixels = new int[0];

    public ColorZone(short centerX, short centerY, byte centerWeight, boolean colored, boolean glitter) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerWeight = centerWeight;
        this.colored = colored;
        this.glitter = glitter;
    }

    public short getCenterX() {
        return centerX;
    }

    public short getCenterY() {
        return centerY;
    }

    public byte getCenterWeight() {
        return centerWeight;
    }

    public boolean isColored() {
        return colored;
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public boolean isGlitter() {
        return glitter;
    }

    public short getGroupId() {
        return groupId;
    }

    public void setGroupId(short groupId) {
        this.groupId = groupId;
    }

    public int[] getPixels() {
        return pixels;
    }

    public void setPixels(int[] pixels) {
        this.pixels = pixels;
    }
}
