/*
 * Told the two adapter positions after the items there have been swapped.
 */
package com.bravedor.reader.view.adapter;

public interface OnItemMoveListener {
    void onItemMoved(int from, int to);
}
