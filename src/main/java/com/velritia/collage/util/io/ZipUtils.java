/*
 * Writes archive bytes to a file with unzip; unzipFile then expands a zip file into a folder,
 * creating folders as its entries need them. Both do their file work on the calling thread.
 */
package com.velritia.collage.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stores downloaded zip archives and unpacks them.
 */
public class ZipUtils {

    /**
     * Writes the downloaded archive bytes to zipPath; false when the write fails.
     */
    public static boolean unzip(byte[] data, String zipPath) {
        // A file already at zipPath is overwritten; the bytes go out in one write.
        try (OutputStream out = new FileOutputStream(zipPath)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unpacks every entry of the archive under destDir, keeping the entries' folders.
     */
    public static void unzipFile(File zip, String destDir) throws Exception {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Canonical paths resolve .. and links, so the check below compares where each entry
            // really lands; prefix ends in a separator so that a sibling such as dest2 does not
            // pass for dest.
            String rootPath = new File(destDir).getCanonicalPath();
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // An entry whose name leads outside destDir, for example ../x, stops the unpacking
                // with an IOException; entries written before it stay on disk.
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(prefix)) {
                    throw new IOException("Zip entry is outside the destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Folders are made here too, because an archive may list a file without a folder
                // entry for it.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
