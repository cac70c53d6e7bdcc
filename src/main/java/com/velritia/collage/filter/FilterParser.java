package com.velritia.collage.filter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.io.ZipUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads filter packs. A config lists packs under "groups", each an object with FilterPack's field
 * names and "filters" with FilterInfo's. A downloaded pack is a zip holding its files and
 * "config.json", one such pack object whose file names are relative to the pack's folder.
 */
public class FilterParser {

    /** Returns null on a bad document. */
    public static ArrayList<FilterPack> parse(JSONObject root) {
        try {
            ArrayList<FilterPack> packs = new Gson().fromJson(root.getJSONArray("groups").toString(),
                    new TypeToken<ArrayList<FilterPack>>() {}.getType());
            for (FilterPack pack : packs) {
                if (pack.iconFileName != null && pack.iconFileName.startsWith("http")) {
                    pack.resType = EResType.ONLINE;
                }
                setIds(pack, EResType.ONLINE);
            }
            return packs;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<FilterPack> parseGroups(JSONObject root) {
        return parse(root);
    }

    /**
     * Unpacks a downloaded pack into the filter cache under FilterGroupRes_id and returns it with
     * the id and listing fields of the requested pack.
     */
    public static FilterPack parse(byte[] bytes, FilterPack requested) throws Exception {
        String folderName = "FilterGroupRes_" + requested.id;
        String dir = FilterManager.getInstance().getCache().getFolderPath();
        File zip = new File(dir, folderName + ".zip");
        if (!ZipUtils.unzip(bytes, zip.getAbsolutePath())) {
            return null;
        }
        ZipUtils.unzipFile(zip, dir + "/" + folderName);
        zip.delete();
        FilterPack pack = new Gson().fromJson(FileUtils.readFileString(dir + "/" + folderName + "/config.json"), FilterPack.class);
        pack.id = requested.id;
        pack.title = requested.title;
        pack.iconFileName = requested.iconFileName;
        pack.backgroundColor = requested.backgroundColor;
        pack.bannerUrl = requested.bannerUrl;
        pack.isLocked = requested.isLocked;
        pack.isNew = requested.isNew;
        pack.storagePath = requested.storagePath;
        pack.resType = EResType.NETWORK;
        pack.folderName = folderName;
        setIds(pack, EResType.NETWORK);
        for (FilterInfo filter : pack.filters) {
            filter.folderName = folderName;
        }
        return pack;
    }

    /** Filter ids are the group id times 100 plus the position, as for the built-in packs. */
    private static void setIds(FilterPack pack, EResType resType) {
        for (int i = 0; i < pack.filters.size(); i++) {
            FilterInfo filter = pack.filters.get(i);
            filter.groupId = pack.id;
            filter.filterId = pack.id * 100 + i;
            filter.resType = resType;
        }
    }
}
