package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Event logging. No analytics service runs here, so events only go to the debug log; no call
 * ever throws.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void logEvent(String event) {
        Log.d(TAG, String.valueOf(event));
    }

    public static void logEvent(String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }

    public static void logEventParam(String event, String key, String value) {
        logEvent(event, key, value);
    }

    public static void logEventWithParam(String event, String key, String value) {
        logEvent(event, key, value);
    }

    public static void logEventWithParams(String event, String key, String value) {
        logEvent(event, key, value);
    }

    public static void logSingleEvent(String event) {
        logEvent(event);
    }
}
