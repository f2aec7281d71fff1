/*
 * Receives a tapped item's view and its adapter position, header included.
 */
package com.bravedor.reader.view.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
