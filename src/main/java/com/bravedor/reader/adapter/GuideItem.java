package com.bravedor.reader.adapter;

import com.bravedor.reader.model.Guide;
import com.bravedor.reader.view.adapter.BaseItem;

/**
 * Row of the featured feed; type 2 is a pushed guide.
 */
public class GuideItem extends BaseItem {
    Guide guide;

    public GuideItem(int itemType, Guide guide) {
        super(itemType);
        this.guide = guide;
    }

    public Guide getGuide() {
        return guide;
    }
}
