/*
 * Keeps the app's list of downloaded stickers and a fixed list of asset stickers. The downloaded
 * list is stored as JSON in a DiskCache entry, and the recently used ids as a comma-separated
 * string in preferences. Construction loads the archive and builds the built-in list, then tries
 * to rebuild each invalid entry from the cache directory and drops those still invalid. The
 * archive is rewritten in the background when anything changed. Additions go into stickerList
 * under its monitor and are archived as a copied snapshot by ArchiveTask, whose writes a
 * one-permit semaphore serializes. getRecentCategory and getDownloadedStickers merge the parsed
 * recent ids with both lists.
 */
package com.velritia.collage.stickers.helpr;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.info.StickerTypeInfo;
import com.velritia.collage.util.PreferenceUtils;
import com.velritia.collage.util.cache.DiskCache;
import com.velritia.photoselector.util.ScreenUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import com.velritia.collage.util.cache.StringSerializer;

public class StickerInfoManager {

    public static String TAG = "StickerInfoManager";

    public static String ARCHIVE_NAME = "sticker_archive";

    public static String RECENT_KEY = "KRecentUseStickers";  // key list of recently used stickers

    /**
     * Caps how many ids getRecentIds parses; the stored string itself is not trimmed.
     */
    public static int MAX_RECENT = 100;

    private static StickerInfoManager instance = null;

    /**
     * Creates the instance on first use without locking; that first call runs the constructor,
     * which reads the disk archive on the calling thread.
     */
    public static StickerInfoManager getInstance() {
        if (instance == null) {
            instance = new StickerInfoManager();
        }
        return instance;
    }

    /**
     * One permit, so at most one ArchiveTask writes the archive entry at a time; shared by all
     * instances because it is static.
     */
    private static Semaphore archiveLock = new Semaphore(1);

    /**
     * Writes a snapshot list to the archive entry on a background thread.
     */
    private class ArchiveTask extends AsyncTask<Void, Void, Void> {

        private List<StickerInfo> stickers;

        public ArchiveTask(List<StickerInfo> stickers) {
            this.stickers = stickers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty snapshot skips the write, so the archive from the previous write
            // stays in place.
            if (stickers != null && stickers.size() > 0) {
                Gson gson = new Gson();
                String stickersStr = gson.toJson(stickers);
                try {
                    archiveLock.acquire();
                    try {
                        archiveCache.write(ARCHIVE_NAME, stickersStr, new StringSerializer());
                    } catch (Exception ignored) {

                    }
                    // Released outside the inner try, so a swallowed write exception cannot leave
                    // the permit held. An interrupt while waiting skips the write.
                    archiveLock.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private DiskCache archiveCache = null;

    /**
     * Downloaded stickers, also used as the lock object. loadArchive replaces it only inside the
     * constructor, before any other code can hold it.
     */
    List<StickerInfo> stickerList = new ArrayList<StickerInfo>();

    List<StickerInfo> builtinStickers = new ArrayList<>();

    /**
     * Built once by getRecentCategory and then reused, so later changes to the recent ids or
     * stickers do not change its contents.
     */
    StickerCategoryInfo recentCategory = null;

    private StickerInfoManager() {
        if(archiveCache == null){
            archiveCache = new DiskCache(App.getInstance().getApplicationContext(),  StickerInfoManager.TAG);
        }
        // Built-ins must exist before repair and removal, because isValid rejects any sticker
        // whose id matches a built-in one.
        loadArchive();
        initBuiltinStickers();
        boolean needUpdate = repairStickers();
        needUpdate = removeInvalid() || needUpdate;
        if (needUpdate) {
            // A copy is handed to the background task so later changes to stickerList do not
            // affect what gets written.
            List<StickerInfo> stickersForArchive = new ArrayList<StickerInfo>(stickerList);
            archiveAsync(stickersForArchive);
        }
    }

    private void loadArchive() {
        Object cacheObj =  archiveCache.read(ARCHIVE_NAME, new StringSerializer());
        if(cacheObj != null){
            try {
                String archive = (String)cacheObj;
                Gson gson = new Gson();
                try {
                    // Gson returns null for an empty string, which is what clearAll stores, so a
                    // cleared archive reloads as an empty list.
                    stickerList    = gson.fromJson(archive, new TypeToken<List<StickerInfo>>(){}.getType());
                    if (stickerList == null) {
                        stickerList = new ArrayList<StickerInfo>();
                    }
                    // some sticker icons may be stored as null or empty; drop those entries
                    List<BaseResInfo> removeList = new ArrayList<>();
                    // Entries are collected first and removed after the loop, so removing them
                    // cannot shift indexes during the scan.
                    for (int i = 0; i < stickerList.size(); i++) {
                        StickerInfo info = (StickerInfo)stickerList.get(i);
                        if(info.icon == null || (info.icon != null && info.icon.length() == 0)){
                            removeList.add(info);
                        }
                    }
                    if(removeList.size() > 0){
                        for(int i = 0; i < removeList.size(); i++){
                            stickerList.remove(removeList.get(i));
                        }
                    }
                }catch (JsonSyntaxException e){
                    archiveCache.remove(ARCHIVE_NAME);
                }
            }catch (Exception ignored){
                archiveCache.remove(ARCHIVE_NAME);
            }
        }
    }

    /**
     * Runs after repairStickers, so it drops entries that could not be rebuilt, including nulls
     * and entries sharing a built-in id. It returns whether anything was removed.
     */
    private boolean removeInvalid() {
        if (stickerList != null && stickerList.size() > 0) {
            List<StickerInfo> invalidStickers = new ArrayList<>();
            for (int i = 0; i < stickerList.size(); i++) {
                StickerInfo sticker = stickerList.get(i);
                if (!isValid(sticker)) {
                    invalidStickers.add(sticker);
                }
            }
            if (invalidStickers.size() > 0) {
                stickerList.removeAll(invalidStickers);
                return true;
            }
        }
        return false;
    }

    /**
     * The order here is the order in which built-ins appear after the recent stickers in both the
     * recent and downloaded categories.
     */
    private void initBuiltinStickers() {
        builtinStickers.add(createAssetSticker(10722));
        builtinStickers.add(createAssetSticker(10179));
        builtinStickers.add(createAssetSticker(10181));
        builtinStickers.add(createAssetSticker(10529));
        builtinStickers.add(createAssetSticker(11191));
        builtinStickers.add(createAssetSticker(10350));
        builtinStickers.add(createAssetSticker(11011));
        builtinStickers.add(createAssetSticker(10274));
        builtinStickers.add(createAssetSticker(11381));
        builtinStickers.add(createAssetSticker(11032));
        builtinStickers.add(createAssetSticker(10679));
        builtinStickers.add(createAssetSticker(10176));
        builtinStickers.add(createAssetSticker(10522));
        builtinStickers.add(createAssetSticker(10324));
        builtinStickers.add(createAssetSticker(10525));
        builtinStickers.add(createAssetSticker(10171));
        builtinStickers.add(createAssetSticker(10349));
        builtinStickers.add(createAssetSticker(10367));
        builtinStickers.add(createAssetSticker(11247));
        builtinStickers.add(createAssetSticker(11012));
        builtinStickers.add(createAssetSticker(11250));
        builtinStickers.add(createAssetSticker(10217));
        builtinStickers.add(createAssetSticker(10177));
        builtinStickers.add(createAssetSticker(11010));
        builtinStickers.add(createAssetSticker(11230));
        builtinStickers.add(createAssetSticker(10280));
        builtinStickers.add(createAssetSticker(11244));
        builtinStickers.add(createAssetSticker(10383));
        builtinStickers.add(createAssetSticker(11018));
        builtinStickers.add(createAssetSticker(11043));
    }

    /**
     * Builds paths inside the app assets from the id. For example, id 10722 gives
     * stickers/sticker_res_10722/icon.png and .../src.png.
     */
    private StickerInfo createAssetSticker(int resId) {
        StickerInfo info = new StickerInfo();
        info.resId = resId;
        String rootPath = "stickers/sticker_res_" + info.resId;
        info.setResType(EResType.ASSET);
        info.icon = rootPath + "/icon.png";
        info.src = rootPath + "/src.png";
        info.margin = 0.0f;
        return info;
    }

    /**
     * The built-in list is always non-empty after construction, so the downloaded category is
     * never null here and the type always holds one category.
     */
    public StickerTypeInfo getLocalType() {
        StickerTypeInfo type = new StickerTypeInfo();
        type.typeId = StickerInfo.kTZLocalTypeID;
        type.typeNameCN = "本地";
        type.typeNameZH = "本地";
        type.typeNameEN = "Local";
        type.typeArray = new ArrayList<>();
        StickerCategoryInfo category = getDownloadedCategory();
        if (category != null) {
            type.typeArray.add(category);
        }
        return type;
    }

    /**
     * Recent ids are looked up in stickerList only, so ids of built-ins or removed stickers are
     * skipped; every built-in is then appended after them.
     */
    public StickerCategoryInfo getRecentCategory() {
        if (recentCategory == null) {
            recentCategory = new StickerCategoryInfo();
            recentCategory.listId = -100;
            recentCategory.listNameEN = "Recent";
            recentCategory.listNameCN = "最近使用";
            recentCategory.listNameZH = "最近使用";
            recentCategory.listArray = new ArrayList<StickerInfo>();
            // add recent icons here.
            List<Integer> recentList = getRecentIds();
            for (int i = 0; i < recentList.size(); i++) {
                int id = recentList.get(i);
                StickerInfo sticker = findStickerInList(id);
                if (sticker != null) {
                    recentCategory.listArray.add(sticker);
                }
            }
            if (builtinStickers != null) {
                recentCategory.listArray.addAll(builtinStickers);
            }
        }
        return recentCategory;
    }

    /**
     * Searches downloaded stickers first, then built-ins, holding the stickerList lock so a
     * concurrent add cannot disturb the loop.
     */
    public StickerInfo findById(int resId) {
        synchronized (stickerList) {
            for(StickerInfo info : stickerList){
                if (info.resId == resId) {
                    return info;
                }
            }
            for (StickerInfo info : builtinStickers) {
                if (info.resId == resId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Decides whether an entry may stay in stickerList: built-in ids are rejected so they are
     * never duplicated there, and both src and icon must be non-empty.
     */
    public boolean isValid(StickerInfo info) {
        if (info == null) {
            return false;
        }
        for (int i = 0; i < builtinStickers.size(); i++) {
            if (info.resId == builtinStickers.get(i).resId) {
                return false;
            }
        }
        if (info.src == null || info.src.length() <= 0) {
            return false;
        }
        if (info.icon == null || info.icon.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks both lists, so FirebaseDownloadEmitter and importStickers treat built-ins as already
     * downloaded.
     */
    public boolean containsId(int resId) {
        synchronized (stickerList) {
            for (StickerInfo item : stickerList) {
                if (item.resId == resId) {
                    return true;
                }
            }
            for (StickerInfo item : builtinStickers) {
                if (item.resId == resId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches stickerList only and takes no lock; returns null when the id is absent.
     */
    private StickerInfo findStickerInList(int resId) {
        StickerInfo sticker = null;
        for (StickerInfo item : stickerList) {
            if (item.resId == resId) {
                sticker = item;
                break;
            }
        }
        return sticker;
    }

    /**
     * Replaces each invalid entry with whatever StickerJsonParser rebuilds from the cache
     * directory. An exception leaves the entry as it was, and removeInvalid drops it later.
     * Returns true if any entry was replaced.
     */
    public boolean repairStickers() {
        boolean changed = false;
        try {
            for (int i = 0; i < stickerList.size(); i++) {
                StickerInfo info = stickerList.get(i);
                try {
                    if (!isValid(info)) {
                        StickerInfo repairedInfo = StickerJsonParser.loadFromDirectory(archiveCache.getDirectory(), info.resId);
                        stickerList.set(i, repairedInfo);
                        changed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changed;
    }

    /**
     * Ignores null and ids already known, including built-ins, and archives a full snapshot after
     * each addition.
     */
    public void addSticker(StickerInfo sticker) {
        if (sticker == null) {
            return;
        }

        if (containsId(sticker.resId)) {
            return;
        }
        synchronized (stickerList) {
            stickerList.add(sticker);
        }
        List<StickerInfo> stickersForArchive = new ArrayList<StickerInfo>(stickerList);
        archiveAsync(stickersForArchive);
    }

    @SuppressLint("CheckResult")
    public void importStickers(List<StickerInfo> stickers) {
        if (stickers == null || stickers.size() == 0) {
            return;
        }
        final StickerInfoManager mgr = this;
        Observable.fromIterable(stickers)
                .filter(stickerInfo -> mgr.isNotDownloaded(stickerInfo))
                .toList()
                .subscribe(stickerInfos -> mgr.addAllAndSave(stickerInfos));
    }

    private boolean isNotDownloaded(StickerInfo stickerInfo) throws Exception {
        return !containsId(stickerInfo.resId);
    }

    /**
     * Called even when filtering left an empty list, so a snapshot is still archived.
     */
    private void addAllAndSave(List<StickerInfo> stickerInfos) {
        try {
            synchronized (stickerList) {
                stickerList.addAll(stickerInfos);
            }
            List<StickerInfo> stickersForArchive = new ArrayList<>(stickerList);
            archiveAsync(stickersForArchive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * add selected sticker to header of recentIcons
     */
    @SuppressLint("CheckResult")
    public void updateRecentIds(List<StickerInfo> stickerInfos) {
        if (stickerInfos == null || stickerInfos.size() == 0) {
            return;
        }

        try {
            final List<Integer> recentIds = getRecentIds();
            Observable<Integer> newOnes =
                    Observable.fromIterable(stickerInfos)
                            .filter(stickerInfo -> nonNull(stickerInfo))
                            .map(stickerInfo -> getResId(stickerInfo))
                            .filter(rid -> notContains(recentIds, rid));
            Observable<Integer> oldOnes = Observable.fromIterable(recentIds);
            Observable.concat(newOnes, oldOnes)
                    .collect(() -> newBuilder(), (stringBuilder, integer) -> appendId(stringBuilder, integer))
                    .subscribe(stringBuilder -> saveRecent(stringBuilder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean notContains(List<Integer> recentIds, Integer integer) throws Exception {
        return !recentIds.contains(integer);
    }

    /**
     * Puts a comma before every id, giving the leading-comma form that getRecentIds expects.
     */
    private static void appendId(StringBuilder stringBuilder, Integer integer) throws Exception {
        stringBuilder.append(",");
        stringBuilder.append(integer);
    }

    private static Integer getResId(StickerInfo stickerInfo) throws Exception {
        return stickerInfo.resId;
    }

    private static boolean nonNull(StickerInfo stickerInfo) throws Exception {
        return stickerInfo != null;
    }

    private static StringBuilder newBuilder() throws Exception {
        return new StringBuilder();
    }

    private static void saveRecent(StringBuilder stringBuilder) throws Exception {
        PreferenceUtils.putString(RECENT_KEY, stringBuilder.toString());
    }

    /**
     * Moves resId to the front. For example, [3, 9, 7] with id 9 becomes [9, 3, 7], saved as
     * ",9,3,7,".
     */
    public void markRecent(int resId) {
        List<Integer> recent = getRecentIds();
        if (recent.size() > 0 && recent.contains(resId)) {
            // Boxing makes remove match by value; remove(int) would remove the element at index
            // resId instead.
            Object resObj = resId;
            recent.remove(resObj);
        }
        if (recent.size() > 0) {
            recent.add(0, resId);
        } else {
            recent.add(resId);
        }
        StringBuilder newRecentStr = new StringBuilder(",");
        for (int i = 0; i < recent.size(); i++) {
            newRecentStr.append(recent.get(i)).append(",");
        }
        PreferenceUtils.putString(RECENT_KEY, newRecentStr.toString());
    }

    /**
     * Parses the stored string, defaulting to ",". Empty tokens are skipped, as are tokens of 9 or
     * more characters, which keeps parseInt below int overflow. Ids that are not positive are
     * dropped, and parsing stops at MAX_RECENT ids. For example, ",9,3,7," gives [9, 3, 7].
     */
    private List<Integer> getRecentIds() {
        String recentStr = PreferenceUtils.getString(RECENT_KEY, ",");
        if (!recentStr.startsWith(",")) {
            recentStr = "," + recentStr;
        }
        String[] recents = recentStr.split(",");
        List<Integer> recentIds = new ArrayList<>();
        int i = 0;
        while (i < recents.length && recentIds.size() < MAX_RECENT) {
            String id = recents[i];
            if (id.length() > 0 && id.length() < 9) {
                int idSequence = Integer.parseInt(id);
                if (idSequence > 0) {
                    recentIds.add(idSequence);
                }
            }
            i++;
        }
        return recentIds;
    }

    /**
     * Runs on the calling thread. An empty list is written as an empty JSON array.
     */
    public void saveArchive(){
        List<StickerInfo> stickerInfos = getStickers();
        if (stickerInfos != null) {
            Gson gson = new Gson();
            String stickersStr = gson.toJson(stickerInfos);
            archiveCache.write(ARCHIVE_NAME, stickersStr, new StringSerializer());
        }
    }

    /**
     * Each call starts a new task, while the semaphore inside the task keeps the writes from
     * overlapping.
     */
    public void archiveAsync(List<StickerInfo> stickers) {
        synchronized (ArchiveTask.class) {
            new ArchiveTask(stickers).execute();
        }
    }

    /**
     * Writes an empty string rather than deleting the entry; loadArchive turns it back into an
     * empty list. The cached recentCategory is left unchanged.
     */
    public void clearAll() {
        stickerList.clear();
        DiskCache stickerCache = getCache();
        stickerCache.write(ARCHIVE_NAME, "", new StringSerializer());
    }

    /**
     * Handles only NETWORK stickers with a matching id and removes them from the live list.
     * Without a folder name, the cache entries named by the last path segment are deleted: the
     * lastIndexOf('/') in "x/y/icon.png" is 3, giving "icon.png". With a folder name, the folder
     * under the cache directory is deleted instead. The archive is then saved synchronously.
     */
    public void deleteSticker(BaseResInfo targetSticker) {
        List<StickerInfo> stickerInfos = getStickers();
        for (int index = 0; index < stickerInfos.size(); index++) {
            StickerInfo si = (StickerInfo)stickerInfos.get(index);
            if (si.getResType() != EResType.NETWORK) {
                continue;
            }
            if (si.resId == targetSticker.resId) {
                stickerInfos.remove(si);
                StickerInfo target = (StickerInfo)targetSticker;
                // 判断是否设置了文件夹地址
                if (targetSticker.folderName == null || targetSticker.folderName.length() <= 0) {
                    // 处理缓存中的文件
                    int slashIndex = target.icon.lastIndexOf("/");
                    String iconName = target.icon.substring(slashIndex + 1);
                    archiveCache.remove(iconName);
                    int srcSlashIndex = target.src.lastIndexOf("/");
                    String srcName = target.src.substring(srcSlashIndex + 1);
                    archiveCache.remove(srcName);
                } else {
                    String folderPath = archiveCache.getDirectory() + "/" + targetSticker.folderName;
                    File folder = new File(folderPath);
                    if (folder.exists()) {
                        ScreenUtils.deleteFile(folder);
                    }
                }
                saveArchive();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes by callers change the manager's state
     * directly.
     */
    public List<StickerInfo> getStickers() {
        return stickerList;
    }

    /**
     * Returns null only when the downloaded list is empty; listId 0 sets it apart from the recent
     * category's -100.
     */
    public StickerCategoryInfo getDownloadedCategory() {
        List<StickerInfo> downloaded = getDownloadedStickers();
        if (downloaded.size() <= 0) {
            return null;
        }
        StickerCategoryInfo downloadedCategory = new StickerCategoryInfo();
        downloadedCategory.listId = 0;
        downloadedCategory.listArray = downloaded;
        downloadedCategory.listNameCN = "已下载";
        downloadedCategory.listNameZH = "已下載";
        downloadedCategory.listNameEN = "Downloaded";
        return downloadedCategory;
    }

    /**
     * Same merge as the recent category, but rebuilt on every call, so it reflects the current
     * recent ids.
     */
    public List<StickerInfo> getDownloadedStickers() {
        List<Integer> recentIds = getRecentIds();
        List<StickerInfo> downloaded = new ArrayList<>();
        if (recentIds.size() > 0) {
            for (int i = 0; i < recentIds.size(); i++) {
                StickerInfo sticker = findStickerInList(recentIds.get(i));
                if (sticker != null) {
                    downloaded.add(sticker);
                }
            }
        }
        if (builtinStickers != null) {
            downloaded.addAll(builtinStickers);
        }
        return downloaded;
    }

    public DiskCache getCache() {
        return archiveCache;
    }
}
