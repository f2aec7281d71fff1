package com.bravedor.reader.listener;

/**
 * The book library's filter panel, as the list beside it sees it.
 */
public interface FilterView {

    /**
     * Clears the choice in one filter group: 0 category, 1 rank, 2 update, 3 length, 4 status,
     * 5 other.
     */
    void clearGroup(int group);
}
