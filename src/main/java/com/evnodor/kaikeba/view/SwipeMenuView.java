/*
 * Lays out child 0 at full width and places the menu children beyond the right edge for a left
 * swipe, or beyond the left edge otherwise. It reveals them by scrolling the whole group sideways.
 * onSwipeTouch follows a gesture from down to up: it claims the gesture once the horizontal move
 * passes the touch slop and outweighs the vertical one, holds the scroll within the menu's width,
 * and on release snaps open or shut around the halfway point. Both touch hooks feed it, and a
 * parent list may call it too.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row that a horizontal swipe slides aside to show its menu: child 0 is the content, the other
 * children are the menu, beside the content on the right (left swipe) or on the left.
 */
public class SwipeMenuView extends ViewGroup {
    /** iOS style: while the menu is open, a touch on the row only closes it. */
    private boolean ios;
    private boolean leftSwipe = true;
    private final int touchSlop;
    private float downX, downY;
    /**
     * The scroll at touch-down, so a drag carries on from a menu that is already open.
     */
    private int downScroll;
    private boolean dragging, closing;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system slop scaled for the screen; a smaller movement counts as a tap, not a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuView setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuView setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        // Resets to closed, because a scroll offset toward one side means nothing for the other.
        scrollTo(0, 0);
        requestLayout();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (i == 0) {
                // The content takes exactly the row's width, so the menu starts just outside the
                // row.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
                // The row's height comes from the content alone, and each menu child is forced to
                // it.
                height = child.getMeasuredHeight();
            } else {
                // A menu child with a fixed pixel width gets exactly that width; MATCH_PARENT and
                // WRAP_CONTENT are negative and are measured unconstrained.
                child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child coordinates are relative to this view, so x starts at the row's width. For
        // example, a width of 1080 with menus of 200 and 150 places them at 1080–1280 and
        // 1280–1430; without leftSwipe they go to -200–0 and -350–-200.
        int x = leftSwipe ? r - l : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (i == 0) {
                child.layout(0, 0, w, child.getMeasuredHeight());
            } else if (leftSwipe) {
                child.layout(x, 0, x + w, child.getMeasuredHeight());
                x += w;
            } else {
                child.layout(x - w, 0, x, child.getMeasuredHeight());
                x -= w;
            }
        }
    }

    /**
     * Sums the menu children only; it is 0 when the row holds just its content.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    public void close() {
        scrollTo(0, 0);
    }

    /**
     * Follows a touch gesture (from this row or from the list that holds it); true once the
     * gesture belongs to the swipe.
     */
    public boolean onSwipeTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                // In iOS mode a touch on an open row is a close request; from the down event on,
                // this returns true, so the children never see that touch.
                closing = ios && downScroll != 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Both conditions are needed, so a mostly vertical move stays with the list's
                // scrolling.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps the parent list from intercepting the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int max = menuWidth();
                    // A leftward drag gives a negative dx and a larger scroll. With leftSwipe and
                    // a 350 px menu, dx = -500 from closed clamps to 350, and dx = +100 clamps to
                    // 0.
                    scrollTo(Math.max(leftSwipe ? 0 : -max, Math.min(leftSwipe ? max : 0, downScroll - (int) dx)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half the menu width the menu opens fully, otherwise it closes; for a
                    // 350 px menu, 350 / 2 is 175 in integer maths, so a scroll of 176 opens and
                    // 175 closes.
                    boolean open = Math.abs(getScrollX()) > menuWidth() / 2;
                    scrollTo(open ? (leftSwipe ? menuWidth() : -menuWidth()) : 0, 0);
                } else if (closing) {
                    close();
                }
                break;
        }
        // True keeps the event with this view: onInterceptTouchEvent takes it from the children,
        // and onTouchEvent consumes it.
        return dragging || closing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children get touches until a swipe or close begins; after that this view takes the
        // gesture, and the children receive a cancel.
        return onSwipeTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no swipe is under way, the standard View handling runs, so a clickable row still
        // gets its clicks.
        return onSwipeTouch(ev) || super.onTouchEvent(ev);
    }
}
