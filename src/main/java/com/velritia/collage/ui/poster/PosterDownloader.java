package com.velritia.collage.ui.poster;

import android.text.TextUtils;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.RemoteConfigLoader;

import java.util.List;

/**
 * Fetches a poster's package from Firebase Storage at its zipUrl and has PosterManager store it;
 * the listeners hear of it on the main thread, once the poster is stored.
 */
public class PosterDownloader {
    private static PosterDownloader INSTANCE;

    public interface DownloadListener {
        void onDownloadSuccess(TPhotoComposeInfo info);

        void onDownloadFailed(TPhotoComposeInfo info);
    }

    public interface PosterDownloadListener {
        void onSucceed(List<TPhotoComposeInfo> posterInfos);

        void onFailed(List<TPhotoComposeInfo> posterInfos);

        void onProgress(TPhotoComposeInfo posterInfo, float progress);
    }

    public static synchronized PosterDownloader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PosterDownloader();
        }
        return INSTANCE;
    }

    /** A poster with no zipUrl fails at once; a package over 5 MB fails too. */
    public void download(final TPhotoComposeInfo info, final DownloadListener listener) {
        if (TextUtils.isEmpty(info.zipUrl)) {
            listener.onDownloadFailed(info);
            return;
        }
        RemoteConfigLoader.getInstance().getStorage().getReference().child(info.zipUrl)
                .getBytes(5 * 1024 * 1024)
                .addOnSuccessListener(bytes -> {
                    TPhotoComposeInfo poster = PosterManager.getInstance().addPoster(bytes, info);
                    if (poster != null) {
                        listener.onDownloadSuccess(poster);
                    } else {
                        listener.onDownloadFailed(info);
                    }
                })
                .addOnFailureListener(e -> listener.onDownloadFailed(info));
    }

    /**
     * Downloads the posters one after another. Progress is the share done after each; the first
     * failure stops the rest.
     */
    public void downloadPosters(List<TPhotoComposeInfo> posters, PosterDownloadListener listener) {
        downloadFrom(posters, 0, listener);
    }

    private void downloadFrom(List<TPhotoComposeInfo> posters, int index, PosterDownloadListener listener) {
        if (index >= posters.size()) {
            listener.onSucceed(posters);
            return;
        }
        download(posters.get(index), new DownloadListener() {
            @Override
            public void onDownloadSuccess(TPhotoComposeInfo info) {
                listener.onProgress(info, (index + 1f) / posters.size());
                downloadFrom(posters, index + 1, listener);
            }

            @Override
            public void onDownloadFailed(TPhotoComposeInfo info) {
                listener.onFailed(posters);
            }
        });
    }
}
