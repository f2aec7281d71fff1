/*
 * In-memory least-recently-used cache holding up to five SBook entries keyed by book id, shared
 * through static methods on one instance.
 */
package com.bravedor.reader.storage.memory;

import android.support.v4.util.LruCache;

import com.bravedor.reader.db.SBook;

/**
 * 小说的内存缓存
 */

public class BookMemoryCache extends LruCache<Long, SBook> {
    private static BookMemoryCache INSTANCE = new BookMemoryCache();

    public BookMemoryCache() {
        super(5);
    }

    /**
     * 从缓存中获取小说信息
     * @param bookId 小说id
     * @return 缓存的小说信息
     */
    public static SBook getBook(long bookId){
        return INSTANCE.get(bookId);
    }

    /**
     * 保存小说到内存缓存中
     * @param book 小说信息
     */
    public static void putBook(SBook book){
        // Adding a sixth book evicts the least recently used one.
        INSTANCE.put(book.id,book);
    }
}
