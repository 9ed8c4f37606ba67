/*
 * Picture record for the coloring screens that keeps its own copies of the ImageModel properties,
 * adds a main color and a display title, and can be passed between Android components as a
 * Parcelable. The overridden getters and setters read and write only the fields declared here.
 * writeToParcel and the Parcel constructor form a pair: one writes fourteen values in a fixed
 * order and the other reads them back in that same order, with CREATOR calling the constructor
 * when Android rebuilds an object.
 */
package com.obtanix.coloringbynumbersbible.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braveren.coloringlib.model.ImageModel;

public class ImageModelCustom extends ImageModel implements Parcelable {

    private String pictureTitle;
    private String picName;
    private String pic_colName;
    private String pic_textureName;
    private String pic_mName;
    private String zoneName;
    private int timerDaysCount;
    private boolean online;
    private boolean available;
    /**
     * These four flags start false. Online and available also start false by Java default, the
     * ints start at 0 and the strings start as null.
     */
    private boolean rewarded = false;
    private boolean newPicture = false;
    private boolean timer = false;
    private boolean unlockedAll = false;
    private int mainColor;


    /**
     * Leaves every field at its default, so callers fill the object through the setters.
     */
    public ImageModelCustom() {
    }

    /**
     * A Parcel carries no field names, so each read must match its write position; adding a read
     * before mainColor, for example, would make mainColor consume a flag byte's slot.
     */
    protected ImageModelCustom(Parcel in) {
        picName = in.readString();
        pic_colName = in.readString();
        pic_textureName = in.readString();
        pic_mName = in.readString();
        zoneName = in.readString();
        timerDaysCount = in.readInt();
        // Booleans travel as single bytes: any nonzero byte reads as true, and writeToParcel
        // writes only 1 or 0.
        online = in.readByte() != 0;
        available = in.readByte() != 0;
        rewarded = in.readByte() != 0;
        newPicture = in.readByte() != 0;
        timer = in.readByte() != 0;
        unlockedAll = in.readByte() != 0;
        mainColor = in.readInt();
        // Read last because writeToParcel writes it last, after mainColor.
        pictureTitle = in.readString();
    }

    @Override
    public String getPicName() {
        return picName;
    }

    @Override
    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public String getPic_colName() {
        return pic_colName;
    }

    @Override
    public void setPic_colName(String pic_colName) {
        this.pic_colName = pic_colName;
    }

    @Override
    public String getPic_textureName() {
        return pic_textureName;
    }

    @Override
    public void setPic_textureName(String pic_textureName) {
        this.pic_textureName = pic_textureName;
    }

    @Override
    public String getPic_mName() {
        return pic_mName;
    }

    @Override
    public void setPic_mName(String pic_mName) {
        this.pic_mName = pic_mName;
    }

    @Override
    public String getZoneName() {
        return zoneName;
    }

    @Override
    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    @Override
    public boolean isNewPicture() {
        return newPicture;
    }

    @Override
    public void setNewPicture(boolean newPicture) {
        this.newPicture = newPicture;
    }

    @Override
    public boolean isTimer() {
        return timer;
    }

    @Override
    public void setTimer(boolean timer) {
        this.timer = timer;
    }

    @Override
    public int getTimerDaysCount() {
        return timerDaysCount;
    }

    @Override
    public void setTimerDaysCount(int timerDaysCount) {
        this.timerDaysCount = timerDaysCount;
    }

    @Override
    public boolean isUnlockedAll() {
        return unlockedAll;
    }

    @Override
    public void setUnlockedAll(boolean unlockedAll) {
        this.unlockedAll = unlockedAll;
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public String getPictureTitle() {
        return pictureTitle;
    }

    public void setPictureTitle(String pictureTitle) {
        this.pictureTitle = pictureTitle;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild objects; newArray
     * returns a typed array of the given size.
     */
    public static final Creator<ImageModelCustom> CREATOR = new Creator<ImageModelCustom>() {
        @Override
        public ImageModelCustom createFromParcel(Parcel in) {
            return new ImageModelCustom(in);
        }

        @Override
        public ImageModelCustom[] newArray(int size) {
            return new ImageModelCustom[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value must keep the same position as its read in the Parcel constructor; a new
        // field has to be added at the same point in both places to survive a round trip.
        dest.writeString(picName);
        dest.writeString(pic_colName);
        dest.writeString(pic_textureName);
        dest.writeString(pic_mName);
        dest.writeString(zoneName);
        dest.writeInt(timerDaysCount);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeByte((byte) (rewarded ? 1 : 0));
        dest.writeByte((byte) (newPicture ? 1 : 0));
        dest.writeByte((byte) (timer ? 1 : 0));
        dest.writeByte((byte) (unlockedAll ? 1 : 0));
        dest.writeInt(mainColor);
        dest.writeString(pictureTitle);
    }
}
