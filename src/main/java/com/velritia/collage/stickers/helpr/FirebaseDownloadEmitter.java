/*
 * Turns the download of one sticker file into an RxJava source that emits that sticker's resource
 * id and then completes. If StickerInfoManager already holds the id, the id is emitted at once.
 * Otherwise the bytes at path are fetched from the storage reference that RemoteConfigLoader
 * provides and saved through StickerJsonParser. Either completion listener ends the stream. A
 * 30-second timer is started alongside and handed to DownloadTimeoutObserver with this object, the
 * same emitter and a shared one-slot Disposable array.
 */
package com.velritia.collage.stickers.helpr;

import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.RemoteConfigLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

class FirebaseDownloadEmitter implements ObservableOnSubscribe<Integer> {

    final StickerDownloadManager manager;

    final int resId;

    final String path;

    final String fileName;

    /**
     * Starts true and is cleared after the first failure error, so the failure listener sends
     * onError downstream at most once.
     */
    boolean active;

    FirebaseDownloadEmitter(StickerDownloadManager manager, int id, String path, String fileName) {
        this.manager = manager;
        this.resId = id;
        this.path = path;
        this.fileName = fileName;
        active = true;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        // Stored or built-in stickers count as already downloaded, so no network request is made.
        if (StickerInfoManager.getInstance().containsId(this.resId)) {
            emitter.onNext(this.resId);
            emitter.onComplete();
            return;
        }
        final ObservableEmitter<Integer> downstream = emitter;
        final String src = this.path;
        final int id = resId;
        final String name = this.fileName;
        // download the file in time and release all the resources, include download task and timeout stream.
        final Disposable[] disposables = new Disposable[1];
        Observable.timer(30, TimeUnit.SECONDS).subscribe(new DownloadTimeoutObserver(this, disposables, downstream));

        RemoteConfigLoader.getInstance().
            getStorage().
            getReference().
            child(this.path).
            getBytes(5 * 1024 * 1024L).
            addOnSuccessListener(bytes -> onFileDownloaded(src, id, name, downstream, disposables, bytes)).
            addOnFailureListener(e -> onFileDownloadFailed(id, downstream, disposables, e));
    }

    private void onFileDownloadFailed(int id, ObservableEmitter<Integer> downstream, Disposable [] disposables, Exception e) {
        DebugLog.logMessage("xyz--- firebase download file onFailure id = " + id);
        if (active) {
            downstream.onError(new Error("download failed"));
            active = false;
        }
        if (disposables[0] != null) {
            disposables[0].dispose();
            disposables[0] = null;
        }
    }

    /**
     * A save that StickerJsonParser reports as failed becomes onError, unless downstream was
     * already disposed.
     */
    private static void onFileDownloaded(String src, int id, String name, ObservableEmitter<Integer> downstream, Disposable [] disposables, byte[] bytes) {
        DebugLog.logMessage("xyz--- firebase download file onSuccess src = " + src);
        boolean ok = StickerJsonParser.saveDownloadedFile(bytes, id, name);
        if (ok) {
            downstream.onNext(id);
            downstream.onComplete();
        } else if (!downstream.isDisposed()) {
            downstream.onError(new Error("download failed"));
        }
        if (disposables[0] != null) {
            disposables[0].dispose();
            disposables[0] = null;
        }
    }
}
