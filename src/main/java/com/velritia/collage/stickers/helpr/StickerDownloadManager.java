/*
 * Downloads stickers, each of which needs two files: icon.png and src.png. Each file comes from a
 * FirebaseDownloadEmitter wrapped by downloadFileOrZero, which turns any error into the id 0, and
 * zip pairs the two ids. downloadSticker runs the pair on the io scheduler and reports to a
 * DownloadCallback on the main thread. downloadStickerObservable returns the pipeline with errors
 * replaced by an empty StickerInfo. The nested CategoryDownloader fans that observable out over a
 * whole category, counts each result, imports the successes into StickerInfoManager and reports
 * the batch outcome.
 */
package com.velritia.collage.stickers.helpr;

import android.annotation.SuppressLint;

import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.util.DebugLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StickerDownloadManager {

    static private final String TAG = "StickerDownloadManager";
    
    private static StickerDownloadManager instance = null;

    /**
     * Lazily creates the shared instance; the second null check inside the lock keeps threads that
     * passed the first check together from each building one.
     */
    public static StickerDownloadManager getInstance() {
        if (instance == null) {
            synchronized (StickerDownloadManager.class) {
                if (instance == null) {
                    instance = new StickerDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listener for downloadSticker: onStart is called synchronously before any work, and later
     * results arrive on the main thread through onDownloaded or onFailed.
     */
    public interface DownloadCallback {
        void onStart(StickerInfo info);
        void onDownloaded(StickerInfo info);
        void onProgress(StickerInfo info, float progress);
        void onFailed(StickerInfo info);
    }

    public void reset() {


    }

    /**
     * A null info returns with only a log line, so the callback receives nothing, not even
     * onStart.
     */
    public void downloadSticker(final StickerInfo info, final DownloadCallback callback) {
        if (info == null) {
            DebugLog.logMessage("info selected is null");
            return;
        }
        if (callback != null) {
            callback.onStart(info);
        }
        final StickerInfo selected = info;
        // Each side emits one id, or 0 on error. The zipper therefore runs once, after both files
        // have finished.
        Observable.zip(
                downloadFileOrZero(info.icon, "icon.png", info.resId),
                downloadFileOrZero(info.src, "src.png",  info.resId),
                (rid1, rid2) -> resolveSticker(rid1, rid2)
                )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new Observer<StickerInfo>() {

                    // Kept from onSubscribe so the subscription can be disposed once the stream
                    // ends, in either onComplete or onError.
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(StickerInfo stickerInfo) {
                        DebugLog.logMessage("zip onNext");
                        // A loaded sticker without a positive id is reported as a failure, passing
                        // the info that was requested rather than the result.
                        if (stickerInfo == null || stickerInfo.resId <= 0) {
                            DebugLog.logMessage(" info is null. download failed.");
                            if (callback != null) {
                                callback.onFailed(selected);
                            }
                            return;
                        } else {
                            DebugLog.logMessage(" info = " + stickerInfo.resId);
                        }
                        if (callback != null) {
                            callback.onDownloaded(stickerInfo);
                        }
                    }

                    @Override
                    public void onComplete() {
                        DebugLog.logMessage("zip onComplete");
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }

                    // RxJava 2 rejects a null from the zipper with an error, so the null returned
                    // by resolveSticker arrives here and is reported through onFailed.
                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logMessage("zip onError " + e.getMessage());
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        if (callback != null) {
                            callback.onFailed(selected);
                        }
                    }
                });
    }

    /**
     * Applies no scheduler and no null check on info; the caller picks threads. Because errors
     * become an empty StickerInfo, one bad sticker cannot end a stream that merges many of these.
     */
    public Observable<StickerInfo> downloadStickerObservable(final StickerInfo info) {
        return Observable.zip(
                downloadFileOrZero(info.icon, "icon.png", info.resId),
                downloadFileOrZero(info.src, "src.png",  info.resId),
                (rid1, rid2) -> {
                    // When the ids differ or are 0, an empty StickerInfo is returned, which
                    // onItemResult counts as failed.
                    if (rid1.intValue() == rid2.intValue() && rid1 > 0) {
                        DebugLog.logMessage("zip function rid > 0");
                    } else {
                       DebugLog.logMessage("zip function rid == 0");
                       return new StickerInfo();
                    }
                    return StickerJsonParser.loadById(rid1);
                }
        )
        .onErrorReturn(throwable -> {
            DebugLog.logMessage("getDownloadZipObservable onErrorReturn");
            StickerInfo empty = new StickerInfo();
            return empty;
        });
    }

    /**
     * Both ids must be equal and non-zero. For example, (10, 10) loads sticker 10, while (10, 0)
     * or (0, 0) yields null because a file failed.
     */
    private static StickerInfo resolveSticker(final Integer rid1, final Integer rid2) throws Exception {
        if (rid1 == 0) {
            return null;
        }
        if (rid1.intValue() != rid2.intValue()) {
            return null;
        }
        return StickerJsonParser.loadById(rid1);
    }

    /**
     * A failed download or save becomes a single 0 followed by completion, so zip always receives
     * one value from each side.
     */
    private Observable<Integer> downloadFileOrZero(final String path, final String fileName, final int id) {
        return Observable.create(new FirebaseDownloadEmitter(this, id, path, fileName)).onErrorReturn(throwable -> {
            DebugLog.logMessage("zip apply2 throwable = " + (throwable == null ? "no throwable" : throwable.toString()));
            return 0;
        });
    }

    /**
     * Downloads every sticker of one category as a batch. It is a singleton, and the fields below
     * hold the state of the single batch that may run at a time.
     */
    public static class CategoryDownloader {

        public interface BatchCallback {
            /**
             * Called when download of a category started.
             * @param listId        Id of the category.
             */
            void onBatchStart(int listId);
            /**
             * Called when download of a category ended, including failed items.
             * @param success       true if all items are ok.
             * @param listId        Id of the category.
             */
            void onFinished(boolean success, int listId);

            void onItemProgress(StickerInfo info, float progress);
        }

        private static CategoryDownloader instance = null;

        public static CategoryDownloader getInstance() {
            if (instance == null) {
                synchronized (CategoryDownloader.class) {
                    if (instance == null) {
                        instance = new CategoryDownloader();
                    }
                }
            }
            return instance;
        }

        private List<StickerInfo> pendingList;
        /**
         * Set while a batch is in progress; download ignores new requests until the last item
         * result clears it.
         */
        private boolean running = false;
        private int successCount = 0;
        private int failCount = 0;
        /**
         * Stays at 1 between batches so the progress division never divides by zero; download sets
         * it to the list size.
         */
        private int totalCount = 1;
        private BatchCallback callback;
        private StickerCategoryInfo category;

        @SuppressLint("CheckResult")
        public void download(StickerCategoryInfo category, BatchCallback callback) {
            // A request made during a running batch is dropped with no callback at all.
            if (this.running) {
                return;
            }
            // A null or empty category returns before onBatchStart, so no onFinished follows.
            if (category == null || category.listArray == null || category.listArray.size() == 0) {
                return;
            }
            this.pendingList = category.listArray;
            this.category = category;
            this.running = true;
            this.callback = callback;
            if (callback != null) {
                callback.onBatchStart(category.listId);
            }
            totalCount = pendingList.size();
            failCount = 0;
            successCount = 0;

            final CategoryDownloader downloader = this;
            final ArrayList<StickerInfo> succeedStickers = new ArrayList<>();

            // flatMap subscribes to every sticker's pipeline without waiting for earlier ones, so
            // results arrive in completion order, not list order. Each result is handled on the
            // main thread.
            Observable.fromIterable(pendingList)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(stickerInfo -> fetchStickerObservable(stickerInfo))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(o -> downloader.onItemResult(succeedStickers, callback, (StickerInfo) o));
        }

        /**
         * Counts one finished sticker and, after the last one, commits the successes and resets
         * the batch state. Progress counts successes only. With 4 items, where the first fails and
         * three succeed, the progress values are 0, 0.25, 0.5 and 0.75, and onFinished then gets
         * false.
         */
        private void onItemResult(ArrayList<StickerInfo> stickers, BatchCallback callback, StickerInfo info) throws Exception {
            // The empty StickerInfo produced on error counts as failed when its id is not positive
            // or its type is neither NETWORK nor ASSET.
            if (info != null && info.resId > 0 && (info.getResType() == EResType.NETWORK || info.getResType() == EResType.ASSET)) {
                stickers.add(info);
                successCount++;
            } else {
                failCount++;
            }

            if (callback != null) {
                callback.onItemProgress(info, ((successCount * 1.0f) / totalCount));
            }

            // The batch ends only once every item has reported, because each pipeline emits
            // exactly one value even on error.
            if ((successCount + failCount) >= totalCount) {
                if (stickers.size() > 0) {
                    // Successes are imported before the recent ids are updated, so the stickers
                    // exist in the manager when the recent list names them.
                    StickerInfoManager.getInstance().importStickers(stickers);
                    StickerInfoManager.getInstance().updateRecentIds(stickers);
                }
                if (callback != null) {
                    callback.onFinished(failCount == 0, category.listId);
                }
                // all items handled: reset fields for the next batch
                category = null;
                pendingList = null;
                running = false;
                totalCount = 1;
            }
        }

        /**
         * Routes through the outer singleton so every item shares the same download code as single
         * downloads.
         */
        private static ObservableSource<?> fetchStickerObservable(StickerInfo stickerInfo) throws Exception {
            return StickerDownloadManager.getInstance().downloadStickerObservable(stickerInfo);
        }
    }
}
