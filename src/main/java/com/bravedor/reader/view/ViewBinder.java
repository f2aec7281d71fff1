/*
 * Base for binding one data item of type D to a fixed item view, with helpers for view lookup and
 * image loading.
 */
package com.bravedor.reader.view;

import android.view.View;
import android.widget.ImageView;

import com.bravedor.reader.R;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;

public abstract class ViewBinder<D> {
    protected View itemView;

    public ViewBinder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void bind(D data);

    /**
     * Empty by default; subclasses that need the position override it.
     */
    public void bindWithPosition(int position, D data) {
    }

    /**
     * An empty URL shows the bundled placeholder instead of going to the image loader.
     */
    protected static void loadImageOrPlaceholder(String imageUrl, ImageView view) {
        if (AndroidUtils.isEmpty(imageUrl)) {
            view.setImageResource(R.drawable.empty_photo);
        } else {
            ImageLoaderUtils.displayImage(imageUrl, view);
        }
    }


    /**
     * The cast is unchecked, so the caller's target type must match the actual view.
     */
    protected <T> T findView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }

}
