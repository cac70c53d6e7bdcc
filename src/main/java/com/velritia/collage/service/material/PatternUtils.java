/*
 * Turns downloaded pattern data and JSON config into PatternGroupInfo objects. unpackPattern
 * writes the downloaded zip into the directory of BackgroundGridsManager's disk cache and extracts
 * it into a folder named after the group id. On success, it points the group and each of its
 * patterns at that folder. parseGroups maps config JSON onto new group objects.
 */
package com.velritia.collage.service.material;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.model.EResType;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.io.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PatternUtils {

    /**
     * 保存并解压下载的数据，成功后更新组信息
     */
    public static PatternGroupInfo unpackPattern(byte[] data, PatternGroupInfo groupInfo) {
        // Null bytes or a null group give null. Otherwise the same group object is returned, with
        // its fields rewritten only when saving and extraction succeeded.
        if (data != null && groupInfo != null) {
            boolean done = saveAndUnzipPattern(data, groupInfo.resId);
            if (done) {
                // Uses the same pattern_<id> format as the extraction folder, e.g. id 12 gives
                // pattern_12 and 12_icon.jpg; Locale.US keeps the digits ASCII on any device
                // locale.
                String folder_name = String.format(Locale.US, "pattern_%d", groupInfo.resId);
                groupInfo.setResType(EResType.NETWORK);
                groupInfo.setIcon(String.format(Locale.US, "%d_icon.jpg", groupInfo.resId));
                groupInfo.folderName = folder_name;
                if (groupInfo.getBgInfos() != null) {
                    for (PatternInfo info : groupInfo.getBgInfos()) {
                        info.setResType(EResType.NETWORK);
                        info.folderName = folder_name;
                    }
                }
            }
            return groupInfo;
        }
        return null;
    }


    /**
     * 解析组合配置
     */
    public static List<PatternGroupInfo> parseGroups(String configJson) {
        // Empty input gives null; malformed JSON makes Gson throw, for the caller to handle.
        if (TextUtils.isEmpty(configJson)) {
            return null;
        }

        List<PatternGroupInfo> items = new ArrayList<>();
        Gson gson = new Gson();

        Type type = new TypeToken<List<GroupBaseInfo<PatternInfo>>>() {
        }.getType();
        List<GroupBaseInfo<PatternInfo>> list;
        list = gson.fromJson(configJson, type);
        for (GroupBaseInfo<PatternInfo> baseInfo : list) {
            PatternGroupInfo info = new PatternGroupInfo();
            // The field names differ between the types: groupName, groupId and groupIcon become
            // name, resId and previewUrl.
            info.zipUrl = baseInfo.zipUrl;
            info.isVip = baseInfo.isVip;
            info.icon = baseInfo.icon;
            info.name = baseInfo.groupName;
            info.resId = baseInfo.groupId;
            info.previewUrl = baseInfo.groupIcon;
            info.setBgInfos(baseInfo.items);

            items.add(info);
        }
        return items;
    }
    /**
     * 保存压缩包并解压到同名文件夹
     */
    private static boolean saveAndUnzipPattern(byte[] data, int groupId) {
        // Files go under the disk cache directory; e.g. id 12 writes <dir>/pattern_12.zip and
        // extracts into <dir>/pattern_12.
        String savePath = BackgroundGridsManager.getInstance().getCache().getDirectory();
        String folder_name = String.format(Locale.US, "pattern_%d", groupId);

        String zip_file = savePath + "/" + folder_name + ".zip";
        String unzip_path = savePath + "/" + folder_name;
        DebugLog.logMessage("folder = " + zip_file);
        File local = new File(zip_file);
        // An empty file is created first when absent; failing to create it returns false.
        if (!local.exists()) {
            try {
                local.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // ZipUtils.unzip receives the bytes and the zip path. Only when it returns true is the
        // file extracted, and an exception during extraction turns into false.
        boolean done = ZipUtils.unzip(data, zip_file);
        if (done) {
            try {
                ZipUtils.unzipFile(local, unzip_path);
                done = true;
            } catch (Exception e) {
                done = false;
            }
            // The zip is deleted only after a successful extraction, so a failed extraction leaves
            // it on disk.
            if (done && local.exists()) {
                local.delete();
            }
        }
        return done;
    }
}
