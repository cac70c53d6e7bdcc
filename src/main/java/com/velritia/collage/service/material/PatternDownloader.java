/*
 * Downloads a pattern group's zip from Firebase Storage, unpacks it through PatternUtils and
 * registers the result with BackgroundGridsManager. While the download runs, a one-second timer
 * feeds the listener rising progress values, and either download callback stops that timer. A
 * successful unpack ends in onDownloaded. A missing URL, a failed download or an exception while
 * unpacking ends in onFailed. The listener may be null at every step.
 */
package com.velritia.collage.service.material;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.RemoteConfigLoader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PatternDownloader {
    private static PatternDownloader INSTANCE;
    private ExecutorService executor;

    public PatternDownloader() {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Lazily creates one shared instance with double-checked locking.
     */
    public static PatternDownloader getInstance() {
        if (INSTANCE == null) {
            synchronized (PatternDownloader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PatternDownloader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Callbacks for one download; progress is a fraction from 0 to 1, and onProgress(1.0) comes
     * just before onDownloaded.
     */
    public interface DownloadListener {
        void onProgress(float progress);

        void onDownloaded(PatternGroupInfo info);

        void onFailed(PatternGroupInfo info);
    }

    /**
     * 下载压缩包文件
     */
    public void downloadPattern(final PatternGroupInfo info, final DownloadListener listener) {
        // A null group or an empty zip URL fails at once, without starting the timer or a
        // download.
        if (info != null && !TextUtils.isEmpty(info.getZipUrl())) {
            // 启动假进度
            final Disposable[] disposables = {null};
            // Emits 1 through 5, the first immediately and then once a second, with ticks
            // delivered on the main thread.
            Observable
                    .intervalRange(1, 5, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables[0] = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            DebugLog.logMessage("timer onNext long = " + aLong);
                            if (listener != null) {
                                // Dividing by 6 maps ticks 1 to 5 onto about 0.17 to 0.83, so the
                                // timer alone never reports completion; only a successful download
                                // sends 1.0.
                                listener.onProgress(aLong / 6.0f);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.logMessage("timer onError e = " + e.toString());
                            if (disposables[0] != null) {
                                disposables[0].dispose();
                                disposables[0] = null;
                            }
                        }

                        @Override
                        public void onComplete() {
                            DebugLog.logMessage("timer onComplete");

                            if (disposables[0] != null) {
                                disposables[0].dispose();
                                disposables[0] = null;
                            }
                        }
                    });

            // The zip URL is resolved as a child path under the storage root reference.
            StorageReference ref = RemoteConfigLoader.getInstance().getStorage().getReference()
                    .child(info.getZipUrl());
            // Downloads into memory with a cap of 5 × 1024 × 1024 = 5,242,880 bytes; a larger file
            // ends in the failure listener.
            ref.getBytes(5 * 1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            try {
                                // For non-null input, unpackPattern returns the group object
                                // itself; an exception while saving or extracting goes to onFailed
                                // below.
                                PatternGroupInfo finish = PatternUtils.unpackPattern(bytes, info);

                                if (finish != null) {
                                    // The group is stored before the listener is told, so a
                                    // listener reading BackgroundGridsManager finds it.
                                    BackgroundGridsManager.getInstance().addGroup(finish);
                                    if (listener != null) {
                                        listener.onProgress(1.0f);
                                        listener.onDownloaded(finish);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed(info);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFailed(info);
                                }
                            }
                            // Disposing here stops any timer ticks still due after the final
                            // result.
                            if (disposables[0] != null) {
                                disposables[0].dispose();
                                disposables[0] = null;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (listener != null) {
                                listener.onFailed(info);
                            }

                            if (disposables[0] != null) {
                                disposables[0].dispose();
                                disposables[0] = null;
                            }
                        }
                    });

        } else {
            if (listener != null) {
                listener.onFailed(info);
            }
        }
    }

}
