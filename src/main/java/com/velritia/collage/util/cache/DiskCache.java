package com.velritia.collage.util.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Values stored as plain files in a folder of the app's files directory. A key is a path relative
 * to that folder, so "folder/icon.png" reads the file the folder's unzip left there.
 */
public class DiskCache {

    /**
     * Turns a value into a file's bytes and back.
     */
    public interface Serializer {
        byte[] encode(Object value) throws IOException;

        Object decode(byte[] data);
    }

    private final File dir;

    public DiskCache(Context context, String name) {
        dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read.
     */
    public synchronized Object get(String key, Serializer serializer) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return serializer.decode(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object read(String key, Serializer serializer) {
        return get(key, serializer);
    }

    /**
     * A failed write is logged and leaves no partial file behind.
     */
    public synchronized void put(String key, Object value, Serializer serializer) {
        File file = new File(dir, key);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(serializer.encode(value));
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    public void write(String key, Object value, Serializer serializer) {
        put(key, value, serializer);
    }

    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }

    public String getDirPath() {
        return dir.getAbsolutePath();
    }

    public String getDirectory() {
        return getDirPath();
    }

    public String getDirectoryPath() {
        return getDirPath();
    }

    public String getFolderPath() {
        return getDirPath();
    }
}
