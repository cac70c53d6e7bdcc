/*
 * Model for one picked image as a DatedItem. The MediaStore scan fills bucket, id, content URI,
 * orientation, timestamp and path through the setters, while title, label, tag, crop and thumbnail
 * URIs are set separately. The date used by getDate is its own field, set to creation time, and is
 * not derived from timestamp. getTimestampDate parses the timestamp string as epoch milliseconds
 * on each call.
 */
package com.velritia.photoselector;

import android.net.Uri;

import java.util.Date;

import com.velritia.photoselector.uicomp.DatedItem;

public class PhotoItem
    extends DatedItem
{
	private String bucketId;
	private String bucketName;
	private String tag;
	private Uri contentUri;
	private String id;
	private int orientation;
	private Uri thumbnailUri;
    private Uri cropUri;
	private String title;
	private String label;
	private String timestamp;
	private String path;
	/**
	 * Initialised to the moment of construction; setting timestamp never changes it.
	 */
	private Date date =new Date();


    public void setLabel(String label) {
        this.label = label;
    }

    public void setThumbnailUri(Uri uri) {
        thumbnailUri = uri;
    }

    public void setCropUri(Uri uri) {
        cropUri = uri;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The id stays "-1" until setId is called.
     */
    public PhotoItem() {
        id = "-1";
    }

    public String getBucketId()
    {
        return bucketId;
    }


    public String getBucketName()
    {
        return bucketName;
    }

    public String getTag() {
        return tag;
    }

    public Uri getContentUri()
    {
        return contentUri;
    }

    /**
     * As filled by the scanner, this is a millisecond count in string form.
     */
    public String getTimestamp()
    {
        return timestamp;
    }

	public String getPath() {
		return path;
	}

	public String getId() {
		return id;
	}

	/**
	 * The scanner stores -1 when the orientation could not be parsed.
	 */
	public int getOrientation() {
		return orientation;
	}

    /**
     * Parsed as epoch milliseconds, so "1500000" gives 1500 seconds after the epoch. A null or
     * non-numeric timestamp throws NumberFormatException.
     */
    public Date getTimestampDate() {
        Long lt = Long.parseLong(timestamp);
        return new Date(lt);
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public Uri getCropUri() {
        return cropUri;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

	public void setContentUri(Uri contentUri) {
		this.contentUri = contentUri;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setPath(String path) {
		this.path = path;
	}

    public void setId(String id) {
        this.id = id;
    }

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

    public void setTitle(String title) {
        this.title = title;
    }
}
