/*
 * Builds ACTION_SEND intents for text, images and videos and starts them. For Facebook and
 * Instagram the intent is pinned to that app's package, and it falls back to the general chooser
 * when no activity there resolves it. streamIntent converts file Uris through the FileProvider and
 * grants read access, and share reports the outcome to an optional callback.
 */
package com.velritia.collage.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Share intents for text, saved pictures and videos. A file Uri is handed on through the app's
 * FileProvider, since other apps may not read file:// Uris.
 */
public class MediaUtils {
    /**
     * Package names used to aim a share at one app.
     */
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String INSTAGRAM = "com.instagram.android";

    public interface ShareCallback {
        /**
         * @param success                   a share screen was opened
         * @param shareAlbumBecauseRedirect the target app is missing, so the general chooser opened
         */
        void onShareResult(boolean success, boolean shareAlbumBecauseRedirect);
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title lets the system show its default chooser heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareToMore(Context context, Uri uri) {
        // No extra text and no target package, so every app that accepts images is offered.
        context.startActivity(Intent.createChooser(streamIntent(context, uri, "image/*", null), null));
    }

    public static boolean shareToFacebook(Activity activity, Uri uri, String text, ShareCallback callback) {
        return share(activity, uri, "image/*", FACEBOOK, text, callback);
    }

    public static boolean shareToInstagram(Activity activity, Uri uri, String text, ShareCallback callback) {
        return share(activity, uri, "image/*", INSTAGRAM, text, callback);
    }

    /**
     * @param tag the caller's label for this share
     */
    public static boolean shareVideoToFacebook(Activity activity, String path, String tag, String text, ShareCallback callback) {
        // The tag is not used here; the path is wrapped as a file Uri, which streamIntent then
        // converts.
        return share(activity, Uri.fromFile(new File(path)), "video/*", FACEBOOK, text, callback);
    }

    public static boolean shareVideoToInstagram(Activity activity, Uri uri, String tag, String text, ShareCallback callback) {
        return share(activity, uri, "video/*", INSTAGRAM, text, callback);
    }

    private static boolean share(Activity activity, Uri uri, String type, String pkg, String text, ShareCallback callback) {
        // Set before startActivity, so a start that fails still reports whether the chooser
        // fallback was in use.
        boolean redirect = false;
        try {
            Intent intent = streamIntent(activity, uri, type, text).setPackage(pkg);
            // resolveActivity gives null when no activity in that package handles the intent, for
            // instance when the app is not installed.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                redirect = true;
                // Clearing the package before wrapping lets the chooser list every app that
                // accepts the type.
                intent = Intent.createChooser(intent.setPackage(null), null);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onShareResult(false, redirect);
            }
            return false;
        }
        if (callback != null) {
            callback.onShareResult(true, redirect);
        }
        return true;
    }

    private static Intent streamIntent(Context context, Uri uri, String type, String text) {
        if ("file".equals(uri.getScheme())) {
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared in the manifest, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Lets the receiving app read the content Uri without holding a storage permission of its
        // own.
        return intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
