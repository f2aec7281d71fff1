/*
 * Long-press callback; its result becomes onLongClick's, so true consumes the press.
 */
package com.bravedor.reader.view.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
