package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config: each value is the file {@code <firebase.stub.dir>/config/<key>}
 * on this machine (the Java system property {@code firebase.stub.dir}). With the property unset, or
 * no such folder, every fetch fails, as offline, and the app keeps its bundled assets.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Reads every value of the folder and makes them the active ones. */
    public synchronized Task<Boolean> fetchAndActivate() {
        String dir = System.getProperty("firebase.stub.dir");
        File[] files = dir == null ? null : new File(dir, "config").listFiles();
        if (files == null) {
            return Tasks.forException(new IOException("offline"));
        }
        try {
            values.clear();
            for (File file : files) {
                values.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            return Tasks.forResult(true);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** The active value of key, or "" when it has none. */
    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
