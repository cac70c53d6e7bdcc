/*
 * Keeps the app's list of saved background pattern groups in memory and stores it as JSON in a
 * disk cache, plus a separate home-screen list read from bundled and remote config. The
 * constructor, reached through getInstance, reads the archive into groups and then runs
 * repairData. addGroup and saveArchive hand the live list to an ArchiveTask, which serializes it
 * on a background thread. getDisplayGroups joins the two lists and prefers the locally stored
 * group. addGroup adds under the list's own lock, the same lock the archive task holds while
 * serializing.
 */
package com.velritia.collage.service.material;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.PreferenceUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.cache.DiskCache;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.photoselector.util.BackgroundTask;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import com.velritia.collage.util.cache.StringSerializer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import vip.VipUtils;

public class BackgroundGridsManager {
    private static final String TAG = "BackgroundGridsManager";
    /**
     * Key of the single cache entry that holds the groups JSON; clearAll overwrites it with an
     * empty string, and loadArchive deletes it when it cannot be parsed.
     */
    private static final String ARCHIVE_KEY = "background_archive_file";
    /**
     * Replaced wholesale by loadArchive and repairData, so a list a caller got from getGroups
     * earlier may no longer be this field.
     */
    private List<PatternGroupInfo> groups = new Vector<>();
    private DiskCache cache;
    private static BackgroundGridsManager INSTANCE;
    /**
     * Static, so it is shared by every ArchiveTask; only one cache.put of the archive runs at a
     * time.
     */
    private static Semaphore archiveSemaphore = new Semaphore(1);
    /**
     * Groups named by the home config; null until a config parses, then replaced on each
     * successful parse.
     */
    private List<PatternGroupInfo> homeGroups;

    /**
     * Order matters: repairData trims the list that loadArchive has just filled. The first
     * getInstance call does this disk work on the calling thread.
     */
    public BackgroundGridsManager() {
        cache = new DiskCache(App.getAppContext(), TAG);
        loadArchive();
        repairData();
    }

    /**
     * 修复保存的背景组数据
     */
    private void repairData() {
        int openTimes = VipUtils.LaunchCounter.getLaunchCount(App.getAppContext());
        DebugLog.logMessage("repairData open times = " + openTimes);
        // While the launch count is 2 or less, the flag is written false, so the repair below
        // cannot run on those launches.
        if (openTimes <= 2) {
            PreferenceUtils.putBoolean("repair_1_1_9", false);
        }
        // Runs only when more than 20 groups were loaded and the flag is true; the default is true
        // once the launch count exceeds 1. The repair path writes the flag false, so it runs at
        // most once.
        if (PreferenceUtils.getBoolean("repair_1_1_9", (openTimes > 1))
                && groups.size() > 20) {
            // Keeps the first 10 groups, e.g. 25 loaded groups become indices 0 to 9; subList
            // returns a view backed by the loaded list.
            groups = groups.subList(0, 10);
            PreferenceUtils.putBoolean("repair_1_1_9", false);

            final List<PatternGroupInfo> result = new ArrayList<>();
            try {
                Observable.fromIterable(groups)
                        .filter(new Predicate<PatternGroupInfo>() {
                            @Override
                            public boolean test(PatternGroupInfo material_group) throws Exception {
                                // Wrapping the id in commas matches whole entries only, so an id
                                // of 102 does not match inside ,1027,.
                                return (",1027,1026,1025,1024,1023,1021,881022,").contains(String.format(",%s,", material_group.resId));
                            }
                        })
                        .subscribe(new Consumer<PatternGroupInfo>() {
                            @Override
                            public void accept(PatternGroupInfo item) throws Exception {
                                result.add(item);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When none of the kept 10 are on the list, nothing is saved here, so the archive on
            // disk keeps its full list.
            if (result.size() > 0) {
                // The survivors are already copied into result, so clearing the view before adding
                // them back loses nothing.
                groups.clear();
                groups.addAll(result);

                saveArchive(groups);
                PreferenceUtils.putBoolean("repair_1_1_9", false);
            }
        }
    }

    private List<PatternGroupInfo> createEmptyList() {
        List<PatternGroupInfo> defaultPatterns = new ArrayList<>();
        return defaultPatterns;
    }

    /**
     * 读取已保存的配置，没有时读assets中的配置
     */
    private String loadConfigJson() {
        // A config saved in preferences under this class's tag wins; the bundled asset is read
        // only when that entry is empty or missing.
        String preCache = PreferenceUtils.getString(App.getInstance().getApplicationContext(), TAG, "patternGroupConfig");
        if (TextUtils.isEmpty(preCache)) {
            // 读assets
            preCache = FileUtils.readAssetText(App.getAppContext(), "pattern_json.json");
        }
        return preCache;
    }

    /**
     * 添加内置groups
     */
    private void addDefaultGroups() {
        // 赋值
        groups.addAll(createEmptyList());
        saveArchive(groups);
    }

    /**
     * 解析组合成最后的配置
     */
    private void mergeGroupsFromJson(String json) {
        // 解析
        try {
            // Returning here leaves homeGroups as it was, even if that is null.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // A parse exception is caught below, so homeGroups keeps its previous value instead of
            // being cleared.
            homeGroups = PatternUtils.parseGroups(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (homeGroups == null) {
            homeGroups = new ArrayList<>();
        }
        // 合并
        for (PatternGroupInfo item : createEmptyList()) {
            // contains uses equals, so an entry is appended only when no equal group is already
            // present.
            if (!homeGroups.contains(item)) {
                homeGroups.add(item);
            }
        }
    }

    /**
     * Double-checked locking builds the instance once.
     */
    public static BackgroundGridsManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BackgroundGridsManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BackgroundGridsManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 更新group背景
     */
    public void addGroup(PatternGroupInfo info) {
        // Null input and a resId that is already present are both ignored, so downloading a group
        // twice neither duplicates it nor triggers a save.
        if (info != null) {
            if (findGroupById(info.resId) == null) {
                // Uses the same lock ArchiveTask holds during toJson, so an add cannot interleave
                // with serialization.
                synchronized (groups) {
                    groups.add(info);
                }
                saveArchive(groups);
            }
        }
    }

    private void loadArchive() {
        // With nothing stored, groups keeps the empty Vector from field init.
        Object object = cache.get(ARCHIVE_KEY, new StringSerializer());
        if (object != null) {
            try {
                String archiveFile = (String) object;
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<List<PatternGroupInfo>>() {
                    }.getType();
                    // From here groups is the list that Gson builds, or a new empty Vector when
                    // the archive is empty, not the Vector created at field init.
                    groups = gson.fromJson(archiveFile, type);
                    if (groups == null) {
                        groups = new Vector<>();
                    }

                    // 去掉没有icon的背景
                    for (int i = 0; i < groups.size(); i++) {
                        PatternGroupInfo groupInfo = groups.get(i);
                        List<PatternInfo> bgs = groupInfo.getBgInfos();
                        List<PatternInfo> nullInfos = new ArrayList<>();
                        for (int j = 0; j < bgs.size(); j++) {
                            PatternInfo target = bgs.get(j);
                            String icon = target.icon;
                            if (icon == null || icon.length() == 0) {
                                nullInfos.add(target);
                            }
                        }
                        if (nullInfos.size() > 0) {
                            for (int j = 0; j < nullInfos.size(); j++) {
                                PatternInfo toRemove = nullInfos.get(j);
                                bgs.remove(toRemove);
                            }
                        }
                    }

                } catch (JsonSyntaxException jsonSyntaxException) {
                    // A corrupt archive is deleted, so the next load starts empty instead of
                    // failing again.
                    cache.remove(ARCHIVE_KEY);
                }
            } catch (Exception e) {
                // Any other failure also deletes the stored archive, such as a group whose pattern
                // list comes back null.
                cache.remove(ARCHIVE_KEY);
            }
        }
    }

    /**
     * 更新背景图档案
     */
    public void saveArchive(List<PatternGroupInfo> groups) {
        // The class lock covers only creating and starting the task; the write happens later on
        // the background thread and is serialized by archiveSemaphore.
        synchronized (ArchiveTask.class) {
            new ArchiveTask(groups).execute(new Void[0]);
        }
    }

    public void clearAll() {
        groups.clear();
        if (homeGroups != null) {
            homeGroups.clear();
        }
        // Writes an empty string directly because ArchiveTask skips empty lists; loadArchive turns
        // the empty archive into an empty list.
        getCache().put(ARCHIVE_KEY, "", new StringSerializer());
    }

    /**
     * Keeps a reference to the list it is given, so it writes the list's content as of
     * doInBackground, not as of the saveArchive call.
     */
    private class ArchiveTask extends BackgroundTask<Void, Void, Void> {
        private List<PatternGroupInfo> groups;

        public ArchiveTask(List<PatternGroupInfo> photoBackgroundInfos) {
            this.groups = photoBackgroundInfos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null or empty list writes nothing and leaves the previous archive in place.
                if (groups != null && groups.size() > 0) {
                    DebugLog.logTagged(TAG, " AsyncArchiveTask archive backgroundInfos begin size:" + groups.size());
                    Gson gson = new Gson();
                    String archiveFile;
                    // Serializes under the list's lock and releases it before the slower disk
                    // write.
                    synchronized (groups) {
                        archiveFile = gson.toJson(groups);
                    }
                    // Waits for any other task's write. Errors from put are caught inside, so the
                    // release below follows every successful acquire.
                    archiveSemaphore.acquire();
                    try {
                        cache.put(ARCHIVE_KEY, archiveFile, new StringSerializer());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    archiveSemaphore.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugLog.logTagged(TAG, "AsyncArchiveTask  archive end");
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public DiskCache getCache() {
        return cache;
    }

    /**
     * 获取默认的背景图
     */
    public List<PatternInfo> getDefaultPatterns() {
        // Gives the first group's patterns, or null when there are no groups.
        if (groups != null && groups.size() > 0) {
            PatternGroupInfo group = groups.get(0);
            return group.getBgInfos();
        }
        return null;
    }

    public List<PatternGroupInfo> getGroups() {
        return groups;
    }

    public PatternInfo getWhitePattern() {
        return PatternInfo.ItemByInfo("white", "pattern/icon_white.png", EResType.ASSET, -1);
    }

    public PatternGroupInfo findGroupById(int groupId) {
        for (int i = 0; i < groups.size(); i++) {
            PatternGroupInfo patternGroupInfo = groups.get(i);
            if (patternGroupInfo.resId == groupId) {
                return patternGroupInfo;
            }
        }
        return null;
    }

    public PatternInfo findPatternByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            for (int i = 0; i < groups.size(); i++) {
                List<PatternInfo> patternInfoList = groups.get(i).getBgInfos();
                for (PatternInfo patternInfo : patternInfoList) {
                    // Matching ignores case, and the first match in group order wins. An
                    // exception, such as from a pattern with a null name, ends the scan with null.
                    if (patternInfo.name.equalsIgnoreCase(name)) {
                        return patternInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 返回首页配置的组，本地已有的用本地数据；没有首页配置时返回本地的组
     */
    public List<PatternGroupInfo> getDisplayGroups() {
        // Without a home config, the saved list itself is returned, not a copy.
        if (homeGroups == null || homeGroups.size() <= 0) {
            return groups;
        }

        List<PatternGroupInfo> displayGroups = new ArrayList<>();
        // Order follows the home config. For example, home ids 5 and 7 with only 7 stored locally
        // give the home entry 5 marked ONLINE, then the stored group 7.
        for (int i = 0; i < homeGroups.size(); i++) {
            PatternGroupInfo check = homeGroups.get(i);
            PatternGroupInfo exist = findGroupById(check.resId);
            if (exist != null) {
                displayGroups.add(exist);
            } else {
                // This changes the object inside homeGroups, so it stays ONLINE on later calls.
                check.setResType(EResType.ONLINE);
                displayGroups.add(check);
            }
        }
        return displayGroups;
    }

    /**
     * 加载最新的背景资源
     * 默认使用内置的json。
     */
    public void loadHomeConfig() {
        try {
            // The bundled asset is merged first and synchronously, so homeGroups has a value
            // before the remote fetch answers.
            String preCache = FileUtils.readAssetText(App.getAppContext(), "json_home_pattern_config.json");
            if (!TextUtils.isEmpty(preCache)) {
                mergeGroupsFromJson(preCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A successful, non-empty remote result is parsed and replaces the asset version; a failed
        // fetch leaves the asset version in place.
        RemoteConfigLoader.getInstance().fetchConfig("home_pattern_config", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                if (result.success) {
                    String json = result.value;
                    if (!TextUtils.isEmpty(json)) {
                        // 解析json
                        mergeGroupsFromJson(json);
                    }
                }
                return null;
            }
        });
    }


    public void resume() {

    }

    public void pause() {

    }
}
