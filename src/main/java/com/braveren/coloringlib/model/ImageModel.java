/*
 * Describes one catalogue picture for the app. Only the tag list is stored here; every file name
 * and flag is read and written through abstract accessors that a subclass backs with its own
 * fields. The timer flag and its day count are separate values, with no check here that they agree
 * or that the count is in any range.
 */
package com.braveren.coloringlib.model;

import java.util.ArrayList;

/**
 * One picture of the catalogue: the names of its files and its flags. The app's model holds the
 * values; the tags live here.
 */
public abstract class ImageModel {
    /**
     * Starts as an empty list, so callers can iterate before setTags is called.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show in getTags.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public abstract String getPicName();

    public abstract void setPicName(String picName);

    public abstract String getPic_colName();

    public abstract void setPic_colName(String pic_colName);

    public abstract String getPic_textureName();

    public abstract void setPic_textureName(String pic_textureName);

    public abstract String getPic_mName();

    public abstract void setPic_mName(String pic_mName);

    public abstract String getZoneName();

    public abstract void setZoneName(String zoneName);

    public abstract boolean isOnline();

    public abstract void setOnline(boolean online);

    public abstract boolean isAvailable();

    public abstract void setAvailable(boolean available);

    public abstract boolean isRewarded();

    public abstract void setRewarded(boolean rewarded);

    public abstract boolean isNewPicture();

    public abstract void setNewPicture(boolean newPicture);

    public abstract boolean isTimer();

    public abstract void setTimer(boolean timer);

    public abstract int getTimerDaysCount();

    public abstract void setTimerDaysCount(int timerDaysCount);

    public abstract boolean isUnlockedAll();

    public abstract void setUnlockedAll(boolean unlockedAll);
}
