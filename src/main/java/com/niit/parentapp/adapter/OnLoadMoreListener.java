/*
 * Declares a single no-argument callback, onLoadMore, for implementers to supply.
 */
package com.niit.parentapp.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
