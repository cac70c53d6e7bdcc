package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (crash reports sent to Firebase's servers, which cannot be had
 * here): it records nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void recordException(Throwable throwable) {
    }
}
