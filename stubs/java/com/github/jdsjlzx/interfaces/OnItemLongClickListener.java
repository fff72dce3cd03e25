/*
 * Stand-in for the LRecyclerView library, which no registry serves: see recyclerview.LRecyclerViewAdapter.
 * The position counts the wrapped adapter's items only.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
