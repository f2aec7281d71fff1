package com.bravedor.reader.listener;

import com.bravedor.reader.adapter.BookItem;

/**
 * What the bookshelf list tells its screen after a book was deleted from the shelf.
 */
public interface BookActionListener {

    /**
     * The shelf has become short (6 rows left): recommendations should be loaded again.
     */
    void onRefresh();

    /**
     * The row of a deleted book was taken out of the list.
     */
    void removeItem(BookItem item);

    /**
     * The shelf now holds size books (the list's rows without its load-more row).
     */
    void updateTishiVisibility(int size);
}
