/*
 * Stand-in for the LRecyclerView library, which no registry serves: see recyclerview.LRecyclerView.
 */
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
