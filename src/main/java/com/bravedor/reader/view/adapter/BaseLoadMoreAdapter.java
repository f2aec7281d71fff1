/*
 * RecyclerView adapter that lays a list out as an optional header, the data items, an optional
 * footer and a trailing load-more row, with click, long-click, drag and swipe hooks. An adapter
 * position maps to a data index by subtracting the header count, and getItemCount and
 * getItemViewType must agree on where the special rows sit. Binding the load-more row calls the
 * OnLoadMoreListener. The caller then ends that round with loadMoreComplete, showNoMoreData,
 * showLoadError or hideLoadMore, each of which clears loadingMore. Subclasses supply the item
 * layout and convert, which fills a holder from one item.
 */
package com.bravedor.reader.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnItemMoveSwipeListener {

    /**
     * View type codes for the special rows. Data view types from subclasses must avoid these
     * values, or a data row would be treated as a special row.
     */
    public static final int BOTTOM_VIEW = 1365;
    public static final int HEADER_VIEW = 273;
    public static final int FOOTER_VIEW = 819;
    public static final int NO_MORE_VIEW = 2184;
    public static final int LOAD_ERROR_VIEW = 1911;
    /**
     * Load more view type
     */
    public static final int LOAD_MORE_VIEW = 546;
    public static final int LOAD_ALL_VIEW = 1638;

    /**
     * Key under which each data holder is stored on its own itemView, set in onCreateViewHolder.
     */
    public static final int VIEW_HOLDER_TAG = R.id.view_holder_tag;

    /**
     * When non-null and the list has no header, footer or data, it becomes the single row.
     */
    private View emptyView;

    private View headerView;

    /**
     * A view at bottom of the list to show "Loading more" or "Load error" text
     */
    private View loadMoreView;
    private TextView loadingDescView;
    private LoadingView loadingIcon;

    private View footerView;
    private Drawable swipeBackground;
    private View parentView;
    /**
     * Item swipe and move callback
     */
    private ItemTouchCallback touchCallback;

    /**
     * Number of leading adapter positions that cannot be dragged or swiped and that get
     * swipeBackground when bound; 0 means none.
     */
    private int fixedCount = 0;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemRemoveListener itemRemoveListener;
    private OnItemMoveListener itemMoveListener;

    /**
     * Enables the load-more row, which is counted only while data is non-empty.
     */
    private boolean hasMore;
    /**
     * Is loading more data
     */
    private boolean loadingMore;
    /**
     * Is has loaded all data
     */
    private boolean loadedAll;

    private OnLoadMoreListener loadMoreListener;

    private String loadingText;

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Set from getLayoutId during field initialization, before any subclass constructor body runs,
     * so getLayoutId must not depend on subclass fields.
     */
    protected int layoutResId = getLayoutId(); //layout resource id
    protected List<T> data;


    public BaseLoadMoreAdapter(Context context) {
        this(context, null);
    }

    public BaseLoadMoreAdapter(Context context, List<T> data) {
        // A zero id fails here; BaseMultiTypeAdapter returns -1, so it passes.
        if (layoutResId == 0) {
            throw new IllegalAccessError("Layout resource ID must be valid!");
        }
        // A supplied list is kept by reference, so outside changes to it show up in the adapter.
        this.data = data == null ? new ArrayList<>() : data;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

    }

    private void insertItem(int index, T data) {
        // An empty list is replaced by a new one, which ends any sharing with the caller's list,
        // and the index is then ignored.
        if (this.data == null || this.data.size() == 0) {
            this.data = new ArrayList<>();
            this.data.add(data);
        } else {
            this.data.add(index, data);
        }
    }

    private void addItems(int index, List<T> list) {
        if (this.data == null || this.data.size() == 0) {
            this.data = new ArrayList<>();
        }
        this.data.addAll(index, list);
    }

    /**
     * The position is an adapter position, so with a header the header counts toward fixedCount.
     */
    private void applyFixedItemBackground(RecyclerView.ViewHolder holder, int position) {
        if (position < fixedCount) {
            holder.itemView.setBackgroundDrawable(swipeBackground);
        }
    }

    /**
     * The listeners are read once, when the holder is created, so holders made before a listener
     * exists keep none.
     */
    private void setItemListeners(final BaseViewHolder viewHolder) {
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition includes the header, so listeners receive adapter
                    // positions, not data indices.
                    itemClickListener.onItemClick(v, viewHolder.getLayoutPosition());
                }
            });
        }

        if (itemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongClickListener.onItemLongClick(v, viewHolder.getLayoutPosition());
                }
            });
        }

        // Touching a row below fixedCount turns drag and swipe off on the shared callback, and
        // touching any other row turns them back on. Returning false leaves the touch to normal
        // handling.
        if (touchCallback != null && fixedCount > 0) {
            viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (viewHolder.getLayoutPosition() < fixedCount) {
                        touchCallback.setInteractionEnabled(false);
                        return false;
                    }
                    touchCallback.setInteractionEnabled(true);
                    return false;
                }
            });
        }
    }

    /**
     * mapping from data index to adapter position, accounting for the header
     */
    private int toHeaderAwarePosition(int dataIndex) {
        // With a header, data index 0 is adapter position 1; without one, the two are equal.
        return headerView == null ? dataIndex : dataIndex + 1;
    }

    private void initLoadMoreView() {
        if (loadMoreView == null) {
            // Inflated once with no parent, so its layout params are set by hand; the same view
            // backs every load-more holder.
            loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
            loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingDescView = loadMoreView.findViewById(R.id.tv_loading_desc);
            loadingIcon = loadMoreView.findViewById(R.id.iv_loading_icon);
            loadingIcon.setMovieResource(R.raw.loading);
            loadingText = context.getResources().getString(R.string.loading_desc);
            loadingDescView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the text retries after an error, but not while a load is running or
                    // after all data is in.
                    if (!loadingMore && !loadedAll) {
                        triggerLoadMore();
                    }
                }
            });
        }
    }

    private void triggerLoadMore() {
        // loadingMore blocks a second request while one is pending. The icon is shown again here
        // because the show and hide methods below set it to GONE.
        if (!loadingMore && loadMoreListener != null && !loadedAll) {
            if (loadingIcon.getVisibility() == View.GONE) {
                loadingIcon.setVisibility(View.VISIBLE);
                loadingDescView.setText(loadingText);
            }
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * for override
     */
    protected int getDataItemViewType(int position) {
        // The default returns 0, a single data type.
        return super.getItemViewType(position);
    }

    /**
     * for override
     */
    protected BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, layoutResId);
    }

    /**
     * Implement this method and use helper to adapt the view to the given item.
     *
     * @param holder A fully initialized helper.
     * @param item   The item that needs to be displayed.
     */
    protected abstract void convert(BaseViewHolder holder, T item);

    protected abstract int getLayoutId();

    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        View view = inflater.inflate(layoutResId, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * Only staggered grids need this; GridLayoutManager spans are set in onAttachedToRecyclerView.
     */
    protected void setFullSpanIfNeeded(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    public void addHeaderView(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView = view;
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        // Trace: with a header and 3 items, adding 2 starts pos at 4 and announces the new items
        // at 4 and 5.
        int pos = toHeaderAwarePosition(data.size());
        this.addItems(data.size(), list);
        for (T entry : list) {
            notifyItemInserted(pos++);
        }
        // The first items also bring in the load-more row.
        if (hasMore && !list.isEmpty() && data.size() == list.size()) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void addItem(T data, int index) {
        // An index past the end is clamped, so the item is appended.
        index = Math.min(index, this.data.size());
        this.insertItem(index, data);
        notifyItemInserted(toHeaderAwarePosition(index));
        // The first item also makes the load-more row appear, because that row is counted only for
        // non-empty data.
        if (hasMore && this.data.size() == 1) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeAt(int index) {
        // High out-of-range indices are ignored. The listener hears the adapter position before
        // the item is removed.
        if (index > data.size() - 1) {
            return;
        }
        int position = toHeaderAwarePosition(index);
        if (itemRemoveListener != null) {
            itemRemoveListener.onItemRemove(position);
        }
        this.data.remove(index);
        notifyItemRemoved(position);
    }

    public void removeItem(T data) {
        int pos = 0;
        for (T entry : this.data) {
            // Matches by hashCode rather than equals, and removes only the first match.
            if (data.hashCode() == entry.hashCode()) {
                removeAt(pos);
                break;
            }
            pos++;
        }
    }

    public void replaceData(List<T> list) {
        // Copies the list and clears loadedAll so the new list can load more again; loadingMore is
        // not reset here.
        this.data = new ArrayList<>(list);
        notifyDataSetChanged();
        loadedAll = false;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Call only after setLoadMoreEnabled or setOnLoadMoreListener, which inflate the views these
     * methods change. loadedAll stops further triggers until replaceData.
     */
    public void showNoMoreData() {
        loadingMore = false;
        loadedAll = true;
        loadingIcon.setVisibility(View.GONE);
        loadingDescView.setVisibility(View.VISIBLE);
        loadingDescView.setText(R.string.no_more_data);
    }

    /**
     * loadedAll stays false, so rebinding the row or tapping the text retries.
     */
    public void showLoadError() {
        loadingMore = false;
        loadingIcon.setVisibility(View.GONE);
        loadingDescView.setVisibility(View.VISIBLE);
        loadingDescView.setText(R.string.load_abnormal);
    }

    /**
     * Ends loading like showNoMoreData but leaves the row blank.
     */
    public void hideLoadMore() {
        loadingMore = false;
        loadedAll = true;
        loadingIcon.setVisibility(View.GONE);
        loadingDescView.setVisibility(View.GONE);
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Trace: a header, 5 items, a footer and hasMore give 5 + 1 + 1 + 1 = 8. With no data,
        // header or footer but an empty view set, the count is 1.
        int itemCount = data.size() + getHeaderCount() + getFooterCount();

        if (itemCount == 0 && emptyView != null) {
            return 1;
        }

        //load more is visible only when has more and data is not empty
        if (hasMore && data.size() != 0) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        //header
        if (headerView != null && position == 0) {
            return HEADER_VIEW;
        }

        int dataCount = data.size() + getHeaderCount() + getFooterCount();
        // Same test as getItemCount, so the single empty row gets the empty-view type.
        if (dataCount == 0 && emptyView != null) {
            return BOTTOM_VIEW;
        }

        //load more and footer; load more is counted only when data is not empty
        if (hasMore && data.size() != 0) {
            // The load-more row is always last, and the footer sits just before it. With a header,
            // 5 items and a footer: 0 header, 1 to 5 data, 6 footer, 7 load-more.
            if (position == getItemCount() - 1) {
                return LOAD_MORE_VIEW;
            }

            if (footerView != null && position == getItemCount() - 2) {
                return FOOTER_VIEW;
            }
        } else {
            if (footerView != null && position == getItemCount() - 1) {
                return FOOTER_VIEW;
            }
        }
        // Every other position is a data row; the header offset is removed so subclasses get a
        // data index.
        return getDataItemViewType(position - getHeaderCount());
    }


    public void setLoadMoreEnabled(boolean enable) {
        // Also inflates the load-more view if it does not exist yet; disabling keeps the view.
        hasMore = enable;
        initLoadMoreView();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        // Registering a listener turns load-more on if it was off.
        if (!hasMore) {
            setLoadMoreEnabled(true);
        }
    }

    public List<T> getData() {
        return this.data;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The span sizes follow getItemViewType, so special rows in a grid fill the whole
            // width.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // Special rows get the value from gridLayoutManager.getSpanCount(). Only data items take
                    // a single span.
                    if (type == BOTTOM_VIEW
                            || type == HEADER_VIEW
                            || type == FOOTER_VIEW
                            || type == LOAD_MORE_VIEW
                            || type == LOAD_ALL_VIEW
                            || type == LOAD_ERROR_VIEW
                            || type == NO_MORE_VIEW) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LOAD_MORE_VIEW:
                // Binding the load-more row, which happens when it comes into view, is what starts
                // a load.
                triggerLoadMore();
                break;
            case BOTTOM_VIEW:
            case FOOTER_VIEW:

                break;

            case HEADER_VIEW:
                break;
            default:
                BaseViewHolder vh = (BaseViewHolder) holder;
                // The data index is the layout position minus the header.
                convert(vh, data.get(holder.getLayoutPosition() - getHeaderCount()));
                applyFixedItemBackground(holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parentView == null) {
            parentView = parent;
        }
        switch (viewType) {
            case LOAD_MORE_VIEW:
                // Special rows reuse their one stored view instead of inflating a new one.
                return new BaseViewHolder(loadMoreView);
            case HEADER_VIEW:
                return new BaseViewHolder(headerView);
            case FOOTER_VIEW:
                return new BaseViewHolder(footerView);
            case BOTTOM_VIEW:
                return new BaseViewHolder(emptyView);
            default:
                BaseViewHolder holder = onCreateDataViewHolder(parent, viewType);
                // The tag lets code that holds only the item view get back to its holder.
                holder.itemView.setTag(VIEW_HOLDER_TAG, holder);
                setItemListeners(holder);
                return holder;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        if (type == BOTTOM_VIEW
                || type == HEADER_VIEW
                || type == FOOTER_VIEW
                || type == LOAD_MORE_VIEW
                || type == LOAD_ALL_VIEW
                || type == LOAD_ERROR_VIEW
                || type == NO_MORE_VIEW) {
            setFullSpanIfNeeded(holder);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Positions below fixedCount can neither move nor be moved onto; returning false leaves
        // the order unchanged.
        if (fromPosition < fixedCount || toPosition < fixedCount) {
            return false;
        }
        // Positions are adapter positions; the data indices are below them by the header.
        Collections.swap(data, fromPosition - getHeaderCount(), toPosition - getHeaderCount());
        notifyItemMoved(fromPosition, toPosition);
        if (itemMoveListener != null) {
            itemMoveListener.onItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemSwipe(int position) {
        // A swiped row goes through removeAt, so the remove listener is notified too. removeAt
        // takes a data index, so the header is taken off the adapter position.
        removeAt(position - getHeaderCount());
    }
}
