/*
 * Describes one effect applied over a time span of a video: an id, a display name, start, end,
 * color and a cached duration. The start and end setters keep the duration equal to end minus
 * start whenever the span is not reversed. Both constructors and the Parcel path assign fields
 * directly instead. VideoEffectUtils builds trimmed pieces of these through the five-argument
 * constructor.
 */
package com.velritia.collage.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velritia.collage.model.BaseResInfo;

public class VideoEffectInfo extends BaseResInfo implements Parcelable {
    private int effectId;

    private String effectName;

    private long effectStart;
    private long effectEnd;
    private long effectDuration;
    private int effectColor;

    public VideoEffectInfo(int effectId) {
        this.effectId = effectId;
    }

    /**
     * Leaves effectDuration at 0 because the setters that compute it are bypassed. A piece built
     * here reports zero duration until setEffectDuration or a start or end setter runs.
     */
    public VideoEffectInfo(int effectId, String effectName,
                           long effectStart, long effectEnd,
                           int effectColor) {
        super();
        this.effectId = effectId;
        this.effectName = effectName;
        this.effectStart = effectStart;
        this.effectEnd = effectEnd;
        this.effectColor = effectColor;
    }


    public int getEffectColor() {
        return effectColor;
    }

    public long getEffectDuration() {
        return effectDuration;
    }

    public long getEffectEnd() {
        return effectEnd;
    }

    public int getEffectId() {
        return effectId;
    }

    public String getEffectName() {
        return effectName;
    }

    public long getEffectStart() {
        return effectStart;
    }

    /**
     * Copies the id, the inherited name, the effect name and the span; the color stays 0. Start is
     * set before end so the duration comes out right. With start 1000 and end 3000, the first
     * setter sees end 0 and skips the duration, then setEffectEnd gives 2000.
     */
    public VideoEffectInfo getInfoCopy() {
        VideoEffectInfo tmpInfo = new VideoEffectInfo(effectId);
        tmpInfo.setName(name);
        tmpInfo.setEffectName(effectName);
        tmpInfo.setEffectStart(effectStart);
        tmpInfo.setEffectEnd(effectEnd);
        return tmpInfo;
    }

    public void setEffectColor(int effectColor) {
        this.effectColor = effectColor;
    }

    public void setEffectDuration(long effectDuration) {
        this.effectDuration = effectDuration;
    }

    public void setEffectEnd(long effectEnd) {
        this.effectEnd = effectEnd;
        // A reversed span, such as end 500 with start 800, leaves the previous duration untouched.
        if (effectEnd >= effectStart) effectDuration = this.effectEnd - effectStart;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public void setEffectStart(long effectStart) {
        this.effectStart = effectStart;
        if (effectEnd >= effectStart) effectDuration = effectEnd - this.effectStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only this class's own fields are written; the inherited name is not part of the Parcel
        // data.
        dest.writeInt(this.effectId);
        dest.writeString(this.effectName);
        dest.writeLong(this.effectStart);
        dest.writeLong(this.effectEnd);
        dest.writeLong(this.effectDuration);
        dest.writeInt(this.effectColor);
    }

    protected VideoEffectInfo(Parcel in) {
        this.effectId = in.readInt();
        this.effectName = in.readString();
        this.effectStart = in.readLong();
        this.effectEnd = in.readLong();
        this.effectDuration = in.readLong();
        this.effectColor = in.readInt();
    }

    public static final Creator<VideoEffectInfo> CREATOR = new Creator<VideoEffectInfo>() {
        @Override
        public VideoEffectInfo createFromParcel(Parcel source) {
            return new VideoEffectInfo(source);
        }

        @Override
        public VideoEffectInfo[] newArray(int size) {
            return new VideoEffectInfo[size];
        }
    };
}
