/*
 * Identifies one extracted video frame by the path of its image and a timestamp. An optional
 * duration is set later through its setter. The adapter loads thumbnails from the path. Parcel
 * order is timestamp, path, duration, and the Parcel constructor must read in that same order.
 */
package com.velritia.collage.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoFrameInfo implements Parcelable {
    private long timestamp, duration;
    private String path;

    /**
     * Duration stays 0 until setDuration is called.
     */
    public VideoFrameInfo(String path, long timestamp) {
        this.path = path;
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public VideoFrameInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
    }

    /**
     * Reading in any other order than writeToParcel would shift the long and string values into
     * the wrong fields.
     */
    protected VideoFrameInfo(Parcel in) {
        this.timestamp = in.readLong();
        this.path = in.readString();
        this.duration = in.readLong();
    }

    public static final Creator<VideoFrameInfo> CREATOR = new Creator<VideoFrameInfo>() {
        @Override
        public VideoFrameInfo createFromParcel(Parcel source) {
            return new VideoFrameInfo(source);
        }

        @Override
        public VideoFrameInfo[] newArray(int size) {
            return new VideoFrameInfo[size];
        }
    };
}
