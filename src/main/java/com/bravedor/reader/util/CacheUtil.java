package com.bravedor.reader.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's cache folders (internal and external cache dirs), as shown on the
 * settings screen. DiskCache's folder keeps the app's own state (otype), so it is left out.
 */
public final class CacheUtil {

    private static final String DISK_CACHE_DIR = "ACache";

    /**
     * @return the total size in readable form, starting with "0" when the caches are empty
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Deletes every file under the cache folders; the folders themselves stay, so caches that keep
     * a folder open can go on writing into it.
     */
    public static void clearCache(Context context) {
        deleteFiles(context.getCacheDir());
        deleteFiles(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!DISK_CACHE_DIR.equals(child.getName())) {
                    size += sizeOf(child);
                }
            }
        }
        return size;
    }

    private static void deleteFiles(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (DISK_CACHE_DIR.equals(child.getName())) {
                continue;
            }
            if (child.isDirectory()) {
                deleteFiles(child);
            } else {
                child.delete();
            }
        }
    }
}
