package com.evnodor.kaikeba.view.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

/**
 * Pull To Zoom View Interface Define.
 */
public interface IPullToZoom<T extends View> {

    /**
     * Get HeaderView.
     * @return View
     */
    public View getHeaderView();

    /**
     * Get PullRootView.
     * @return T
     */
    public T getPullRootView();

    /**
     * Get ZoomView.
     * @return View
     */
    public View getZoomView();

    /**
     * Handle attribute value, expanding the xml tag.
     * @param localTypedArray TypedArray
     */
    public void handleStyledAttributes(TypedArray localTypedArray);

    /**
     * IS HideHeader
     * @return bool
     */
    boolean isHideHeader();

    /**
     * is parallax
     * @return bool
     */
    boolean isParallax();

    /**
     * is enable pull to zoom
     * @return bool
     */
    boolean isPullToZoomEnabled();

    /**
     * is zooming.
     * @return bool
     */
    boolean isZooming();
}
