/*
 * Static helpers that turn JSON text into lists of GroupBaseInfo, with one method per resource
 * kind. Each method returns null when the input is empty or the JSON cannot be parsed. The pattern
 * and sticker variants then walk every item to fill in image URLs. The singleton instance holds no
 * state, because all the parsers are static.
 */
package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

import java.lang.reflect.Type;
import java.util.List;

public class GroupInfoParser {
    private static GroupInfoParser instance;

    public GroupInfoParser() {
    }

    public static GroupInfoParser getInstance() {
        if (instance == null) {
            synchronized (GroupInfoParser.class) {
                if (instance == null) {
                    instance = new GroupInfoParser();
                }
            }
        }

        return instance;
    }

    /**
     * 解析输入的json文件，不加载任何资源信息
     *
     * @param jsonStr json文件str
     * @return 列表
     */
    public static List<GroupBaseInfo> parseGroupBaseInfo(String jsonStr) {
        List<GroupBaseInfo> list = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                // Element type is bound to GroupBaseInfo without a type argument, so item contents
                // are not typed as any specific resource class here.
                list = BaseJson.get().toList(jsonStr, GroupBaseInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析数据json内容
     *
     * @param jsonStr json文件
     * @return 列表
     */
    public static List<GroupBaseInfo<? extends BaseResInfo>> parsePatternGroups(String jsonStr) {
        List<GroupBaseInfo<? extends BaseResInfo>> list = null;

        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures the full generic type, so Gson builds
                // PatternInfo items instead of generic maps.
                Type type = new TypeToken<List<GroupBaseInfo<PatternInfo>>>() {
                }.getType();
                list = gson.fromJson(jsonStr, type);

                if (list != null) {
                    for (GroupBaseInfo<? extends BaseResInfo> groupInfo : list) {
                        // 设置预览图地址
                        for (BaseResInfo item : groupInfo.items) {
                            if (!TextUtils.isEmpty(item.icon)) {
                                // Each %% becomes a literal percent sign in the output, leaving
                                // two %s slots filled by groupId and the item icon; items without
                                // an icon get no previewUrl, and icon itself is not changed.
                                item.previewUrl = String.format("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/pattern%%2Fsmall_icons%%2F%s%%2F%s?alt=media", groupInfo.groupId, item.icon);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    // 拼图资源
    public static List<GroupBaseInfo<? extends BaseResInfo>> parsePhotoComposeGroups(String jsonStr) {
        List<GroupBaseInfo<? extends BaseResInfo>> list = null;

        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<GroupBaseInfo<TPhotoComposeInfo>>>() {
                }.getType();
                // No post-processing: items keep whatever fields the JSON supplied.
                list = gson.fromJson(jsonStr, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static List<GroupBaseInfo<? extends BaseResInfo>> parseStickerGroups(String jsonStr) {
        List<GroupBaseInfo<? extends BaseResInfo>> list = null;

        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<GroupBaseInfo<StickerInfo>>>() {
                }.getType();
                list = gson.fromJson(jsonStr, type);

                if (list != null) {
                    for (GroupBaseInfo<? extends BaseResInfo> groupInfo : list) {
                        // 重新设置图标路径
                        for (BaseResInfo item : groupInfo.items) {
                            // Only items lacking an icon get one derived from resId; the "%2F" is
                            // passed as an argument, so it lands literally without escaping, and
                            // resId 7 yields a path ending in stickers%2F7_icon.png.
                            if (TextUtils.isEmpty(item.icon)) {
                                item.icon = String.format("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/stickers%s%d_icon.png?alt=media",
                                        "%2F", item.resId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}
