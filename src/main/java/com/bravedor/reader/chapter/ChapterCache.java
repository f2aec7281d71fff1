/*
 * Keeps up to 10 chapter lists, keyed by book id. The values are weak references, so a list can be
 * collected while its key stays.
 */
package com.bravedor.reader.chapter;

import android.support.v4.util.LruCache;

import com.bravedor.reader.model.BookChapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChapterCache extends LruCache<Long, WeakReference<List<BookChapter>>> {

    public ChapterCache() {
        super(10);
    }
}
