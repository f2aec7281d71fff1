package com.bravedor.reader.view.adapter;

/**
 * Asked to fetch the next page when the load-more row is bound.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
