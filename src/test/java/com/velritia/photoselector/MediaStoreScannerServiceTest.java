/*
 * Runs the photo scanner service against a media provider backed by an in-memory SQLite table,
 * then checks the collections PhotoCollectionManager holds afterwards. Gallery is registered under
 * the authority media before rows are added through addRow, which writes into the same static
 * database the provider queries. The service is then bound and a scan started, with a latch
 * waiting for the callback that reports the scan's end. The same test then starts two scans back
 * to back and checks that no photo is listed twice.
 */
package com.velritia.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreScannerServiceTest {

    /** MediaStore's image table, served by SQLite as the media provider does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that addRow can insert into the database the provider opened. It is null until
         * onCreate has run, so rows can only be added after setupContentProvider.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each creation of the provider starts
            // from an empty table.
            db = SQLiteDatabase.create(null);
            // The columns are named as MediaStore's image columns; datetaken may be NULL.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                    + " datetaken INTEGER, bucket_id TEXT, orientation INTEGER, _size INTEGER, date_added INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI: any query at this authority reads the images table, passing the
            // caller's projection, selection and sort order to SQLite, with no grouping.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds one image row. The path and bucket id are derived from id and folder name, so rows with
     * the same bucket share a bucket id ("bCamera"). A null taken leaves datetaken NULL.
     */
    public static void addRow(long id, String bucket, Long taken, long added, long size, String mime) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", "/sdcard/DCIM/" + id + ".jpg");
        v.put("bucket_display_name", bucket);
        v.put("bucket_id", "b" + bucket);
        v.put("datetaken", taken);
        v.put("orientation", 0);
        v.put("_size", size);
        v.put("date_added", added);
        v.put("mime_type", mime);
        Gallery.db.insert("images", null, v);
    }

    static List<String> ids(MediaCollection c) {
        List<String> ids = new ArrayList<>();
        // Ids in the collection's own order, so the assertions check sort order as well as
        // membership.
        for (PhotoAlbumItem item : c.getItems()) ids.add(item.getId());
        return ids;
    }

    @Test
    public void scanFillsCollectionsNewestFirst() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        addRow(1, "Camera", 100_000L, 100, 10, "image/jpeg");
        addRow(2, "Screenshots", 300_000L, 300, 10, "image/png");
        // No date taken but added at 200 s, so it sorts between photo 2 (300000 ms) and photo 1
        // (100000 ms).
        addRow(3, "Camera", null, 200, 10, "image/jpeg");
        // A GIF, left out of the collections.
        addRow(4, "Camera", 400_000L, 400, 10, "image/gif");
        // A zero-byte file, also left out.
        addRow(5, "Camera", 500_000L, 500, 0, "image/jpeg");

        MediaStoreScannerService service = Robolectric.buildService(MediaStoreScannerService.class).create().get();
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array, since the lambda can only capture effectively final locals.
        boolean[] success = new boolean[1];
        MediaStoreScannerService.ScanCallback callback = ok -> {
            success[0] = ok;
            done.countDown();
        };
        ((MediaStoreScannerService.LocalBinder) service.onBind(new Intent())).getService().startScan(callback);
        // Waits up to 10 s for the callback and fails the test if it never comes.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(success[0]);

        // gifs and empty files are left out; all photos come first, then one album per folder
        List<MediaCollection> collections = PhotoCollectionManager.getInstance().getCollections();
        assertEquals(3, collections.size());
        // With photos 4 and 5 dropped, the rest are newest first: 2 at 300000 ms, 3 at 200000 ms,
        // 1 at 100000 ms.
        assertEquals(List.of("2", "3", "1"), ids(collections.get(0)));
        assertEquals("Screenshots", collections.get(1).getName());
        assertEquals(List.of("3", "1"), ids(collections.get(2)));
        // The item URI is the external images URI with the row id appended.
        assertEquals("content://media/external/images/media/3", collections.get(2).getItems().get(0).getUriString());
        // a photo without DATE_TAKEN is dated by DATE_ADDED, which is in seconds
        assertEquals(200_000L, PhotoCollectionManager.getInstance().getItems().get(1).getTimestampDate().getTime());

        // a scan started while another runs leaves each photo listed once
        CountDownLatch both = new CountDownLatch(2);
        MediaStoreScannerService.ScanCallback again = ok -> both.countDown();
        // Started directly on the service, twice in a row; the latch reaches zero only if both
        // callbacks fire.
        service.startScan(again);
        service.startScan(again);
        assertTrue(both.await(10, TimeUnit.SECONDS));
        // After both scans the list still holds the same three ids, not six.
        assertEquals(List.of("2", "3", "1"), ids(PhotoCollectionManager.getInstance().getCollections().get(0)));
    }
}
