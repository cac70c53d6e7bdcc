/*
 * Downloads a font's file bytes in one request and writes them to FontManager's path for that
 * font, then reports the outcome through the listener. There is no partial progress: progress is
 * reported once, at 1, just before success.
 */
package com.velritia.collage.ui.custom.text.helpr;

import com.velritia.collage.util.RemoteConfigLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches a font file from Storage (the font's dlUrl) into the place FontManager reads it from.
 */
public class FontDownloader {

    public interface FontDownloadListener {
        void onDownloadSuccess(TextFontInfo font);

        void onDownloadProgress(TextFontInfo font, float progress);

        void onDownloadFailed(TextFontInfo font);
    }

    private static FontDownloader instance;

    public static FontDownloader getInstance() {
        if (instance == null) {
            instance = new FontDownloader();
        }
        return instance;
    }

    public void download(TextFontInfo font, FontDownloadListener listener) {
        RemoteConfigLoader.getInstance().getStorage().getReference().child(font.dlUrl)
                .getBytes(10 * 1024 * 1024L)
                .addOnSuccessListener(bytes -> {
                    File file = FontManager.getFontFile(font);
                    // Creates the fonts folder on the first download.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    } catch (IOException e) {
                        // A half-written file would count as downloaded, since FontManager only
                        // checks that the file exists.
                        file.delete();
                        listener.onDownloadFailed(font);
                        return;
                    }
                    listener.onDownloadProgress(font, 1f);
                    listener.onDownloadSuccess(font);
                })
                .addOnFailureListener(e -> listener.onDownloadFailed(font));
    }
}
