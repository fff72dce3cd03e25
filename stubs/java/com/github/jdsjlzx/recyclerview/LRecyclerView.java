/*
 * Stand-in for the LRecyclerView library, which no registry serves: a RecyclerView (with a
 * LinearLayoutManager) whose LRecyclerViewAdapter gets a pull-to-refresh header and a load-more
 * footer. Pulling the list down past the header's height, refresh() or forceToRefresh() start a
 * refresh; reaching the end asks for more, until setNoMore(true). refreshComplete(pageSize) ends
 * either; fewer new items than pageSize mean there are no more. The footer shows the given hints.
 * Progress styles are kept; there is one spinner.
 */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    public interface LScrollListener {
        /** The list moved towards its end. */
        void onScrollUp();

        /** The list moved towards its start. */
        void onScrollDown();

        /** The distances scrolled from the start. */
        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private final LinearLayout header;
    private final ImageView headerArrow;
    private final ProgressBar headerProgress;
    private final TextView headerHint;
    private final int headerContentHeight;
    private final LinearLayout footer;
    private final ProgressBar footerProgress;
    private final TextView footerHint;
    private String loadingHint = "正在加载...";
    private String noMoreHint = "没有更多了";
    private String noNetworkHint = "网络不给力";
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;

    private LRecyclerViewAdapter wrapper;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private LScrollListener lScrollListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private int countAtLoadStart;
    private boolean pulling;
    private float lastY;
    private int scrolledX;
    private int scrolledY;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        headerContentHeight = (int) (56 * density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerArrow = new ImageView(context);
        headerProgress = new ProgressBar(context);
        headerProgress.setIndeterminate(true);
        headerProgress.setLayoutParams(new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        headerProgress.setVisibility(GONE);
        headerHint = new TextView(context);
        headerHint.setPadding(pad, 0, 0, 0);
        header.addView(headerArrow);
        header.addView(headerProgress);
        header.addView(headerHint);

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context);
        footerProgress.setIndeterminate(true);
        footerProgress.setLayoutParams(new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        footerHint = new TextView(context);
        footerHint.setPadding(pad, pad, pad, pad);
        footer.addView(footerProgress);
        footer.addView(footerHint);
        updateHeader();
        updateFooter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapper = adapter instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) adapter : null;
        if (wrapper != null) {
            wrapper.setRefreshHeader(header);
            wrapper.setFooterView(footer);
        }
        loadingMore = false;
        noMore = false;
        updateFooter();
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        updateFooter();
    }

    public void setLScrollListener(LScrollListener listener) {
        lScrollListener = listener;
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        headerArrow.setImageResource(resId);
    }

    /** Colour resources of the spinner, the hint text and the background. */
    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        headerProgress.setIndeterminateTintList(ColorStateList.valueOf(color(indicatorColor)));
        headerHint.setTextColor(color(hintColor));
        header.setBackgroundColor(color(backgroundColor));
    }

    /** Colour resources of the spinner, the hint text and the background. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footerProgress.setIndeterminateTintList(ColorStateList.valueOf(color(indicatorColor)));
        footerHint.setTextColor(color(hintColor));
        footer.setBackgroundColor(color(backgroundColor));
    }

    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        loadingHint = loading;
        noMoreHint = noMore;
        // This stub stores the no-network hint but never shows it, as no state here leads to it;
        // the library's footer shows it when a network error is reported.
        noNetworkHint = noNetwork;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        updateFooter();
    }

    /** Shows the header and asks for a refresh, as a pull does. */
    public void forceToRefresh() {
        if (refreshing || onRefreshListener == null) {
            return;
        }
        refreshing = true;
        loadingMore = false;
        setHeaderHeight(headerContentHeight);
        updateHeader();
        updateFooter();
        scrollToPosition(0);
        onRefreshListener.onRefresh();
    }

    public void refresh() {
        forceToRefresh();
    }

    /** Ends a refresh or a load of more; fewer new items than pageSize mean there are no more. */
    public void refreshComplete(int pageSize) {
        int count = wrapper == null ? 0 : wrapper.getInnerItemCount();
        if (loadingMore && !refreshing) {
            noMore = count - countAtLoadStart < pageSize;
        } else {
            noMore = count < pageSize;
        }
        refreshing = false;
        loadingMore = false;
        // The header drops to zero height at once in this stub, while the library's refresh header
        // animates back closed.
        setHeaderHeight(0);
        updateHeader();
        updateFooter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onRefreshListener == null || refreshing || wrapper == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pulling || (dy > 0 && header.getParent() == this && header.getTop() >= 0)) {
                    if (!pulling) {
                        pulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setHeaderHeight(Math.max(0, header.getLayoutParams().height + (int) (dy / 2)));
                    updateHeader();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (header.getLayoutParams().height >= headerContentHeight) {
                        forceToRefresh();
                    } else {
                        setHeaderHeight(0);
                        updateHeader();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledX = Math.max(0, scrolledX + dx);
        scrolledY = Math.max(0, scrolledY + dy);
        if (lScrollListener != null) {
            if (dy > 0) {
                lScrollListener.onScrollUp();
            } else if (dy < 0) {
                lScrollListener.onScrollDown();
            }
            lScrollListener.onScrolled(scrolledX, scrolledY);
        }
        checkLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (lScrollListener != null) {
            lScrollListener.onScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /** Asks for more when the end of the list is in sight. */
    private void checkLoadMore() {
        // Load more is only asked for under a LinearLayoutManager or its subclass
        // GridLayoutManager, so a StaggeredGridLayoutManager never triggers it in this stub,
        // unlike the library, which also finds the last visible item of a staggered grid.
        if (onLoadMoreListener == null || wrapper == null || refreshing || loadingMore || noMore
                || wrapper.getInnerItemCount() == 0 || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // The last item before the footer (which has no height while it shows nothing) is in sight.
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last < wrapper.getItemCount() - 2) {
            return;
        }
        loadingMore = true;
        countAtLoadStart = wrapper.getInnerItemCount();
        updateFooter();
        // Not from inside a layout pass: the listener may change the adapter.
        post(new Runnable() {
            @Override
            public void run() {
                if (loadingMore && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            header.setLayoutParams(lp);
        }
    }

    private void updateHeader() {
        headerArrow.setVisibility(refreshing ? GONE : VISIBLE);
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            headerHint.setText("正在刷新...");
        } else if (header.getLayoutParams().height >= headerContentHeight) {
            headerHint.setText("松开立即刷新");
        } else {
            headerHint.setText("下拉刷新");
        }
    }

    private void updateFooter() {
        boolean showLoading = loadingMore;
        boolean showNoMore = !loadingMore && noMore && onLoadMoreListener != null
                && wrapper != null && wrapper.getInnerItemCount() > 0;
        footerProgress.setVisibility(showLoading ? VISIBLE : GONE);
        footerHint.setVisibility(showLoading || showNoMore ? VISIBLE : GONE);
        footerHint.setText(showLoading ? loadingHint : noMoreHint);
    }

    private int color(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }
}
