/*
 * ItemTouchHelper callback that forwards drag moves and swipes to an OnItemMoveSwipeListener,
 * which BaseLoadMoreAdapter implements. Drag and swipe are both gated by one flag that starts
 * false and changes only through setInteractionEnabled, so nothing moves until that is called.
 * During a swipe the row fades with distance. Selection and clearing are passed on to holders that
 * implement ItemStateListener.
 */
package com.bravedor.reader.view.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Control the drag direction
     */
    private int dragFlags;

    /**
     * Control the swipe direction
     */
    private int swipeFlags;

    /**
     * Starts false; BaseLoadMoreAdapter sets it on each touch when fixedCount is above zero.
     */
    private boolean interactionEnabled;
    private OnItemMoveSwipeListener listener;

    public ItemTouchCallback(OnItemMoveSwipeListener listener) {
        this.listener = listener;
    }

    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return interactionEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return interactionEnabled;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // An adapter position with the header included; the listener converts it to a data index.
        listener.onItemSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Grids drag in all four directions and lists only up and down. Grids swipe only toward
        // the start, lists both ways.
        int defaultDragFlags = lm instanceof GridLayoutManager
                || lm instanceof StaggeredGridLayoutManager
                ? ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        int defaultSwipeFlags = lm instanceof GridLayoutManager
                || lm instanceof StaggeredGridLayoutManager
                ? ItemTouchHelper.START
                : ItemTouchHelper.START | ItemTouchHelper.END;

        if (dragFlags != 0) {
            defaultDragFlags = dragFlags;
        }

        if (swipeFlags != 0) {
            defaultSwipeFlags = swipeFlags;
        }
        return makeMovementFlags(defaultDragFlags, defaultSwipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap. The listener's result is ignored, and true is
        // returned.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only holders that implement ItemStateListener are told; the idle state is passed on
            // without a callback.
            boolean selected = viewHolder instanceof ItemStateListener;
            if (selected) {
                ((ItemStateListener) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A swipe changes alpha, so it is reset before the holder can be reused.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemCleared();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Trace: on a 400 px wide row, a dX of -100 gives ratio 0.25 and alpha 0.75; at the
            // full width alpha reaches 0.
            float ratio = Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(1 - ratio);
            // The translation is set here directly; super handles only non-swipe states such as
            // dragging.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
