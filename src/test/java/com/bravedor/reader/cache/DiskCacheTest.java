/*
 * Tests DiskCache on a fresh temporary folder per test, using only putAsString, getAsString and
 * remove. Values carry a header of a 13-digit time in milliseconds, a dash and a lifetime; an
 * expired one reads as null and its file is deleted. When the file count or the total byte size
 * goes over its cap, the least recently used files are evicted first. Short sleeps keep the times
 * of successive steps apart so their order of use is unambiguous, and fill runs puts on a separate
 * thread so a put that never returns fails the test instead of hanging it.
 */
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

    /**
     * A new folder per test, so no test sees another's cache files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DiskCache newCache(long maxSize, int maxCount) throws Exception {
        DiskCache cache = DiskCache.getInstanceForDir(tmp.newFolder(), maxSize, maxCount);
        // the cache indexes existing files on a thread of its own; let it finish on the empty folder
        Thread.sleep(100);
        return cache;
    }

    /** Puts ten bytes under each key, 20 ms apart, and fails if a put hangs. */
    private static void fill(DiskCache cache, String... keys) throws InterruptedException {
        // Puts run on their own thread so the test can stop waiting on a put that never returns.
        Thread fill = new Thread(() -> {
            for (String key : keys) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                cache.putAsString(key, "0123456789");
            }
        });
        // A daemon thread left hung cannot keep the test JVM alive.
        fill.setDaemon(true);
        fill.start();
        fill.join(5000);
        assertFalse("a put hangs", fill.isAlive());
    }

    @Test
    public void expiredValueReadsAsNullAndIsDeleted() throws Exception {
        DiskCache cache = newCache(1000000, 100);
        // The header's time lies long before now, so the value is already expired when it is read.
        cache.putAsString("old", "1000000000000-60 hi");
        assertNull(cache.getAsString("old"));
        // The cache's folder is the only one newFolder made, and it is empty after the read
        // deleted the expired file.
        assertEquals(0, tmp.getRoot().listFiles()[0].listFiles().length);

        long now = System.currentTimeMillis();
        cache.putAsString("fresh", String.format("%013d", now) + "-600 hello");
        assertEquals("hello", cache.getAsString("fresh"));
    }

    @Test
    public void fullCacheEvictsTheLeastRecentlyUsed() throws Exception {
        // A cap of two files: the third put must evict one of the first two.
        DiskCache cache = newCache(1000000, 2);
        cache.putAsString("a", "A");
        Thread.sleep(20);
        cache.putAsString("b", "B");
        Thread.sleep(20);
        // Reading "a" makes "b" the least recently used, so the put of "c" evicts "b" and not "a".
        cache.getAsString("a"); // reading "a" makes "b" the oldest
        Thread.sleep(20);
        cache.putAsString("c", "C");

        assertEquals("A", cache.getAsString("a"));
        assertNull(cache.getAsString("b"));
        assertEquals("C", cache.getAsString("c"));
    }

    @Test
    public void sizeCapEvictsOldFiles() throws Exception {
        // A 25-byte cap with ten bytes per value: three puts make 30 bytes, so at least "a", the
        // oldest, must go.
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
        // The cap is checked on disk too, not only through reads.
        for (File f : dir.listFiles()) {
            total += f.length();
        }
        assertFalse(total > 25);
    }

    @Test
    public void aReadOfAMissingKeyLeavesNothingToEvict() throws Exception {
        DiskCache cache = newCache(25, Integer.MAX_VALUE);
        // Reading a key that was never stored must return null and leave nothing behind that the
        // later evictions would have to deal with.
        assertNull(cache.getAsString("never"));
        fill(cache, "a", "b", "c");
        assertNull(cache.getAsString("a"));
        assertEquals("0123456789", cache.getAsString("c"));
    }

    @Test
    public void aRewrittenOrRemovedValueFreesItsRoom() throws Exception {
        DiskCache cache = newCache(25, Integer.MAX_VALUE);
        // "a" written twice must count 10 bytes, not 20. Once "b" is removed, adding "c" gives 20
        // bytes under the 25 cap, so both survive; counting each put would give 30 - 10 + 10 = 30
        // and evict "a".
        fill(cache, "a", "a", "b");
        cache.remove("b");
        fill(cache, "c");
        assertEquals("0123456789", cache.getAsString("a"));
        assertEquals("0123456789", cache.getAsString("c"));
    }

    @Test
    public void textReadsBackAsStored() throws Exception {
        DiskCache cache = newCache(1000000, 100);
        cache.putAsString("lines", "first\nsecond\n");
        assertEquals("first\nsecond\n", cache.getAsString("lines"));
        // A value holding a dash and a space, the characters the header uses, still reads back
        // whole.
        cache.putAsString("dash", "interoperable-systems work");
        assertEquals("interoperable-systems work", cache.getAsString("dash"));
    }
}
