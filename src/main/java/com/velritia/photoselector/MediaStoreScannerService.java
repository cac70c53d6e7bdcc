/*
 * Bound service that reads the device's image list from MediaStore into the shared
 * PhotoCollectionManager and reports the result through a callback. A client binds, takes the
 * instance from LocalBinder, and calls startScan with a ScanCallback. The callback is held only
 * weakly. Each scan is queued as a ScanTask on one static single-thread executor shared by every
 * instance. The task's MediaQuery clears the manager, queries non-GIF images with a size above
 * zero, newest added first, and adds one PhotoItem per row that has a path. onScanFinished runs on
 * the executor thread, not on the caller's thread.
 */
package com.velritia.photoselector;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class MediaStoreScannerService
        extends Service
{
    private static final String TAG="MediaStoreScannerService";
	/**
	 * Returned from onBind, so in-process clients reach this instance through getService.
	 */
	private final IBinder binder = new LocalBinder();

	public enum ScanStatus {
		ScannerStatus_Ongoing,
		ScannerStatus_NotDone,
		ScannerStatus_Done
	}

	/**
	 * Changed only through setStatus; the scan does not update it.
	 */
	private ScanStatus status;

	public ScanStatus getStatus() {
		return status;
	}

	public void setStatus(ScanStatus status) {
		this.status = status;
	}

	public interface ScanCallback {
		void onScanFinished(boolean success);
	}

	public class LocalBinder extends Binder {
		public MediaStoreScannerService getService() {
			return MediaStoreScannerService.this;
		}
	}
	/**
	 * Weak, so the service does not keep the caller alive; if the referent is collected before a
	 * task starts, the task returns without querying and no result is reported.
	 */
	private WeakReference<ScanCallback> callback;
    /**
     * Static, so every instance of the service shares it. Scans run one at a time.
     */
    private static ThreadPoolExecutor executor  = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	/**
	 * Clears the shared collection first. The callback field is replaced on each call, so a task
	 * still waiting in the queue reports to the most recent caller's callback.
	 */
	public void startScan(ScanCallback cb) {
		PhotoCollectionManager.getInstance().clear();
 	    if (cb != null) {
		    try {
			    this.callback = new WeakReference<>(cb);
		    } catch (ClassCastException e) {
		        // ignore
		    }
	    }
		if (PhotoCollectionManager.getInstance().getItems().size() > 0) { // 如果已經有內容, 直接完成
			// new Handler() binds to the calling thread's Looper, so this branch needs a Looper
			// thread. The callback is read when the delayed runnable fires 100 ms later, not when
			// it is posted.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ScanCallback callback1 = callback != null ? callback.get() : null;
					if (callback1 != null) {
						callback1.onScanFinished(true);
					}
				}
			}, 100);
		}
		else {
			// cancelQuery clears the manager again before queueing. The single-thread executor
			// runs queued scans strictly in submission order.
			ScanTask task = new ScanTask();
			task.cancelQuery();
			executor.execute(task);
		}
	}

	/**
	 * Each task owns its own MediaQuery, but every query writes to the same PhotoCollectionManager
	 * singleton.
	 */
	private class ScanTask implements Runnable {
        MediaQuery query = new MediaQuery();

        protected void cancelQuery() {
		    query.reset();
	    }

        @Override
        public void run() {
	        // Read when the task starts on the executor thread, which may be after later startScan
	        // calls have replaced the callback.
	        ScanCallback cb = callback != null ? callback.get() : null;
	        if (cb == null) {
		        return;
	        }

	        // Clearing right before the query keeps items from an earlier scan from being added
	        // twice.
	        query.reset();
	        // queryImages returns true even when no rows match, so success does not imply any
	        // items were found.
	        if (query.queryImages()) {
		        cb.onScanFinished(true);
	        }
	        else {
		        cb.onScanFinished(false);
	        }
        }
    }

	@Override
	public IBinder onBind(Intent arg0)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed, with a null intent
	 * if there is no pending start.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		new StringBuilder().append("Received start id ")
			.append(startId)
			.append(": ")
			.append(intent);
		// Keep running until explicitly stopped.
		return START_STICKY;
	}

    class MediaQuery {
        private static final String EMPTY = "";
        /**
         * Appended straight after a column name, it forms a "not equal to image/gif" SQL
         * condition.
         */
        private static final String NOT_GIF_FILTER   = "!='image/gif'"; // exclude gif

        private final String[] PROJECTION = new String[] {
                MediaColumns._ID, MediaColumns.DATA, MediaColumns.MIME_TYPE,
                MediaColumns.WIDTH, MediaColumns.HEIGHT,
                MediaStore.Video.VideoColumns.DURATION, MediaColumns.SIZE,
                ImageColumns.BUCKET_DISPLAY_NAME, MediaColumns.DISPLAY_NAME, ImageColumns.BUCKET_ID };

        private static final String IMAGE_SELECTION = ImageColumns.SIZE + ">0 AND "
                        + MediaStore.Images.Media.MIME_TYPE + NOT_GIF_FILTER;

        /**
         * Used only by buildFileUri to form per-item content URIs on newer API levels.
         */
        private final Uri filesUri = Files.getContentUri("external");
        HashMap<String, String> pathCache;
        HashMap<String, String> takenCache;
        MediaQuery() {
            pathCache = new HashMap<String, String>(200);
            takenCache = new HashMap<String, String>(200);
        }

        private void onQueryFinished() {
        }

	    /**
	     * Strictly greater than O, so SDK 26 still reads the DATA column while SDK 27 and above
	     * build the path from the id.
	     */
	    private boolean isModernApi() {
		    return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
	    }

        /**
         * Appends the media id as the last path segment of the external files URI, so id 42 gives
         * that URI ending in /42.
         */
        private String buildFileUri(String id) {
            return filesUri.buildUpon().appendPath(id).build().toString();
        }

        /**
         * Any exception during the query or row reading is printed and turned into false, dropping
         * the rest of the rows. The cursor is closed in every case.
         */
        private boolean queryImages() {
            Cursor c = null;
            try
            {
                ContentResolver resolver =getContentResolver();
                String[] PROJECTION = {ImageColumns._ID, ImageColumns.DATA,
                        ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATE_TAKEN,
                        ImageColumns.BUCKET_ID, ImageColumns.ORIENTATION,ImageColumns.SIZE, ImageColumns.DATE_ADDED,
                        MediaStore.MediaColumns.MIME_TYPE};

                String IMAGE_SELECTION = ImageColumns.SIZE+">0"
                        + " AND "
                        + MediaStore.Images.Media.MIME_TYPE + NOT_GIF_FILTER;  // NOT .gif

                // Newest added first, so items reach the manager in that order.
                String IMAGE_SORT_ORDER = ImageColumns.DATE_ADDED + " DESC";
                c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION, IMAGE_SELECTION, null, IMAGE_SORT_ORDER);
                // An empty cursor skips the loop and still counts as success.
                if (c!=null&&c.moveToFirst() )
                {
                    ImageInfo imageInfo;
                    int folderColumnIndex = c.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
                    int folderIdColumnIndex = c.getColumnIndex(ImageColumns.BUCKET_ID);
                    int dateColumnIndex=c.getColumnIndex(ImageColumns.DATE_TAKEN);

                    int idColumnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    // On newer API levels the index is never read, because the path is built from
                    // the media id instead.
                    int dataColumnIdx = isModernApi() ? 0 : c.getColumnIndexOrThrow(ImageColumns.DATA); //path Column
                    int dateAddedColumnIdx = c.getColumnIndexOrThrow(MediaColumns.DATE_ADDED);
                    int orientationColumnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                    String taken;

	                do
                    {
                        imageInfo = new ImageInfo();

	                    String mediaId = c.getString(idColumnIndex);
	                    imageInfo.mediaId = mediaId;
                        imageInfo.bucketId = c.getString(folderIdColumnIndex); // Save the current folderId in imageInfo
                        imageInfo.bucketName = c.getString(folderColumnIndex);  // Save the current imageInfo's folder name in imageInfo

                        // Falls back from DATE_TAKEN to DATE_ADDED, then to "99999", so dateTaken
                        // is never null. DATE_TAKEN is in milliseconds, DATE_ADDED in seconds.
                        taken = c.getString(dateColumnIndex);
	                    if (taken == null && c.getString(dateAddedColumnIdx) != null) {
		                    // DATE_ADDED is scaled to milliseconds to match DATE_TAKEN; for
		                    // example 1500 seconds becomes "1500000".
		                    taken = String.valueOf(c.getLong(dateAddedColumnIdx) * 1000);
	                    }
	                    if (taken == null) {
		                    taken = "99999";
	                    }
                        imageInfo.dateTaken = taken;

                        String path = isModernApi() ? buildFileUri(mediaId) : c.getString(dataColumnIdx);
	                    imageInfo.path = path;
						// Rows with an empty path are skipped and never reach the collection; on
						// newer API levels the built URI is never empty.
						if (!TextUtils.isEmpty(path)) {
							try {
								// A null or non-numeric orientation makes parseInt throw, and the
								// item gets -1 instead of a real rotation.
								imageInfo.orientation = Integer.parseInt(c.getString(orientationColumnIndex));
							}
							catch (Exception e) {
								imageInfo.orientation = -1;
							}

							// parseLong throws on a non-numeric id, which aborts the whole query
							// and returns false.
							imageInfo.contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									Long.parseLong(imageInfo.mediaId));
							addImage(imageInfo);
						}
                    }
                    while (c.moveToNext());
                }
                onQueryFinished();
            }
            catch (Exception e)
            {
	            e.printStackTrace();
	            return false;
            }
            finally
            {
                if(c!=null)
                {
                    c.close();
                }
            }
	        return true;
        }

        /**
         * Copies the row fields into a new PhotoItem; folder and thumbnailUri are not carried
         * over.
         */
        protected void addImage(ImageInfo info) {
	        PhotoItem item =  new PhotoItem();
			item.setBucketId(info.bucketId);
			item.setBucketName(info.bucketName);
	        item.setId(info.mediaId);
	        item.setContentUri(info.contentUri);
	        item.setOrientation(info.orientation);
	        item.setTimestamp(info.dateTaken);
			item.setPath(info.path);
	        PhotoCollectionManager.getInstance().addItem(item);
		}

        /**
         * Clears the shared singleton, so anything reading the collection sees it empty until the
         * next query refills it.
         */
        public void reset() {
	        PhotoCollectionManager.getInstance().clear();
        }

        public boolean isNull(String st) {
            return (st == null);
        }

    }

    /**
     * Per-row holder filled in queryImages and handed to addImage.
     */
    protected class ImageInfo {
        public String mediaId;
        public String bucketName;
        public String bucketId;
        public String dateTaken;
        public String path;
        public Uri contentUri;
        public String folder;
        public Uri thumbnailUri;
		public int orientation;
    }
}
