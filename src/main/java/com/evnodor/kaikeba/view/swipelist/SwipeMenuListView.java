/*
 * Wraps any adapter given to setAdapter so each row becomes a SwipeMenuView holding the adapter's
 * own row view first, then one button per item the SwipeMenuCreator adds. Touches go first to the
 * row under the finger, so a sideways swipe opens its menu. A tap on a button closes the row and
 * reports the list position, the menu and the item index to the OnMenuItemClickListener.
 */
package com.evnodor.kaikeba.view.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnodor.kaikeba.view.SwipeMenuView;

/**
 * A ListView whose rows slide left to show a menu made by the SwipeMenuCreator.
 */
public class SwipeMenuListView extends ListView {
    /**
     * Read only when a new row is built, so a recycled row keeps the menu made when it was first
     * built.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The row the current gesture started on, chosen on ACTION_DOWN and kept until the next one;
     * null when the touch began outside any SwipeMenuView.
     */
    private SwipeMenuView mTouchRow;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on unwrapped, because MenuAdapter registers an observer on the
        // adapter it wraps.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Rows whose content takes no touches leave the gesture to the list: it swipes them here. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // pointToPosition gives an adapter position; subtracting the first visible position
            // turns it into a child index, e.g. position 7 with 5 first visible is child 2.
            // Outside any row the index is negative, getChildAt gives null and no row is tracked.
            View row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
            mTouchRow = row instanceof SwipeMenuView ? (SwipeMenuView) row : null;
        }
        if (mTouchRow != null && mTouchRow.onSwipeTouch(ev)) {
            // Once the row takes the gesture, the list gets a copy marked ACTION_CANCEL so it
            // drops its own press and scroll tracking instead of scrolling while the row slides.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Passes the wrapped adapter's change notices on, so the list refreshes when the
            // caller notifies its own adapter.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuView row = (SwipeMenuView) convertView;
            // A recycled row's first child is the content view the wrapped adapter built before,
            // handed back to it for reuse.
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            // A new row and new menu buttons are made when there is nothing to recycle or the
            // wrapped adapter returned a different view from the one it was given.
            if (row == null || row.getChildAt(0) != content) {
                row = new SwipeMenuView(getContext());
                row.addView(content);
                final SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                final SwipeMenuView menuRow = row;
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    final int index = i;
                    View item = menu.getMenuItems().get(i).createView();
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is looked up at click time because a recycled row may
                            // show another item by then; INVALID_POSITION means the row is no
                            // longer in the list, and nothing is reported.
                            int pos = getPositionForView(menuRow);
                            menuRow.close();
                            if (mOnMenuItemClickListener != null && pos != INVALID_POSITION) {
                                mOnMenuItemClickListener.onMenuItemClick(pos, menu, index);
                            }
                        }
                    });
                    row.addView(item);
                }
            }
            // Every row handed out starts closed, so a row recycled while open does not show its
            // menu on another item.
            row.close();
            return row;
        }
    }
}
