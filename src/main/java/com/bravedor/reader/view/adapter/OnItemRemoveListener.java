/*
 * Told a row's adapter position just before its item is removed.
 */
package com.bravedor.reader.view.adapter;

public interface OnItemRemoveListener {
    void onItemRemove(int position);
}
