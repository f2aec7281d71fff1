package com.bravedor.reader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The string cache on disk: values expire by their header, and the least recently used
 * file goes first when the cache is full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DiskCache newCache(long maxSize, int maxCount) throws Exception {
        DiskCache cache = DiskCache.getInstanceForDir(tmp.newFolder(), maxSize, maxCount);
        // the cache indexes existing files on a thread of its own; let it finish on the empty folder
        Thread.sleep(100);
        return cache;
    }

    @Test
    public void expiredValueReadsAsNullAndIsDeleted() throws Exception {
        DiskCache cache = newCache(1000000, 100);
        cache.putAsString("old", "1000000000000-60 hi");
        assertNull(cache.getAsString("old"));
        assertEquals(0, tmp.getRoot().listFiles()[0].listFiles().length);

        long now = System.currentTimeMillis();
        cache.putAsString("fresh", String.format("%013d", now) + "-600 hello");
        assertEquals("hello", cache.getAsString("fresh"));
    }

    @Test
    public void fullCacheEvictsTheLeastRecentlyUsed() throws Exception {
        DiskCache cache = newCache(1000000, 2);
        cache.putAsString("a", "A");
        Thread.sleep(20);
        cache.putAsString("b", "B");
        Thread.sleep(20);
        cache.getAsString("a"); // reading "a" makes "b" the oldest
        Thread.sleep(20);
        cache.putAsString("c", "C");

        assertEquals("A", cache.getAsString("a"));
        assertNull(cache.getAsString("b"));
        assertEquals("C", cache.getAsString("c"));
    }

    @Test
    public void sizeCapEvictsOldFiles() throws Exception {
        DiskCache cache = newCache(25, Integer.MAX_VALUE);
        cache.putAsString("a", "0123456789");
        Thread.sleep(20);
        cache.putAsString("b", "0123456789");
        Thread.sleep(20);
        cache.putAsString("c", "0123456789");

        assertNull(cache.getAsString("a"));
        assertEquals("0123456789", cache.getAsString("c"));
        File dir = tmp.getRoot().listFiles()[0];
        long total = 0;
        for (File f : dir.listFiles()) {
            total += f.length();
        }
        assertFalse(total > 25);
    }
}
