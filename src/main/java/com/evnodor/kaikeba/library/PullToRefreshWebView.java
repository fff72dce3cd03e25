/*
 * Pull-to-refresh around a web page. The base constructor calls createRefreshableView, which here
 * returns an ObservableWebView, before this subclass's own initialisation runs.
 */
package com.evnodor.kaikeba.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        return new ObservableWebView(context);
    }
}
