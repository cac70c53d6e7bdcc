/*
 * Shared constants: bundled JSON config file names, remote config key strings, store and contact
 * values, activity request codes and a cache duration. Other classes read these values directly as
 * static fields.
 */
package com.velritia.collage;

public class AppConstants {
    /**
     * Local JSON file names, as opposed to the key strings below that name entries in remote
     * config.
     */
    public static final String posterRecommendConfigFile = "json_poster_recommend_config.json";
    public static final String homeStickerConfigFile = "json_home_sticker_config.json";
    public static final String homePatternConfigFile = "json_home_pattern_config.json";
    public static final String pipResFile = "pip_res.json";

    //首页片头模版配置文件
    public static final String homePosterConfigKey = "home_poster_config";
    //首页贴纸配置文件
    public static final String homeStickerConfigKey = "home_sticker_config_glitch";
    //首页图案配置文件
    public static final String homePatternConfigKey = "home_pattern_config";
    //画中画资源配置
    public static final String pipResConfigKey = "pip_res_config";
    //给好评功能配置
    public static final String rateAlertConfigKey = "rate_alert_config_glitch";
    public static final String supportEmail = "feedback@mail.example";
    /**
     * The market scheme opens the app's store listing directly in the store app.
     */
    public static final String marketUrl = "market://details?id=com.velritia.vhs.glitch";
    public static final String storeId = "YOUR_API_KEY";
    public static final String admobAppId = "YOUR_ADMOB_APP_ID";

    public static final String removeAdKey = "remove_ad";

    /**
     * Five distinct request codes, 1001 to 1005, so activity results can be told apart; new codes
     * should not reuse these values.
     */
    public static final int requestCodeFirst = 1001;
    public static final int requestCodeSecond = 1002;
    public static final int requestCodeThird = 1003;
    public static final int requestCodeFourth = 1004;
    public static final int requestCodeFifth = 1005;
    /**
     * 2 * 60 * 60 = 7200 seconds, which is two hours.
     */
    public static final long cacheDurationSeconds = 2 * 60 * 60;

    /**
     * The key text, including its spelling, is the exact string that gets looked up, so editing it
     * changes which entry is read.
     */
    public static final String glitchFilterRecommendConfigKey = "glitch_filter_recommond_config";
    public static final String glitchFilterUnlockAdConfigKey = "glitch_filter_unlock_ad_config";

    /**
     * The file name and the key for filter config are separate values: one names a local file, the
     * other a config entry.
     */
    public static final String filtersConfigFile = "json_filters_config.json";
    public static final String filtersConfigKey = "json_filters_config_glitch";
    public static final String stickerConfigFile = "sticker_json.json";
    public static final String stickerRecommendFile = "sticker_recommend.json";
    public static final String stickerTypeKey = "json_sticker_type";
    public static final String stickerCategoryArrayKey = "json_sticker_category_array";
    public static final String recommendStickersKey = "json_recommend_stickers_glitch";
    public static final String bannerNewKey = "json_banner_new";
    public static final String posterMaterialKey = "json_poster_material";

    public static final String patternConfigKey = "json_pattern_config_glitch";
    public static final String posterRecommendConfigKey = "json_poster_recommend_config";
    public static final String fontConfigKey = "json_font_config";
}
