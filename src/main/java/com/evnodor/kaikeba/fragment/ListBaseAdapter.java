/*
 * Backs a RecyclerView with a list of T. setDataList, addAll and clear each change that list and
 * then tell the RecyclerView what changed. Subclasses give the row layout and bind each row by its
 * position in the list.
 */
package com.evnodor.kaikeba.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evnodor.kaikeba.adapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T: each row is getLayoutId() inflated into a
 * SuperViewHolder and bound by onBindItemHolder. The list is the adapter's own copy.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    private final Context mContext;
    /**
     * getDataList hands out this same list object, so a caller who edits it directly must also
     * call a notify method.
     */
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuperViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(Collection<T> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        int start = mDataList.size();
        mDataList.addAll(list);
        // start is the size before the add. With 3 items and 2 new ones, the RecyclerView is told
        // rows 3 and 4 were inserted.
        notifyItemRangeInserted(start, list.size());
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
