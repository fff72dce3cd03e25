/*
 * A vertical layout holding a text header, pushed above the top by a negative margin, and below it
 * the view T that the subclass makes. A downward drag is intercepted only while T is scrolled to
 * its top. onTouchEvent then shifts the content down by half the finger's travel, which reveals
 * the header. The state moves from RESET through PULL_TO_REFRESH to RELEASE_TO_REFRESH. Releasing
 * past the header height enters REFRESHING and calls the listener, and onRefreshComplete scrolls
 * back.
 */
package com.evnodor.kaikeba.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view of type T under a hidden header: pulling T down from its top past the header's height and
 * letting go starts a refresh, which lasts until onRefreshComplete(). Children given in a layout go
 * into T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum State {RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING}

    public enum Mode {PULL_FROM_START}

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private static final float FRICTION = 2f;
    private final TextView mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    protected final T mRefreshableView;
    private State mState = State.RESET;
    private float mDownX, mDownY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is 60 dp tall; at density 2 that is 120 px, which is also the pull distance
        // that arms a refresh.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        headerParams.topMargin = -mHeaderHeight;
        // Uses super.addView, because the overridden addView would put the header inside T.
        super.addView(mHeader, -1, headerParams);
        mRefreshableView = createRefreshableView(context);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setState(State.RESET);
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * Children given in an XML layout arrive here after construction and are moved into T, which
     * works only when T is a ViewGroup.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public void onRefreshComplete() {
        // Does nothing while already RESET, so a repeated call is harmless.
        if (mState != State.RESET) {
            scrollTo(0, 0);
            setState(State.RESET);
        }
    }

    private void setState(State state) {
        // The header text is set on every call, but the pull listener hears only real state
        // changes.
        mHeader.setText(state == State.RELEASE_TO_REFRESH ? "松开刷新" : state == State.REFRESHING ? "正在刷新…" : "下拉刷新");
        if (state != mState) {
            mState = state;
            if (mOnPullEventListener != null) {
                mOnPullEventListener.onPullEvent(this, state, Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == State.RESET) {
            float dy = ev.getY() - mDownY;
            // Takes the gesture only while idle, with T at its top, and for a drag that goes down
            // farther than the touch slop and more than it goes sideways.
            return mRefreshableView.getScrollY() == 0 && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == State.REFRESHING) {
            // No pull can start while a refresh runs; onRefreshComplete() must end it first.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return mRefreshableView.getScrollY() == 0;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, never negative. Dragging 300 px down pulls 150, which
                // is more than a 120 px header and arms RELEASE_TO_REFRESH. Dragging 150 px pulls
                // 75 and stays PULL_TO_REFRESH.
                int pull = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
                scrollTo(0, -pull);
                setState(pull == 0 ? State.RESET : pull > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so an armed pull starts a refresh either way.
            case MotionEvent.ACTION_CANCEL:
                if (mState == State.RELEASE_TO_REFRESH) {
                    // Keeps the header fully in view while refreshing.
                    scrollTo(0, -mHeaderHeight);
                    setState(State.REFRESHING);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    scrollTo(0, 0);
                    setState(State.RESET);
                }
                return true;
        }
        return false;
    }
}
