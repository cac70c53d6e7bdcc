/*
 * Keeps the app's catalogue of image filters as packs of FilterInfo entries. Some packs are
 * restored from a JSON snapshot in a DiskCache and some are built in code from bundled asset
 * paths. The constructor reads the snapshot and keeps the packs that are not built in and have
 * filters. installFilters then rebuilds the flat allFilters list and adds the built-in packs, and
 * lookups by id, name and group search these lists. Packs added later are written back by a
 * background AsyncTask guarded by a one-permit semaphore, glitch packs can render their thumbnails
 * on a worker thread, and preference flags record which thumbnail sets and one-time repairs are
 * done.
 */
package com.velritia.collage.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.PreferenceUtils;
import com.velritia.collage.util.cache.DiskCache;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import io.reactivex.functions.Predicate;

/**
 * Usually reached through getInstance. Its lists are plain ArrayLists with no locking; only the
 * cache write in ArchiveTask is serialized.
 */
public class FilterManager {
        /**
         * Name handed to the DiskCache created in the constructor.
         */
        private final String tag = "GPUFilterManager";
        /**
         * Cache key under which the JSON array of saved packs is written and read; the key is
         * removed when that JSON cannot be parsed.
         */
        private final String achievementKey = "filtersAchievement";
        /**
         * Volatile so the double-checked locking in getInstance publishes a fully constructed
         * instance to other threads.
         */
        public static volatile FilterManager instance;
        /**
         * Static with one permit, so at most one ArchiveTask writes the cache at a time, even
         * across instances.
         */
        private static Semaphore archiveLock = new Semaphore(1);
        private Context context;
        private DiskCache cache;
        /**
         * Flat list searched by findFilterById and findFilterByName; installFilters clears and
         * refills it, and addGroup appends to it.
         */
        private ArrayList<FilterInfo> allFilters = new ArrayList<>();
        /**
         * Packs restored from cache or added with addGroup, followed by the Yummy, Ease and B&W
         * packs that installFilters appends; saveGroups writes this whole list, and isSavableGroup
         * drops the built-in ones on the next load.
         */
        private ArrayList<FilterPack> groups = new ArrayList<FilterPack>();
        /**
         * Holds the light-leak, rainbow, dust and both glitch packs; addGroup and repairOldGroups
         * never save it, and findGroupById searches it before groups.
         */
        private ArrayList<FilterPack> resGroups = new ArrayList<FilterPack>();// 资源导入的
        /**
         * Filled by both glitch installs; getGlitchFilters installs them only while this list is
         * empty.
         */
        private ArrayList<FilterInfo> glitchFilters = new ArrayList<>();
        private ArrayList<FilterInfo> dustFilters = new ArrayList<>();
        /**
         * The 44 light-leak effects plus OR, with the ten rainbow effects inserted from index 8 by
         * installRainbowFilters, 55 entries in all.
         */
        private ArrayList<FilterInfo> lightLeakFilters = new ArrayList<>();

        /**
         * Ids of packs built in code: 109 and 110 glitch, 114 Yummy, 123 B&W, 124 Ease, 143 light
         * leak, 144 dust, 145 rainbow. isSavableGroup uses this so saved copies of them are not
         * restored on top of the freshly built ones.
         */
        public boolean isBuiltinGroup(int groupId) {
            return groupId == getGlitch1GroupId() || groupId == getGlitch2GroupId()
                    || groupId == 114 || groupId == 123 || groupId == 124 || groupId == 143 || groupId == 144 || groupId == 145;
        }

        /**
         * 判断分组是否存在
         */
        public boolean containsGroup(FilterPack model) {
            // A null pack is reported as present, so callers treat it as nothing to add.
            if (model == null) {
                return true;
            }
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    // Matches on id only, so a different pack object with the same id counts as
                    // present; resGroups is not searched.
                    if (model.id == groups.get(i).id) {
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Unlike containsGroup, this also looks in resGroups, so built-in asset packs such as 143
         * are found.
         */
        public boolean hasGroup(int groupId) {
            if (resGroups != null) {
                // Walks an array taken with toArray rather than the list's iterator, so the loop
                // does not rely on the list staying unchanged while it runs.
                Object[] resGroupArray = resGroups.toArray();
                int size = resGroupArray.length;
                for (int i = 0; i < size; i++) {
                    FilterPack tmpPack = (FilterPack) resGroupArray[i];
                    if (groupId == tmpPack.id) {
                        return true;
                    }
                }
            }
            if (groups != null && groups.size() > 0) {
                Object[] groupArray = groups.toArray();
                int size = groupArray.length;
                for (int i = 0; i < size; i++) {
                    FilterPack tmpPack = (FilterPack) groupArray[i];
                    if (groupId == tmpPack.id) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * 添加分组
         */
        public void addGroup(FilterPack model) {
            try {
                // Duplicate ids are ignored, so adding the same pack twice neither reorders groups
                // nor adds its filters to allFilters again.
                if (model != null && !containsGroup(model)) {
                    // 新添加的放到最前面
                    groups.add(0,model);
                    // Collections.sort is stable, so the new pack stays ahead of others with the
                    // same groupId; packs with groupId -1 go to the end.
                    sortGroups();
                    // A pack with null filters is still added and saved, but contributes nothing
                    // to allFilters.
                    if (allFilters != null && model.filters != null) {
                        allFilters.addAll(model.filters);
                    }
                    // Saves the whole list, the built-in Yummy, Ease and B&W packs included; they
                    // are filtered out again when the cache is read.
                    saveGroups(groups);
                }
            }
            catch (Exception e) {
                // Any exception from sorting or saving is only printed, and the pack may already
                // be in groups at that point.
                e.printStackTrace();
            }
        }

        /**
         * 保存分组
         */
        public void saveGroups(List<FilterPack> models) {
            // The lock only orders task creation and start; the cache write itself is serialized
            // by archiveLock inside the task.
            synchronized (ArchiveTask.class) {
                FilterManager.ArchiveTask task = new FilterManager.ArchiveTask(models);
                task.execute();
            }
        }

        /**
         * 保存分组
         */
        private class ArchiveTask extends AsyncTask<Void, Void, Void> {

            private List<FilterPack> allGroups;

            public ArchiveTask(List<FilterPack> models) {
                // Copies the list but not the packs, so later changes to groups do not alter what
                // this task writes.
                allGroups = models == null ? null : new ArrayList<>(models);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Nothing is written for a null or empty list, so the last saved JSON stays in
                    // the cache.
                    if (allGroups == null || allGroups.size() <= 0) {
                        return null;
                    }
                    // Serializes before taking the lock so the permit is held only for the write.
                    String saveValue = new Gson().toJson(allGroups);
                    try {
                        // If the thread is interrupted while waiting, the task gives up without
                        // writing.
                        archiveLock.acquire();
                    } catch (InterruptedException e) {
                        return null;
                    }
                    try {
                        cache.put(achievementKey, saveValue, new com.velritia.collage.util.cache.StringSerializer());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached even when put fails, because that failure is caught just above;
                    // skipping the release would leave the only permit taken and block every later
                    // save.
                    archiveLock.release();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
            }
        }

        /**
         * 添加glitch2
         */
        private void installGlitch2Filters() {
            // 根据路径来自定义filter
            String[] glitchFilePaths = new String[]{"glitch/glitch_tvglitch",
                    "glitch/glitch_glitch", "glitch/glitch_glitch_burr", "glitch/glitch_distortedtv",
                    "glitch/glitch_vhs", "glitch/glitch_line_glitch",
                    "glitch/glitch_num7_4", "glitch/glitch_raindropsonwindow", "glitch/glitch_oldtv",
                    "glitch/glitch_particleblur", "glitch/glitch_raindrops",
                    "glitch/glitch_num7_5","glitch/glitch_dizzy", "glitch/glitch_double_wh",
                    "glitch/glitch_droste", "glitch/glitch_flash","glitch/glitch_graincam",
                    "glitch/glitch_heartbeat","glitch/glitch_interlaced_glitch",
                    "glitch/glitch_line_glitch", "glitch/glitch_money","glitch/glitch_monitor",
                    "glitch/glitch_noise_line", "glitch/glitch_nostalgia",
                    "glitch/glitch_psychedeliclondon", "glitch/glitch_psychedelicshader",
                    "glitch/glitch_scanlines", "glitch/glitch_scanvibrate", "glitch/glitch_shadowing",
                    "glitch/glitch_shadowing2", "glitch/glitch_shadowing3", "glitch/glitch_shadowing4",
                    "glitch/glitch_shadowing5", "glitch/glitch_soulstuff",
                    "glitch/glitch_tripleflash","glitch/glitch_tvglitch","glitch/glitch_wavytwist",
                    "glitch/glitch_xray","glitch/glitch_zoom","glitch/glitch_zxspectrumloader", };

            // Per-effect strength indexed like glitchFilePaths; filter i takes entry i - 1 because
            // position 0 is the OR filter.
            float[] glitchFilterLevels = new float[] {0.5f,1.0f,0.3f,0.25f,0.45f,0.79f,0.89f,
                    1.0f,1.0f,0.9f,1.0f,1.0f,0.82f,1.0f,1.0f,1.0f,1.0f,1.0f,0.88f,1.0f,1.0f,0.89f,
                    0.89f,0.89f,0.89f,0.8f,0.89f,0.45f,0.87f,0.87f,0.87f,0.87f,0.87f,0.85f,0.91f,0.91f,
                    0.91f,0.9f,0.9f};

            // Display names, indexed the same way as glitchFilePaths.
            String[] items = new String[] {"TV","Glitch","GlitchBurr","DistortTV","VHS","Line",
                    "Num4","Drop","OldTV","ParBlur","RainDrop","Num5",
                    "Dizzy","WH","Droste","Flash","Grain","Heart","Interlaced",
                    "Line","Money","Monitor","Noise","Nostalgia","London","Shader",
                    "Scan","Vibrate","Shadow","Shadow2","Shadow3","Shadow4",
                    "Shadow5","Soul","Triple","TVGlitch","Wave","Xray","Zoom","ZxSpect" };

            // Thumbnails are rendered once; generateThumbnails sets this flag when its thread
            // finishes.
            boolean needGenerateIcons = !PreferenceUtils.getBoolean("hasGenerateIcon109", false);
            // 所有的glitch效果的icon都是一张图，directory为对应的分组名
            DiskCache cache = getCache();
            String basePath = cache.getDirectoryPath();
            String folderName = "FilterGroupRes_109/109";
            // Thumbnails are written under the cache directory, so this folder must exist before
            // generateThumbnails saves into it.
            String filePath = basePath + "/" + folderName;
            File folderFile = new File(filePath);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            FilterPack model = new FilterPack();
            model.id = 109;
            model.iconFileName = "glitch/glitch2.jpg";
            model.title = "Glitch2";
            model.backgroundColor = "#86CF1C";
            model.filters = new ArrayList<>();
            // Filter ids run from 10900 (OR) to 10939, and each filter's icon thumbnailNN.jpg
            // names the file generateThumbnails writes for position NN.
            for (int i = 0; i < 40; i++) {
                FilterInfo filter = new FilterInfo();
                filter.groupId = model.id;
                filter.folderName = "FilterGroupRes_109/109";
                filter.setFilterId(model.id * 100+i);
                filter.setIcon(String.format("thumbnail%02d.jpg", i));
                // The OR filter gets no glitch path and is kept out of glitchFilters, but still
                // joins allFilters and the pack.
                if (i == 0) {
                    // 原图
                    filter.setName("OR");
                } else {
                    // Example: i = 3 gives filterIndex 2, so path glitch/glitch_glitch_burr, name
                    // GlitchBurr and level 0.3.
                    int filterIndex = i - 1;
                    String path = glitchFilePaths[filterIndex];
                    String name = items[filterIndex];
                    filter.setName(name);
                    filter.glitchPath = path;
                    // With i below 40, filterIndex stays at most 38, within the 39 levels, so the
                    // table supplies the level.
                    if (40 - 1 > filterIndex) {
                        filter.filterLevel = glitchFilterLevels[filterIndex];
                    } else {
                        filter.filterLevel = 1.0f;
                    }

                    // When this runs from getGlitchFilters, glitchFilters already holds the five
                    // Glitch1 filters plus TV to VHS, so i = 6 (Line) lands at index 3, between
                    // GRB and GB; the others append in order.
                    if (i == 6) {
                        glitchFilters.add(3, filter);
                    } else {
                        glitchFilters.add(filter);
                    }
                }
                filter.resType = EResType.ASSET;
                allFilters.add(filter);
                model.filters.add(filter);
            }
            if (needGenerateIcons) {
                // Passes a copy taken before the removal below, so the thread still renders all 40
                // thumbnails at their original positions even though the pack's own list changes
                // while it runs.
                generateThumbnails(new ArrayList<FilterInfo>(model.filters), model.iconFileName, "hasGenerateIcon109");
            }
            // Drops position 20, the second Line entry with path glitch/glitch_line_glitch, from
            // the pack only; glitchFilters and allFilters keep it.
            model.filters.remove(20);
            resGroups.add(model);
        }

        /**
         * 添加漏光
         */
        private void installLightLeakFilters() {

            // Ids 14300 to 14344. Entries 1 to 44 carry blendType 8 and a blend image, and entry 0
            // is the unmodified OR.
            FilterPack model = new FilterPack();
            model.id = 143;
            model.title = "Light";
            model.backgroundColor = "#8C3F2E";
            model.iconFileName = "lightleak/leak_1.jpg";
            model.filters = new ArrayList<>();
            for (int i = 0; i < 45; i++) {
                FilterInfo filter = new FilterInfo();
                filter.groupId = model.id;
                filter.filterId = model.id * 100 + i;
                if (i == 0) {
                    // 原图
                    filter.name = "OR";
                    filter.icon = "customfilters/OR.png";

                }
                else {
                    // Example: i = 7 gives name Leak7, icon lightleak/icon_leak_7.jpg and blend
                    // image lightleak/leak_7.jpg.
                    filter.name = String.format("Leak%d", i);
                    filter.icon = String.format("lightleak/icon_leak_%d.jpg", i);
                    filter.blendType = 8;
                    filter.blendPath = String.format("lightleak/leak_%d.jpg", i);
                }
                filter.resType = EResType.ASSET;
                allFilters.add(filter);
                lightLeakFilters.add(filter);
                model.filters.add(filter);
            }

            resGroups.add(model);
        }

        private void installGlitch1Filters() {
            // Same once-only thumbnail flag as the Glitch2 pack, under its own key.
            boolean needGenerateIcons = !PreferenceUtils.getBoolean("hasGenerateIcon110", false);
            // 所有的glitch效果的icon都是一张图，directory为对应的分组名
            DiskCache cache = getCache();
            String basePath = cache.getDirectoryPath();
            String folderName = "FilterGroupRes_110/110";
            String filePath = basePath + "/" + folderName;
            File folderFile = new File(filePath);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }


            // Must not exceed the five entries of modes and items.
            int count = 5;

            int[] modes = new int[] { 0, 1, 2, 4, 5 };

            String[] items = new String[] { "OR", "RGB", "GRB", "GB", "GR" };

            FilterPack model = new FilterPack();
            model.id = 110;
            model.title = "Glitch";
            model.iconFileName = "glitch/glitch1.jpg";
            model.folderName = "FilterGroupRes_110/110";
            model.backgroundColor = "#29D17B";
            model.filters = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                FilterInfo filter = new FilterInfo();
                filter.groupId = model.id;
                filter.folderName = "FilterGroupRes_110/110";
                filter.setFilterId(model.id * 100+i);
                filter.setFilterLevel(0.2f);
                filter.setIcon(String.format("thumbnail%02d.jpg", i));
                filter.setName(items[i]);
                filter.glitchOffset = 0.06f;
                // Maps modes to 1, 2, 3, 5 and 6; for i = 3 (GB), mode 4 gives 4 % 6 + 1 = 5.
                filter.glitchMode = modes[i] % 6 + 1;
                filter.glitchOrient = 1;
                // These filters go into glitchFilters and the pack but not into allFilters, so
                // findFilterById and findFilterByName do not return them.
                glitchFilters.add(filter);
                model.filters.add(filter);
            }
            resGroups.add(model);
            if (needGenerateIcons) {
                // Gets the pack's own list rather than a copy; that list is not changed after this
                // point.
                generateThumbnails(model.filters, model.iconFileName, "hasGenerateIcon110");
            }
        }

        /**
         * 生成滤镜缩略图
         */
        private void generateThumbnails(ArrayList<FilterInfo> filters , String originIconFileName , String theKey) {
            // A null or empty list starts no thread and leaves the flag unset, so the next install
            // tries again.
            if (filters != null && filters.size() != 0) {
                int count = filters.size();
                new Thread(new Runnable() {
                    // Position counter kept in the Runnable. It also becomes the NN in
                    // thumbnailNN.jpg, so the list order must match the icons set on the filters.
                    int i = 0;
                    @Override
                    public void run() {
                        while (i < count) {
                            // The source asset is loaded afresh for each filter, and a failed load
                            // stops the whole loop.
                            Bitmap srcBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.loadBitmap(App.getInstance().getApplicationContext(),originIconFileName,true);
                            if (srcBitmap == null) {
                                break;
                            }
                            FilterInfo filter = filters.get(i);
                            Bitmap processBitmap = null;
                            // Filters with a glitch program are rendered through it at their own
                            // level; the others use their common filter description at a fixed 0.9
                            // strength.
                            if (filter.getGlitchProgram(filter.getFilterLevel()) != null) {
                                processBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyProgram(App.getInstance().getApplicationContext(),srcBitmap,filter.getGlitchProgram(filter.getFilterLevel()),filter.getFilterLevel());
                            }
                            else {
                                processBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils.applyFilter(App.getInstance().getApplicationContext(),srcBitmap,filter.getCommonFilterInfo(),0.9f);
                            }
                            // One failed render stops the loop, leaving later thumbnails
                            // unwritten.
                            if (processBitmap == null) {
                                break;
                            }
                            // Example: position 7 of the 110 pack is saved as cache
                            // directory/FilterGroupRes_110/110/thumbnail07.jpg.
                            String targetFileName = String.format("%s/%s/thumbnail%02d.jpg", getCache().getDirectoryPath(), filter.folderName, i);
                            BitmapFileSaver.saveBitmap(processBitmap,targetFileName);
                            i++;
                        }
                        // Set when the loop ends, whether it finished or stopped early, so an
                        // early stop is not retried on a later launch.
                        if (!TextUtils.isEmpty(theKey)) {
                            PreferenceUtils.putBoolean(theKey, true);
                        }
                    }
                }).start();
            }
        }

        /**
         * 添加彩虹地图
         */
        private void installRainbowFilters() {
            FilterPack model = new FilterPack();
            model.id = 145;
            model.title = "Rainbow";
            model.backgroundColor = "#7BB8CE";
            model.iconFileName = "rainbow/rainbow_01.png";
            model.filters = new ArrayList<>();
            // Counts down from 10, so the pack lists Rainbow10 first and OR last; ids are 14500 to
            // 14510.
            int index = 10;
            for (int i = index; i >= 0; i--) {
                FilterInfo filter = new FilterInfo();
                filter.groupId = model.id;
                filter.filterId = model.id * 100 + i;
                if (i == 0) {
                    // 原图
                    filter.name = "OR";
                    filter.icon = "customfilters/OR.png";

                } else {
                    filter.name = String.format("Rainbow%d", i);
                    filter.icon = String.format("rainbow/icon_rainbow_%02d.png", i);
                    filter.blendType = 8;
                    filter.blendPath = String.format("rainbow/rainbow_%02d.png", i);
                    // Each effect is inserted at index 8, pushing earlier ones right, so after i
                    // runs from 10 down to 1, indices 8 to 17 hold Rainbow1 to Rainbow10 and Leak8
                    // onward moves to 18. The list needs at least 8 entries, so
                    // installLightLeakFilters must run first or add throws
                    // IndexOutOfBoundsException.
                    lightLeakFilters.add(8, filter);
                }
                filter.resType = EResType.ASSET;
                allFilters.add(filter);
                model.filters.add(filter);
            }

            resGroups.add(model);
        }

        /**
         * 从缓存读取所有的分组
         */
        @SuppressLint("CheckResult")
        private void loadGroupsFromCache(final Predicate<List<FilterPack>> consumer) {
            // Runs on the calling thread; from the constructor, that is whichever thread first
            // calls getInstance.
            Object localData = cache.get(achievementKey, new com.velritia.collage.util.cache.StringSerializer());
            try {
                if (localData != null) {
                    String localString = (String) localData;
                    try {
                        // Gson builds an ArrayList for a List type, which this cast relies on.
                        java.util.ArrayList<FilterPack> groups = (ArrayList<FilterPack>) new Gson().fromJson(localString, new TypeToken<List<FilterPack>>() {}.getType());
                        if (groups != null && groups.size() != 0) {
                            // For a non-empty list, filtering runs on an io thread and the
                            // callback arrives later on the main thread, so the constructor
                            // returns before installFilters runs. Every other path calls the
                            // consumer with null synchronously, which installs the built-in packs
                            // during construction.
                            Observable.fromIterable(groups).filter(model -> isSavableGroup(model)).toList().observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io()).subscribe(models -> notifyCallback(consumer, models));
                        }
                        else if (consumer != null){
                            consumer.test(null);
                        }
                    }
                    catch (JsonSyntaxException je) {
                        // 缓存错乱
                        cache.remove(achievementKey);
                        if (consumer != null) {
                            consumer.test(null);
                        }
                    }
                }
                else {
                    if (consumer != null) {
                        consumer.test(null);
                    }
                }
            }
            catch (Exception e) {
                // Catches failures such as a non-String cached value or an exception thrown by the
                // consumer. The key is cleared and the consumer gets one more null call, whose own
                // exception is only printed.
                e.printStackTrace();
                cache.remove(achievementKey);
                if (consumer != null) {
                    try {
                        consumer.test(null);
                    }
                    catch (Exception ce) {
                        ce.printStackTrace();
                    }
                }
            }
        }

        /**
         * Static, so the lambda needs only the consumer; a null consumer drops the result.
         */
        private static void notifyCallback(Predicate<List<FilterPack>> consumer, List<FilterPack> models)  throws Exception {
            if (consumer != null) {
                consumer.test(models);
            }
        }

        private boolean isSavableGroup(FilterPack model) throws Exception {
            // A pack passes only when its id is not built in and it has at least one filter, which
            // rebuildAllFilters relies on.
            if (!isBuiltinGroup(model.id) && model.filters != null && model.filters.size() != 0) {
                return true;
            }
            return false;
        }

        private void sortGroups() {
            Collections.sort(groups,(a, b) -> compare(a, b));
        }

        private static int compare(FilterPack a, FilterPack b) {
            // Orders by ascending groupId, not id, with -1 treated as largest. Example: groupIds
            // 3, -1, 1 sort to 1, 3, -1.
            if (a.groupId == -1 && b.groupId == -1) {
                return 0;
            }
            else if (a.groupId == -1) {
                return 1;
            }
            else if (b.groupId == -1) {
                return -1;
            }
            else if (a.groupId > b.groupId) {
                return 1;
            }
            else if (a.groupId < b.groupId) {
                return -1;
            }
            return 0;
        }

        private void repairOldGroups() {
            // Default true, and set false at the end whether or not anything was removed, so the
            // repair runs once per install.
            boolean needReapir = PreferenceUtils.getBoolean("repair_1_4_1", true);
            if (needReapir) {
                // 进行修复
                Integer[] ids = new Integer[] {113, 117, 125, 127};
                List<Integer> repairIds = Arrays.asList(ids);
                // Matches are collected first and removed after the loop, because removing inside
                // the for-each would throw ConcurrentModificationException.
                List<FilterPack> needRemoveGroups = new ArrayList<>();
                boolean needsave = false;
                for (FilterPack model : groups) {
                    if (repairIds.contains(model.id)) {
                        needRemoveGroups.add(model);
                        needsave = true;
                    }
                }
                if (needsave) {
                    groups.removeAll(needRemoveGroups);
                    // Runs before installFilters appends the Yummy, Ease and B&W packs, so only
                    // loaded packs are written.
                    saveGroups(groups);
                }
                PreferenceUtils.putBoolean("repair_1_4_1", false);
            }
        }

        private boolean applyLoadedGroups(List<FilterPack> groups) throws Exception {
            // A null list, meaning nothing cached or an unreadable cache, leaves groups as it is,
            // normally empty.
            if (groups != null) {
                if (FilterManager.this.groups == null) {
                    FilterManager.this.groups = new ArrayList<>();
                }
                else {
                    FilterManager.this.groups.clear();
                }
                FilterManager.this.groups.addAll(groups);
            }
            // The repair must come after the loaded packs are in groups and before installFilters,
            // which appends the built-in packs and rebuilds allFilters from groups.
            repairOldGroups();
            installFilters();
            // Always true; this is the value the Predicate callback hands back.
            return true;
        }



        public static FilterManager getInstance() {
            // The single instance is built with the application object as its Context.
            if (instance == null) {
                synchronized (FilterManager.class) {
                    if (instance == null) {
                        instance = new FilterManager(App.getInstance());
                    }
                }
            }
            return instance;
        }

        public FilterManager(Context context) {
            this.context = context;
            // The cache must exist before loadGroupsFromCache, which reads from it straight away.
            this.cache = new DiskCache(context, this.tag);
            loadGroupsFromCache(new Predicate<List<FilterPack>>() {
                @Override
                public boolean test(List<FilterPack> filterPacks) throws Exception {
                    return applyLoadedGroups(filterPacks);
                }
            });
        }

        /**
         * 遍历所有分组，添加到allfilters
         */
        private void rebuildAllFilters() {
            // Appends in group order. Each pack's filters must be non-null because
            // ArrayList.addAll throws on null; loaded packs meet this through isSavableGroup.
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    allFilters.addAll(groups.get(i).filters);
                }
            }
        }

        private void installDustFilters() {
            int groupId = 144;

            String themeName = "Dust";

            FilterPack model = new FilterPack();
            model.id = groupId;
            model.title = themeName;
            model.backgroundColor = "#2C6FDD";
            model.iconFileName = "dust/dust_1.jpg";
            model.filters = new ArrayList<>();
            // Ids 14400 to 14419, OR plus Dust1 to Dust19, each blending dust/dust_N.jpg; OR is
            // also the first entry of dustFilters.
            for (int i = 0; i < 20; i++) {
                FilterInfo filter = new FilterInfo();
                filter.groupId = model.id;
                filter.filterId = model.id * 100 + i;
                if (i == 0) {
                    // 原图
                    filter.name = "OR";
                    filter.icon = "customfilters/OR.png";

                } else {
                    filter.name = String.format("Dust%d", i);
                    filter.icon = String.format("dust/icon_dust_%d.jpg", i);
                    filter.blendType = 8;
                    filter.blendPath = String.format("dust/dust_%d.jpg", i);
                }
                dustFilters.add(filter);
                filter.resType = EResType.ASSET;

                allFilters.add(filter);
                model.filters.add(filter);
            }

            resGroups.add(model);
        }


        private void installFilters() {
            DebugLog.logMessage("GPUFilterManager installFilters");
            // The list is cleared and refilled from the packs loaded from cache before the
            // built-in packs are added.
            allFilters.clear();
            rebuildAllFilters();
            { // Yummy 分组
                // Yummy, id 114, is built from the highest index down with add(0), so both the
                // pack and allFilters end up ordered OR, YU01 to YU10, ahead of everything added
                // before.
                FilterPack generatedGroup = new FilterPack();
                generatedGroup.id = 114;
                generatedGroup.title = "Yummy";
                generatedGroup.iconFileName = "customfilters/114/thumbnail00.jpg";
                generatedGroup.detailImageName = "";
                generatedGroup.bannerUrl = "";
                generatedGroup.subtitle = "";
                generatedGroup.author = "";
                generatedGroup.backgroundColor = "#FAD958";
                generatedGroup.filters = new ArrayList<>();
                int count = 10;
                for (int i = count; i >= 0; i--) {
                    FilterInfo tmp = new FilterInfo();
                    tmp.setGroupId(generatedGroup.id);
                    tmp.setFilterId(generatedGroup.id * 100 + i);
                    if (i == 0) {
                        tmp.setName("OR");
                    }
                    else {
                        String name = String.format("YU%02d", i);
                        tmp.setName(name);
                        // Example: i = 3 gives curve customfilters/114/acv03.acv and lookup table
                        // customfilters/114/lookup03.png; OR has neither.
                        tmp.curvePath = String.format("customfilters/%d/acv%02d.acv", generatedGroup.id, i);
                        tmp.lutPath = String.format("customfilters/%d/lookup%02d.png", generatedGroup.id, i);
                    }

                    tmp.setIcon(String.format("customfilters/%d/thumbnail%02d.jpg", generatedGroup.id, i));
                    // Marks the position-0 OR entry of each generated pack.
                    tmp.isOrigin = i == 0;
                    allFilters.add(0, tmp);

                    generatedGroup.filters.add(0, tmp);
                }

                // Appended after the loaded packs, so the built-in packs come last in groups and
                // in getDisplayFilters.
                groups.add(generatedGroup);
            }

            { // Ease 分组
                FilterPack generatedGroup = new FilterPack();
                // Ease, id 124, uses only lookup paths; i = 3 gives customfilters/124/E03 with no
                // file extension, and its pack icon is thumbnail01 rather than the OR thumbnail.
                generatedGroup.id = 124;
                generatedGroup.title = "Ease";
                generatedGroup.iconFileName = "customfilters/124/thumbnail01.jpg";
                generatedGroup.detailImageName = "";
                generatedGroup.bannerUrl = "";
                generatedGroup.subtitle = "";
                generatedGroup.author = "";
                generatedGroup.backgroundColor = "#1ECAA8";
                generatedGroup.filters = new ArrayList<>();
                int count = 10;
                for (int i = count; i >= 0; i--) {
                    FilterInfo tmp = new FilterInfo();
                    tmp.setGroupId(generatedGroup.id);
                    tmp.setFilterId(generatedGroup.id * 100 + i);
                    if (i == 0) {
                        tmp.setName("OR");
                    }
                    else {
                        String name = String.format("E%02d", i);
                        tmp.setName(name);
                        tmp.lutPath = String.format("customfilters/%d/E%02d", generatedGroup.id, i);
                    }

                    tmp.setIcon(String.format("customfilters/%d/thumbnail%02d.jpg", generatedGroup.id, i));
                    tmp.isOrigin = i == 0;
                    allFilters.add(0, tmp);

                    generatedGroup.filters.add(0, tmp);
                }

                groups.add(generatedGroup);
            }

            { // B&W 分组
                FilterPack generatedGroup = new FilterPack();
                generatedGroup.id = 123;
                generatedGroup.title = "B&W";
                generatedGroup.iconFileName = "customfilters/123/thumbnail00.jpg";
                generatedGroup.detailImageName = "";
                generatedGroup.bannerUrl = "";
                generatedGroup.subtitle = "";
                generatedGroup.author = "";
                generatedGroup.backgroundColor = "#115F50";
                generatedGroup.filters = new ArrayList<>();
                int count = 10;
                for (int i = count; i >= 0; i--) {
                    FilterInfo tmp = new FilterInfo();
                    tmp.setGroupId(generatedGroup.id);
                    tmp.setFilterId(generatedGroup.id * 100 + i);
                    if (i == 0) {
                        tmp.setName("OR");
                    }
                    else {
                        String name = String.format("BW%02d", i);
                        tmp.setName(name);
                        // B&W paths are not zero-padded: i = 3 gives customfilters/123/BW3 while
                        // the name is BW03.
                        tmp.lutPath = String.format("customfilters/%d/BW%d", generatedGroup.id, i);
                    }

                    tmp.setIcon(String.format("customfilters/%d/thumbnail%02d.jpg", generatedGroup.id, i));
                    tmp.isOrigin = i == 0;
                    allFilters.add(0, tmp);

                    generatedGroup.filters.add(0, tmp);
                }

                // B&W is inserted into allFilters last, so that list begins with B&W, then Ease,
                // then Yummy, then the loaded packs; findFilterByName("or") therefore returns
                // B&W's OR, id 12300.
                groups.add(generatedGroup);
            }

            // Light leak must come before rainbow, which inserts into lightLeakFilters at index 8.
            installLightLeakFilters();
            installRainbowFilters();
            installDustFilters();
            // getGlitchFilters installs both glitch packs, unless it did so while the cached groups loaded.
            getGlitchFilters();
        }

        /**
         * 按ID查询
         */
        public FilterInfo findFilterById(int id) {
            // Ids follow group id * 100 + position, e.g. Dust5 is 14405; the first match in
            // allFilters is returned.
            if (id < 0) {
                return null;
            }
            Iterator iterator = allFilters.iterator();
            FilterInfo model = null;
            while (iterator.hasNext()) {
                FilterInfo filter = (FilterInfo) iterator.next();
                if (filter.getFilterId() == id) {
                    model =  filter;
                    break;
                }
            }
            return model;
        }

        /**
         * 按名字查询
         */
        public FilterInfo findFilterByName(String name) {
            FilterInfo filter = null;
            if (name == null || name.isEmpty()) {
                return filter;
            }

            if (allFilters != null) {
                Iterator localIterator = allFilters.iterator();
                while (localIterator.hasNext()) {
                    FilterInfo tmp = (FilterInfo)localIterator.next();
                    // Case-insensitive and first match wins; many packs share the name OR, so the
                    // result depends on allFilters order.
                    if (name.equalsIgnoreCase(tmp.getName())) {
                        filter = tmp;
                        break;
                    }
                }
            }
            return filter;
        }
        public FilterPack findGroupById(int groupId) {
            // Searches resGroups before groups, so an asset pack is found ahead of a loaded pack
            // with the same id.
            if (resGroups != null) {
                Iterator localIterator = resGroups.iterator();
                while (localIterator.hasNext()) {
                    FilterPack tmp = (FilterPack)localIterator.next();
                    if (tmp.id == groupId) return tmp;
                }
            }
            if (groups != null) {
                Iterator localIterator = groups.iterator();
                while (localIterator.hasNext()) {
                    FilterPack tmp = (FilterPack)localIterator.next();
                    if (tmp.id == groupId) return tmp;
                }
            }

            return null;
        }

        public ArrayList<FilterInfo> getAllFilters() {
            // Returns the live list, so a caller's changes affect later lookups.
            return allFilters;
        }

        public DiskCache getCache() {
            return cache;
        }

        public ArrayList<FilterPack> getGroups() {
            // Live list, the same one saveGroups and getDisplayFilters read.
            return groups;
        }

        public ArrayList<FilterInfo> getLightLeakFilters() {
            return lightLeakFilters;
        }

        public ArrayList<FilterInfo> getDustFilters() {
            return dustFilters;
        }

        public ArrayList<FilterInfo> getGlitchFilters() {
            // Installs both glitch packs on the first call while the list is empty; later calls
            // just return it. Glitch1 must go first because Glitch2 inserts at index 3 of this
            // list.
            if (glitchFilters == null || glitchFilters.size() == 0) {
                installGlitch1Filters();
                installGlitch2Filters();
            }
            return glitchFilters;
        }

        public ArrayList<FilterInfo> getDisplayFilters() {
            ArrayList<FilterInfo> display = new ArrayList<>();
            for (int i = 0; i < (groups.size()); i++) {
                FilterPack group = groups.get(i);
                // Packs with ids 109, 110, 143, 144 or 145 are skipped.
                if (!(group.id == getGlitch1GroupId() ||
                        group.id == getGlitch2GroupId() ||
                        group.id == 143 || group.id == 144 || group.id == 145)) {
                    display.addAll(group.filters);
                    // For every pack except the one at position 0 of groups, the first filter just
                    // appended (OR, for the generated packs) is removed, so only one OR remains.
                    // Example: a 5-filter loaded pack followed by Yummy's 11 gives 5 + 10 = 15
                    // entries. The test uses group position, so if position 0 is a skipped pack,
                    // no pack keeps its first filter.
                    if (i != 0) {
                        display.remove(display.size() - group.filters.size());
                    }
                }
            }
            return display;
        }

        public int getGlitch2GroupId() {
            return 109;
        }

        public int getGlitch1GroupId() {
            return 110;
        }
        public ArrayList<FilterPack> getGroupsCopy() {
            // New list holding the same pack objects: reordering the copy leaves groups alone, but
            // edits to a pack show in both.
            ArrayList<FilterPack> copyList = new ArrayList<FilterPack>();
            if (groups != null) {
                for (int i = 0; i < groups.size(); i++) {
                    copyList.add(groups.get(i));
                }
            }
            return copyList;
        }
        public void release() {

        }

}
