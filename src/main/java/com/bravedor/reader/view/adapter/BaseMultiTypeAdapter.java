/*
 * Adapter variant where each item's own type picks its layout. Subclasses register type-to-layout
 * pairs in registerItemTypes, getDataItemViewType reads the item's type, and
 * onCreateDataViewHolder inflates the layout registered for it.
 */
package com.bravedor.reader.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseMultiTypeAdapter<T extends BaseItem> extends BaseLoadMoreAdapter<T> {
    /**
     * item type to layout mapping
     */
    private SparseArray<Integer> itemTypeLayouts;

    public BaseMultiTypeAdapter(Context context) {
        this(context, null);
    }

    public BaseMultiTypeAdapter(Context context, List<T> data) {
        super(context, data);
        // Called from the constructor after the superclass one, before subclass field initializers
        // have run. A registration that adds no type fails right after.
        registerItemTypes();
        if (itemTypeLayouts == null || itemTypeLayouts.size() == 0) {
            throw new IllegalAccessError("Please add item use 'addItemType(int type, int layoutResId)' in the 'attachItemType()' method");
        }
    }

    /**
     * layout resource id registered for the given item type
     */
    private int getLayoutResId(int viewType) {
        // A type with no registered layout gives null, and unboxing it throws, so every item type
        // in the data must be registered.
        return itemTypeLayouts.get(viewType);
    }

    /**
     * override this method, use {@link #addItemType(int, int)} to
     * add item types and layout relations
     */
    protected abstract void registerItemTypes();

    protected void addItemType(int type, int layoutResId) {
        if (itemTypeLayouts == null) {
            itemTypeLayouts = new SparseArray<>();
        }
        itemTypeLayouts.put(type, layoutResId);
    }

    @Override
    protected int getLayoutId() {
        // Nonzero so the superclass constructor check passes; layouts come from the type map
        // instead.
        return -1;
    }

    @Override
    protected abstract void convert(BaseViewHolder holder, T item);

    @Override
    protected int getDataItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutResId(viewType));
    }


}
