/*
 * Stores a cut range of a video as start and end times, plus a separate duration that no method
 * derives from them, so callers set all three. It round-trips through a Parcel as one int and two
 * longs in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.velritia.collage.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoCutInfo implements Parcelable {
    private int duration;
    private long startDuration, endDuration;

    public int getDuration() {
        return duration;
    }

    public long getEndDuration() {
        return endDuration;
    }

    public long getStartDuration() {
        return startDuration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndDuration(long endDuration) {
        this.endDuration = endDuration;
    }

    public void setStartDuration(long startDuration) {
        this.startDuration = startDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.duration);
        dest.writeLong(this.startDuration);
        dest.writeLong(this.endDuration);
    }

    /**
     * This is the only constructor, so instances are built through CREATOR from a Parcel.
     */
    protected VideoCutInfo(Parcel in) {
        this.duration = in.readInt();
        this.startDuration = in.readLong();
        this.endDuration = in.readLong();
    }

    public static final Creator<VideoCutInfo> CREATOR = new Creator<VideoCutInfo>() {
        @Override
        public VideoCutInfo createFromParcel(Parcel source) {
            return new VideoCutInfo(source);
        }

        @Override
        public VideoCutInfo[] newArray(int size) {
            return new VideoCutInfo[size];
        }
    };
}
