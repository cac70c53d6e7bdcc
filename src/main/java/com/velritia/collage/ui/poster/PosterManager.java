package com.velritia.collage.ui.poster;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velritia.collage.App;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.model.EResType;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.cache.DiskCache;
import com.velritia.collage.util.cache.StringSerializer;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.io.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The posters on this device: the downloaded ones, kept as JSON in a disk cache under ARCHIVE_KEY
 * with their unpacked packages beside it, and one built-in grid poster for each photo count 1 to 9.
 */
public class PosterManager {
    private static final String TAG = "PosterManager";
    private static final String ARCHIVE_KEY = "poster_archive_file";
    private static PosterManager INSTANCE;
    private final DiskCache cache;
    private final List<TPhotoComposeInfo> posters = new Vector<>();
    private final List<TPhotoComposeInfo> defaults = new ArrayList<>();

    public static synchronized PosterManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PosterManager();
        }
        return INSTANCE;
    }

    private PosterManager() {
        cache = new DiskCache(App.getAppContext(), TAG);
        String json = (String) cache.get(ARCHIVE_KEY, new StringSerializer());
        if (!TextUtils.isEmpty(json)) {
            posters.addAll(BaseJson.get().toList(json, TPhotoComposeInfo.class));
        }
        for (int count = 1; count <= 9; count++) {
            defaults.add(createDefault(count));
        }
    }

    /**
     * A white 1080 x 1440 poster whose photos fill a grid with 30 px gaps, rows of ceil(sqrt(count))
     * and the last row sharing its width among what is left. Its resId is -count, apart from the
     * catalogue's ids.
     */
    private static TPhotoComposeInfo createDefault(int count) {
        TPhotoComposeInfo info = new TPhotoComposeInfo();
        info.resId = -count;
        info.name = "default_" + count;
        info.setResType(EResType.ASSET);
        info.imageCount = count;
        info.width = 1080;
        info.height = 1440;
        info.masks = new ArrayList<>();
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + cols - 1) / cols;
        float gap = 30, cellH = (info.height - gap) / rows;
        for (int i = 0; i < count; i++) {
            int row = i / cols;
            int inRow = row == rows - 1 ? count - cols * row : cols;
            float cellW = (info.width - gap) / inRow;
            TPhotoComposeInfo.MaskInfo mask = new TPhotoComposeInfo.MaskInfo();
            mask.x = gap + (i % cols) * cellW;
            mask.y = gap + row * cellH;
            mask.w = cellW - gap;
            mask.h = cellH - gap;
            info.masks.add(mask);
        }
        return info;
    }

    public DiskCache getCache() {
        return cache;
    }

    /** The downloaded posters; never null. */
    public List<TPhotoComposeInfo> getPosterList() {
        return posters;
    }

    public TPhotoComposeInfo getDefaultByCount(int photoCount) {
        return defaults.get(Math.max(1, Math.min(9, photoCount)) - 1);
    }

    /** The built-in poster for photoCount, then the downloaded ones taking that many photos. */
    public List<TPhotoComposeInfo> getStyleList(int photoCount) {
        List<TPhotoComposeInfo> list = new ArrayList<>();
        list.add(getDefaultByCount(photoCount));
        for (TPhotoComposeInfo info : posters) {
            if (info.imageCount == photoCount) {
                list.add(info);
            }
        }
        return list;
    }

    /** A stored poster, downloaded or built in, or null. */
    public TPhotoComposeInfo findById(int resId) {
        for (TPhotoComposeInfo info : posters) {
            if (info.resId == resId) {
                return info;
            }
        }
        for (TPhotoComposeInfo info : defaults) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    public TPhotoComposeInfo getDownloadedInfo(int resId) {
        return findById(resId);
    }

    public TPhotoComposeInfo findLocalPoster(int resId) {
        return findById(resId);
    }

    public TPhotoComposeInfo findPosterById(int resId) {
        return findById(resId);
    }

    public TPhotoComposeInfo getComposeInfo(int resId) {
        return findById(resId);
    }

    public boolean isUnlocked(int resId) {
        return findById(resId) != null;
    }

    /**
     * Unpacks a downloaded package (a zip of config.json, the layout, and the pictures it names)
     * into folder poster_<resId>, and stores the poster it describes under the catalogue entry's
     * resId, name, isVip and zipUrl. Returns null when the package cannot be read.
     */
    public TPhotoComposeInfo addPoster(byte[] data, TPhotoComposeInfo entry) {
        try {
            String folder = String.format(Locale.US, "poster_%d", entry.resId);
            String dir = cache.getDirPath() + "/" + folder;
            File zip = new File(dir + ".zip");
            if (!ZipUtils.unzip(data, zip.getPath())) {
                return null;
            }
            ZipUtils.unzipFile(zip, dir);
            zip.delete();
            TPhotoComposeInfo info = new Gson().fromJson(FileUtils.readFileString(dir + "/config.json"), TPhotoComposeInfo.class);
            info.resId = entry.resId;
            info.name = entry.name;
            info.isVip = entry.isVip;
            info.zipUrl = entry.zipUrl;
            info.folderName = folder;
            info.setResType(EResType.NETWORK);
            info.downloadTime = System.currentTimeMillis();
            posters.remove(findById(entry.resId));
            posters.add(info);
            cache.put(ARCHIVE_KEY, new Gson().toJson(posters), new StringSerializer());
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
