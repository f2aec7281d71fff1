package com.bravedor.reader.listener;

import com.bravedor.reader.adapter.GuideItem;

/**
 * Told when the user closes a row of the featured feed.
 */
public interface GuideCloseListener {

    void onItemAction(GuideItem guide);
}
