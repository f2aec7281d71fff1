/*
 * Stores strings on disk, one file per key inside a directory, and keeps that directory within a
 * byte limit and a file-count limit by deleting the least recently accessed files. DiskCache reads
 * and writes the files. BoundedFileStore maps keys to files, keeps the running totals and an
 * access time per file, and evicts when a new file is admitted. ExpiryCodec recognizes an optional
 * expiry header at the front of stored text. Instances are shared per directory and process id,
 * and a read that meets an expired header deletes the entry and returns null.
 */
package com.bravedor.reader.cache;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {
    /**
     * Recognizes a header of exactly 13 digits, '-', one or more ttl digits and a space at the
     * front of stored text; without such a header, text never counts as expired and is returned
     * whole.
     */
    private static class ExpiryCodec {
        private static int indexOfByte(byte[] data, char delim) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == delim) return i;
            }
            return -1;
        }

        private static boolean isExpired(byte[] data) {
            String[] parts = splitHeader(data);
            if (parts != null && parts.length == 2) {
                String timestampStr = parts[0];
                while (timestampStr.startsWith("0")) {
                    timestampStr = timestampStr.substring(1, timestampStr.length());
                }
                Long timestamp = Long.valueOf(timestampStr);
                Long ttl = Long.valueOf(parts[1]);
                // The timestamp is in milliseconds and the ttl in seconds, so timestamp T with ttl
                // 60 is expired once the current time exceeds T + 60000.
                if (System.currentTimeMillis() > timestamp + ttl * 1000) return true;
            }
            return false;
        }

        private static byte[] copyRange(byte[] source, int from, int to) {
            int length = to - from;
            if (length < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[length];
            // Copies at most what remains after from, so a range past the end of source comes back
            // padded with zero bytes.
            System.arraycopy(source, from, copy, 0, Math.min(source.length - from, length));
            return copy;
        }

        private static boolean hasExpiryHeader(byte[] data) {
            // A header needs more than 15 bytes, a '-' at index 13 and its first space after index
            // 14, with digits only before the space, so the ttl has at least one digit.
            return (data != null) && (data.length > 15) && (data[13] == '-') && (indexOfByte(data, ' ') > 14)
                    && new String(data, 0, indexOfByte(data, ' ')).matches("\\d{13}-\\d+");
        }

        private static boolean isExpiredText(String data) {
            return isExpired(data.getBytes());
        }

        private static String[] splitHeader(byte[] data) {
            if (hasExpiryHeader(data)) {
                String timestamp = new String(copyRange(data, 0, 13));
                // The ttl runs from index 14, just after the '-', up to the first space.
                String expiry = new String(copyRange(data, 14, indexOfByte(data, ' ')));
                return new String[]{timestamp, expiry};
            }
            return null;
        }

        private static String stripHeader(String data) {
            if (data == null) return data;
            // Drops everything through the first space when a header is present; text without one
            // comes back unchanged.
            return !hasExpiryHeader(data.getBytes()) ? data : data.substring(data.indexOf(' ') + 1, data.length());
        }
    }

    public class BoundedFileStore {
        /**
         * This access-time map sets the eviction order. It is synchronized because the indexing
         * thread fills it while callers may already be using the store.
         */
        private final Map<File, Long> accessTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File directory;
        private final AtomicInteger fileCount;
        private final int maxCount;
        private final long maxSize;
        private final AtomicLong totalSize;


        private BoundedFileStore(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.totalSize = new AtomicLong();
            this.fileCount = new AtomicInteger();
            // The counts start at zero and are filled by a background scan, so admits right after
            // construction see zero totals until the scan finishes.
            indexExistingFiles();
        }

        private File touchFile(String key) {
            File file = fileForKey(key);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            // Only a file that exists is tracked, so eviction never meets a missing one.
            if (file.exists()) {
                this.accessTimes.put(file, now);
            }
            return file;
        }

        private void indexExistingFiles() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = BoundedFileStore.this.directory.listFiles();
                    if (files != null) {
                        int totalSize = 0;
                        int fileCount = 0;
                        for (File file : files) {
                            totalSize = (int) (totalSize + BoundedFileStore.this.sizeOf(file));
                            fileCount++;
                            BoundedFileStore.this.accessTimes.put(file, file.lastModified());
                        }
                        // The scan sets the counters to its own totals instead of adding to them.
                        BoundedFileStore.this.totalSize.set(totalSize);
                        BoundedFileStore.this.fileCount.set(fileCount);
                    }
                }
            }).start();
        }

        private void admitFile(File file) {
            int fileCount = this.fileCount.get();
            // First evicts until one more file fits under maxCount; with the Integer.MAX_VALUE
            // limit, this runs only if fileCount already equals that value.
            while (fileCount + 1 > this.maxCount) {
                long removedBytes = this.evictOldest();
                this.totalSize.addAndGet(-removedBytes);
                fileCount = this.fileCount.addAndGet(-1);
            }
            this.fileCount.addAndGet(1);
            long fileSize = this.sizeOf(file);
            long freeBytes = this.totalSize.get();
            // Then evicts until the new bytes fit. Under the 50,000,000-byte default, a total of
            // 49,990,000 plus a 20,000-byte file gives 50,010,000, so the oldest file goes and the
            // check repeats.
            while (freeBytes + fileSize > this.maxSize) {
                long removedBytes = this.evictOldest();
                freeBytes = this.totalSize.addAndGet(-removedBytes);
            }
            // The new bytes are added only after eviction, and the file is stamped now so it
            // starts as the most recent entry.
            this.totalSize.addAndGet(fileSize);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            this.accessTimes.put(file, now);
        }

        private long evictOldest() {
            if (accessTimes.isEmpty()) {
                return 0;
            }
            Set<Map.Entry<File, Long>> timeStampSet = this.accessTimes.entrySet();
            File oldestFile = null;
            Long oldestStamp = null;
            // Iterating a synchronizedMap view requires holding the map's own lock.
            synchronized (this.accessTimes) {
                for (Map.Entry<File, Long> accessEntry : timeStampSet) {
                    if (oldestFile == null) {
                        oldestFile = accessEntry.getKey();
                        oldestStamp = accessEntry.getValue();
                    } else {
                        Long entryStamp = accessEntry.getValue();
                        if (entryStamp < oldestStamp) {
                            oldestFile = accessEntry.getKey();
                            oldestStamp = entryStamp;
                        }
                    }
                }
            }
            // The size is read before deletion because a deleted file reports length 0. The map
            // entry is dropped only if the delete succeeds, but the size is returned either way.
            long fileSize = this.sizeOf(oldestFile);
            if (oldestFile.delete()) {
                this.accessTimes.remove(oldestFile);
            }
            return fileSize;
        }

        private long sizeOf(File file) {
            return file.length();
        }

        private File fileForKey(String key) {
            // The file name is the key's hashCode, so keys with equal hash codes share one file.
            return new File(this.directory, "" + key.hashCode());
        }

        private boolean deleteKey(String key) {
            File file = this.fileForKey(key);
            // The size is read before delete for the same reason as in evictOldest; a missing file
            // makes delete return false and leaves the counters alone.
            long fileSize = this.sizeOf(file);
            if (!file.delete()) {
                return false;
            }
            this.accessTimes.remove(file);
            this.totalSize.addAndGet(-fileSize);
            this.fileCount.addAndGet(-1);
            return true;
        }
    }  //class BoundedFileStore

    /**
     * Keyed by absolute directory path plus "_" and the process id, so each directory has one
     * instance per process.
     */
    private static Map<String, DiskCache> instances = new HashMap<>();

    public static DiskCache getInstance(Context ctx) {
        return getNamedInstance(ctx, "ACache");
    }


    private static String getProcessKey() {
        return "_" + android.os.Process.myPid();
    }

    public static DiskCache getNamedInstance(Context ctx, String name) {
        return getInstanceForDir(new File(ctx.getCacheDir(), name), 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static DiskCache getInstanceForDir(File dir, long maxSize, int maxCount) {
        DiskCache instance = instances.get(dir.getAbsoluteFile() + getProcessKey());
        if (instance == null) {
            instance = new DiskCache(dir, maxSize, maxCount);
            instances.put(dir.getAbsolutePath() + getProcessKey(), instance);
        }
        return instance;
    }

    private BoundedFileStore store;

    private DiskCache(File dir, long maxSize, int maxFileCount) {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + dir.getAbsolutePath());
        }
        this.store = new BoundedFileStore(dir, maxSize, maxFileCount);
    }

    public String getAsString(String key) {
        // A read refreshes the access time, so eviction order follows reads as well as writes.
        File file = this.store.touchFile(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            // Read whole, so line breaks come back as they were written.
            String text = "";
            char[] buffer = new char[1024];
            while (true) {
                int count = in.read(buffer);
                if (count == -1) break;
                text += new String(buffer, 0, count);
            }
            // An expired entry's reader is closed before remove(key) deletes its file, then null
            // is returned as for a missing key.
            if (ExpiryCodec.isExpiredText(text)) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        ThrowableExtension.printStackTrace(e2);
                    }
                }
                remove(key);
                return null;
            }
            return ExpiryCodec.stripHeader(text);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
            }
        }
        return null;
    }

    public void putAsString(String key, String value) {
        // The path depends only on the key, so it stays valid after deleteKey removes the old
        // file.
        File file = this.store.fileForKey(key);
        // A value put again first gives back the old file's bytes and count.
        this.store.deleteKey(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // This runs in finally, so the file is admitted and counted even when writing threw,
            // and admitting may evict other entries to make room.
            this.store.admitFile(file);
        }
    }

    public boolean remove(String key) {
        // Returns false when no file exists for the key or it could not be deleted.
        return this.store.deleteKey(key);
    }
}
