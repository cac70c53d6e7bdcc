/*
 * Keeps the VIP state, resolution choice, rate and feedback flags, and save and launch counters in
 * one private SharedPreferences file, through static helpers grouped into nested classes. Every
 * read opens the file by name, and every write goes through an editor with apply(). Flags are only
 * ever written as true and counters only ever grow by one, so nothing here clears them except
 * writing the VIP int or resolution back. The same stored key is read under several method names:
 * every ProStatusChecker query and RateState.isRatePrompted read the one rate-shown flag.
 */
package vip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;

/**
 * VIP state, rate prompts and usage counters, kept in one SharedPreferences file. VIP is set only
 * by a purchase; every flag and count starts false or 0.
 */
public class VipUtils {

    /**
     * All keys below live in this one file, so a key name changed here loses the value stored
     * under the old name.
     */
    private static final String PREFS_NAME = "vip_prefs";
    private static final String KEY_VIP = "vip_state";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_RATE_SHOWN = "rate_shown";
    private static final String KEY_RATED = "rated_in_store";
    private static final String KEY_FEEDBACK = "feedback_sent";
    private static final String KEY_SAVE_TIMES = "save_times";
    private static final String KEY_LAUNCH_COUNT = "launch_count";

    /**
     * Looked up on every call rather than cached, so any Context of the app reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Only ever stores true; there is no matching call here that resets a flag to false.
     */
    private static void setFlag(Context context, String key) {
        prefs(context).edit().putBoolean(key, true).apply();
    }

    private static int getCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * Reads the current count (0 when absent) and writes it plus one, so the first call stores 1.
     */
    private static void increase(Context context, String key) {
        prefs(context).edit().putInt(key, getCount(context, key) + 1).apply();
    }

    /**
     * Only the exact int 1 counts as VIP; 0, a missing key or any other stored number, for example
     * 2, reads as false.
     */
    public static boolean isVip(Context context) {
        return prefs(context).getInt(KEY_VIP, 0) == 1;
    }

    /**
     * Same answer as isVip, kept as a second name for callers.
     */
    public static boolean isVipUser(Context context) {
        return isVip(context);
    }

    /**
     * 1 marks the user as VIP, 0 clears it.
     */
    public static void setVipState(Context context, int state) {
        prefs(context).edit().putInt(KEY_VIP, state).apply();
    }

    public static void setVipStatus(Context context, int state) {
        setVipState(context, state);
    }

    /**
     * 0 is low, 1 regular (the default), any other value high.
     */
    public static int getResolution(Context context) {
        // With no stored value the user gets 1, the regular setting.
        return prefs(context).getInt(KEY_RESOLUTION, 1);
    }

    public static void setResolution(Context context, int resolution) {
        prefs(context).edit().putInt(KEY_RESOLUTION, resolution).apply();
    }

    /**
     * The rate gate: items that need a review open once a rate dialog has been shown. Every
     * reader and writer here uses the one "rate dialog shown" flag.
     */
    public static class ProStatusChecker {

        /**
         * Reads the rate-shown flag, not the store-rated flag that RateState.isRated reads.
         */
        public static boolean isRated(Context context) {
            return getFlag(context, KEY_RATE_SHOWN);
        }

        public static boolean hasRated(Context context) {
            return isRated(context);
        }

        /**
         * This and the other query names below all return the same rate-shown flag, so they turn
         * true together.
         */
        public static boolean isPro(Context context) {
            return isRated(context);
        }

        public static boolean isProUser(Context context) {
            return isRated(context);
        }

        public static boolean isUnlocked(Context context) {
            return isRated(context);
        }

        public static boolean isRateUnlocked(Context context) {
            return isRated(context);
        }

        public static boolean isChecked(Context context) {
            return isRated(context);
        }

        /**
         * Sets the rate-shown flag that every query of this class reads; the four methods that
         * follow all end here.
         */
        public static void recordRateShown(Context context) {
            setFlag(context, KEY_RATE_SHOWN);
        }

        public static void markRateUnlocked(Context context) {
            recordRateShown(context);
        }

        public static void markPrompted(Context context) {
            recordRateShown(context);
        }

        public static void showRating(Context context) {
            recordRateShown(context);
        }

        public static void markChecked(Context context) {
            recordRateShown(context);
        }

        /**
         * Sets a separate flag that no query of ProStatusChecker reads; only RateState.isRated
         * sees it.
         */
        public static void recordRatedInStore(Context context) {
            setFlag(context, KEY_RATED);
        }

        public static void recordFeedbackSent(Context context) {
            setFlag(context, KEY_FEEDBACK);
        }
    }

    /**
     * Reads the three rate-related flags by their own keys, unlike ProStatusChecker which reads
     * only the shown flag.
     */
    public static class RateState {

        public static boolean isRatePrompted(Context context) {
            return getFlag(context, KEY_RATE_SHOWN);
        }

        /**
         * True only after recordRatedInStore has run.
         */
        public static boolean isRated(Context context) {
            return getFlag(context, KEY_RATED);
        }

        /**
         * Reads the feedback-sent flag, the one recordFeedbackSent sets.
         */
        public static boolean isRateDeclined(Context context) {
            return getFlag(context, KEY_FEEDBACK);
        }

        public static void markRateShown(Context context) {
            setFlag(context, KEY_RATE_SHOWN);
        }
    }

    /**
     * Number of saves, starting at 0 and raised by one per increaseSaveTimes call.
     */
    public static class SaveCounter {

        public static int getSaveTimes(Context context) {
            return getCount(context, KEY_SAVE_TIMES);
        }

        public static void increaseSaveTimes(Context context) {
            increase(context, KEY_SAVE_TIMES);
        }
    }

    /**
     * Number of recorded launches, starting at 0 and raised by one per recordLaunch call.
     */
    public static class LaunchCounter {

        public static int getLaunchCount(Context context) {
            return getCount(context, KEY_LAUNCH_COUNT);
        }

        public static void recordLaunch(Context context) {
            increase(context, KEY_LAUNCH_COUNT);
        }
    }

    public static class DialogHelper {

        /**
         * Both buttons call the listener; it tells them apart by the button id.
         */
        public static void showConfirm(Context context, @StringRes int title, @StringRes int message,
                                       DialogInterface.OnClickListener listener) {
            // Builds and shows the dialog at once; the listener receives
            // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE as the which argument.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .show();
        }
    }
}
