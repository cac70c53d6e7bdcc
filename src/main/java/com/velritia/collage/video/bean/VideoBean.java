/*
 * Holds the settings of one video edit: display ratio, speed, background color, source details, an
 * optional cut range and an ordered list of effects. It is Parcelable, but only the ratio,
 * background color, cut info and effect list are written and read back. The other fields return to
 * their defaults: speed 1.0, numeric zeros and a null URI.
 */
package com.velritia.collage.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoBean implements Parcelable {
    private int volume;
    private long duration;
    private float videoRatio = 1.0f;
    private float videoSpeed = 1.0f;
    private int width, height;
    private String dataSourceUri;
    private int videoBitrate;
    private int bgColor;

    private VideoCutInfo cutInfo;
    private ArrayList<VideoEffectInfo> effectInfoList = new ArrayList<>();

    public int getBgColor() {
        return bgColor;
    }

    public float getVideoRatio() {
        return videoRatio;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setCutInfo(VideoCutInfo cutInfo) {
        this.cutInfo = cutInfo;
    }

    public void setVideoRatio(float videoRatio) {
        this.videoRatio = videoRatio;
    }

    public VideoBean() {
    }

    public VideoCutInfo getCutInfo() {
        return cutInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.videoRatio);
        dest.writeInt(this.bgColor);
        // writeParcelable also records a null cutInfo, and readParcelable then returns null for
        // it.
        dest.writeParcelable(this.cutInfo, flags);
        dest.writeTypedList(this.effectInfoList);
    }

    /**
     * Reads in exactly the write order, so any field added to writeToParcel must be read at the
     * same position here.
     */
    protected VideoBean(Parcel in) {
        this.videoRatio = in.readFloat();
        this.bgColor = in.readInt();
        this.cutInfo = in.readParcelable(VideoCutInfo.class.getClassLoader());
        // readTypedList fills the list made by the field initializer, which has already run by
        // this point.
        in.readTypedList(this.effectInfoList, VideoEffectInfo.CREATOR);
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
