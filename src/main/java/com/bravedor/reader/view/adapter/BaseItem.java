/*
 * Serializable base for list items that carry their own view type, which multi-type adapters read
 * to pick a layout.
 */
package com.bravedor.reader.view.adapter;

import java.io.Serializable;

public abstract class BaseItem implements Serializable {
    protected int itemType;

    public BaseItem(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }
}
