/*
 * Converts dp to pixels and reports the screen size from one shared DisplayMetrics, which starts
 * as the system's and is replaced by init with the application's; the Context overloads read the
 * given context's metrics instead. Also holds small helpers for SDK and build-version checks, for
 * opening links and the store page, and for starting a feedback email.
 */
package com.velritia.collage.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velritia.collagemaker.BuildConfig;

/**
 * dp/px conversion and screen size. Works before init, from the system display metrics; init
 * switches to the app's own metrics.
 */
public class DensityUtils {

    /**
     * Read when the class loads, so calls made before init still get a density and a screen size.
     */
    private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static void init(Context context) {
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.75, 3 dp is 8.25
        // and gives 8, while 5 dp is 13.75 and gives 14.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int toPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPixels(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Same rounding as dp2px, but uses the given context's density, which init does not
        // affect.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPixel(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpWithContext(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics.heightPixels;
    }

    public static int screenHeight() {
        return getScreenHeight();
    }

    /**
     * A left margin that puts a view just past the right edge of the screen.
     */
    public static int getHiddenMargin() {
        // With a left margin equal to the screen width, the view's left edge sits on the right
        // screen edge.
        return getScreenWidth();
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * True when this build is at least the given version code.
     */
    public static boolean isSupportedVersion(int versionCode) {
        // Compares against this build's own version code, so a feature gated by a minimum version
        // turns on once the installed build reaches it.
        return BuildConfig.VERSION_CODE >= versionCode;
    }

    /**
     * False when no app opens the url.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a context that is not an activity start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Without a store app, the same page opens in the browser.
     */
    public static void openMarketUrl(Context context, String marketUrl) {
        if (!openUrl(context, marketUrl)) {
            openUrl(context, marketUrl.replace("market://", "https://play.google.com/store/apps/"));
        }
    }

    public static void sendFeedback(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Glitch");
            intent.setType("message/rfc822");
            // The chooser lets the user pick a mail app; any failure to start it is only logged.
            activity.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
