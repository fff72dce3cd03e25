/*
 * A WebView subclass that adds no behaviour of its own; PullToRefreshWebView creates it as its
 * refreshable view.
 */
package com.evnodor.kaikeba.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the pull-to-refresh page.
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
