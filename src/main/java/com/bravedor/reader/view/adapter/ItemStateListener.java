/*
 * Callbacks a view holder gets when a drag or swipe on it starts and when it ends.
 */
package com.bravedor.reader.view.adapter;

public interface ItemStateListener {

    void onItemSelected();

    void onItemCleared();
}
