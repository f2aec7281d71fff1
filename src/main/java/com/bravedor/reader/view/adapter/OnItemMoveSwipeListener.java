/*
 * Link from ItemTouchCallback to the adapter for drag moves and swipes.
 */
package com.bravedor.reader.view.adapter;

public interface OnItemMoveSwipeListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwipe(int position);
}
