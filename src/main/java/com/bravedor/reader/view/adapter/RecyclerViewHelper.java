/*
 * Sets a RecyclerView up as a vertical linear list with the default item animator and, when asked,
 * a divider, and attaches the adapter last.
 */
package com.bravedor.reader.view.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewHelper {
    public static void setupLinearList(Context context, RecyclerView rv, RecyclerView.Adapter adapter) {
        setupLinearListWithDivider(context, rv, false, adapter);
    }

    public static void setupLinearListWithDivider(Context context, RecyclerView rv, boolean needDivider, RecyclerView.Adapter adapter) {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new DefaultItemAnimator());
        // Each call adds another decoration, so calling this twice on one view draws the dividers
        // twice.
        if (needDivider) {
            rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        }
        rv.setAdapter(adapter);
    }
}
