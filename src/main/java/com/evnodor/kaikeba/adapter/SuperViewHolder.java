/*
 * RecyclerView holder that looks child views up by id once and caches them in a SparseArray, so
 * repeated getView calls for an id skip findViewById.
 */
package com.evnodor.kaikeba.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class SuperViewHolder extends RecyclerView.ViewHolder {
  private SparseArray<View> views;

  public SuperViewHolder(View itemView) {
    super(itemView);
    this.views = new SparseArray<View>();
  }

  //提供给外部，通过id获取控件对象的方法，获取到的控件缓存在views中
  @SuppressWarnings("unchecked")
  public <T extends View> T getView(int viewId) {
    View view = views.get(viewId);
    // A null lookup result is stored too, and since get then returns null again, an id not found
    // in the layout is searched again on every call.
    if (view == null) {
      view = itemView.findViewById(viewId);
      views.put(viewId, view);
    }
    return (T) view;
  }
}
