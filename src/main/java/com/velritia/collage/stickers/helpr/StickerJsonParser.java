/*
 * Turns catalogue JSON into sticker type, category and sticker objects, and stores or loads
 * downloaded sticker files. parseType calls parseCategory for each entry of typeArray, and
 * parseCategory and parseCategories both start from newCategory and fill listArray with
 * newOnlineSticker entries. Downloads are written by saveDownloadedFile into a per-id folder under
 * the StickerInfoManager cache, where loadFromDirectory later expects icon.png and src.png.
 */
package com.velritia.collage.stickers.helpr;

import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.info.StickerTypeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the sticker catalogues (types, categories, home sticker groups) and keeps downloaded
 * sticker files as <sticker cache>/sticker_res_<id>/icon.png and src.png, the layout of the
 * built-in assets.
 */
public final class StickerJsonParser {

    /**
     * Folder names are this prefix plus the sticker id, e.g. sticker_res_42; saving and loading
     * must agree on it.
     */
    private static final String FOLDER_PREFIX = "sticker_res_";

    private StickerJsonParser() {
    }

    public static StickerTypeInfo parseType(JSONObject obj) throws JSONException {
        StickerTypeInfo type = new StickerTypeInfo();
        // typeId is required, so a missing one throws JSONException; the names fall back to empty
        // strings.
        type.typeId = obj.getInt("typeId");
        type.typeNameEN = obj.optString("typeNameEN");
        type.typeNameCN = obj.optString("typeNameCN");
        type.typeNameZH = obj.optString("typeNameZH");
        type.typeArray = new ArrayList<>();
        JSONArray categories = obj.optJSONArray("typeArray");
        // A missing typeArray leaves the list empty; the null check sits in the loop condition.
        for (int i = 0; categories != null && i < categories.length(); i++) {
            type.typeArray.add(parseCategory(categories.getJSONObject(i)));
        }
        return type;
    }

    public static StickerCategoryInfo parseCategory(JSONObject obj) throws JSONException {
        // listId is required; name and icon are optional.
        StickerCategoryInfo category = newCategory(obj.getInt("listId"), obj.optString("listNameEN"),
                obj.optString("listIcon"), obj);
        category.listNameCN = obj.optString("listNameCN");
        category.listNameZH = obj.optString("listNameZH");
        category.bannerIcon = obj.optString("bannerIcon");
        JSONArray stickers = obj.optJSONArray("listArray");
        for (int i = 0; stickers != null && i < stickers.length(); i++) {
            JSONObject item = stickers.getJSONObject(i);
            // resId is required; icon and src fall back to the stickers/ paths newOnlineSticker
            // set, and margin to 0.
            StickerInfo info = newOnlineSticker(item.getInt("resId"));
            info.icon = item.optString("icon", info.icon);
            info.src = item.optString("src", info.src);
            info.margin = (float) item.optDouble("margin", 0);
            category.listArray.add(info);
        }
        return category;
    }

    /**
     * Home sticker groups {groupId, groupName, groupIcon, items:[{resId, icon}]} as categories: the
     * group id becomes the list id and an item's icon URL its preview.
     */
    public static ArrayList<StickerCategoryInfo> parseCategories(String json) throws JSONException {
        // Malformed JSON or a group without groupId throws, so no partial list is returned.
        JSONArray groups = new JSONArray(json);
        ArrayList<StickerCategoryInfo> categories = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            StickerCategoryInfo category = newCategory(group.getInt("groupId"), group.optString("groupName"),
                    group.optString("groupIcon"), group);
            JSONArray items = group.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                StickerInfo info = newOnlineSticker(items.getJSONObject(j).getInt("resId"));
                // Only previewUrl is taken from the item; icon and src keep the derived paths.
                info.previewUrl = items.getJSONObject(j).optString("icon");
                category.listArray.add(info);
            }
            categories.add(category);
        }
        return categories;
    }

    private static StickerCategoryInfo newCategory(int listId, String name, String icon, JSONObject obj) {
        StickerCategoryInfo category = new StickerCategoryInfo();
        category.listId = listId;
        category.listNameEN = name;
        category.listIcon = icon;
        // Absent flags read as false.
        category.isVip = obj.optBoolean("isVip");
        category.needReviewing = obj.optBoolean("needReviewing");
        // A fresh list, so every caller can add stickers to it.
        category.listArray = new ArrayList<>();
        return category;
    }

    /**
     * A listed sticker not yet on this device: its files are read from Storage under
     * stickers/<id>_icon.png and stickers/<id>_src.png.
     */
    private static StickerInfo newOnlineSticker(int resId) {
        StickerInfo info = new StickerInfo();
        info.resId = resId;
        info.setResType(EResType.ONLINE);
        // Paths derive only from the id: resId 42 gives stickers/42_icon.png and
        // stickers/42_src.png.
        info.icon = "stickers/" + resId + "_icon.png";
        info.src = "stickers/" + resId + "_src.png";
        return info;
    }

    private static String stickerDirectory() {
        return StickerInfoManager.getInstance().getCache().getDirectory();
    }

    static boolean saveDownloadedFile(byte[] bytes, int resId, String fileName) {
        File folder = new File(stickerDirectory(), FOLDER_PREFIX + resId);
        // An existing folder is fine; if it cannot be created, opening the stream throws and the
        // method returns false.
        folder.mkdirs();
        // An existing file of the same name is overwritten; try-with-resources closes the stream
        // on every path.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stickers the manager already knows (built-in or archived) first, then the downloaded files.
     */
    static StickerInfo loadById(int resId) throws IOException {
        StickerInfo known = StickerInfoManager.getInstance().findById(resId);
        // A null from findById falls through to the disk, which throws FileNotFoundException when
        // the files are absent.
        return known != null ? known : loadFromDirectory(stickerDirectory(), resId);
    }

    static StickerInfo loadFromDirectory(String dir, int resId) throws IOException {
        File folder = new File(dir, FOLDER_PREFIX + resId);
        File icon = new File(folder, "icon.png");
        File src = new File(folder, "src.png");
        // Both files must exist; otherwise the exception carries the folder path.
        if (!icon.exists() || !src.exists()) {
            throw new FileNotFoundException(folder.getPath());
        }
        StickerInfo info = new StickerInfo();
        info.resId = resId;
        info.setResType(EResType.NETWORK);
        // folderName is the bare folder name, while icon and src hold full file paths.
        info.folderName = folder.getName();
        info.icon = icon.getPath();
        info.src = src.getPath();
        return info;
    }
}
