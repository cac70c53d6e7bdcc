package com.velritia.collage.stickers.helpr;

import com.velritia.collage.util.DebugLog;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Watches the 30-second timeout started by FirebaseDownloadEmitter. Completion means the file was
 * not received in time. Its handle goes into the shared slot, where the download listeners can
 * reach it.
 */
class DownloadTimeoutObserver implements Observer<Long> {

    final FirebaseDownloadEmitter emitter;

    final Disposable[] disposables;

    final ObservableEmitter<Integer> downstream;

    DownloadTimeoutObserver(FirebaseDownloadEmitter emitter, Disposable[] disposables, ObservableEmitter<Integer> downstream) {
        this.emitter = emitter;
        this.disposables = disposables;
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposables[0] = d;
        // Sets active again at subscription, so a timeout can still report an error.
        emitter.active = true;
    }

    @Override
    public void onNext(Long t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {
        DebugLog.logMessage("onComplete emitter onError = " + emitter.path);
        // The timeout error is sent only if the failure listener has not already ended the stream.
        if (emitter.active) {
            downstream.onError(new Error("download time out"));
            emitter.active = false;
        }
        if (disposables[0] != null) {
            disposables[0].dispose();
            disposables[0] = null;
        }
    }
}
