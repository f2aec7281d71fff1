/*
 * View holder that caches child view lookups by id. As an ItemStateListener, it shows a light gray
 * background while a drag or swipe is active and puts the earlier background back when it ends.
 */
package com.bravedor.reader.view.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder implements ItemStateListener {

    /**
     * Maps ids to views found under contentView. A miss is stored as null, so the next call looks
     * the view up again.
     */
    private final SparseArray<View> viewCache;
    public View contentView;
    private Drawable originalBackground;
    /**
     * Static, so one drawable is shared by every holder.
     */
    private static Drawable selectedBackground;


    protected BaseViewHolder(View contentView) {
        super(contentView);
        viewCache = new SparseArray<>();
        this.contentView = contentView;
    }

    public <T extends View> T getView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = contentView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }


    @Override
    public void onItemSelected() {
        // Saved only once, on the first selection, so a later background change on the view is not
        // picked up.
        if (originalBackground == null) {
            originalBackground = itemView.getBackground();
        }

        if (selectedBackground == null) {
            selectedBackground = new ColorDrawable(Color.LTGRAY);
        }
        itemView.setBackgroundDrawable(selectedBackground);
    }

    @Override
    public void onItemCleared() {
        // Puts back the background saved at the first selection.
        itemView.setBackgroundDrawable(originalBackground);
    }


}
