/*
 * Shows a bundled HTML page from the app's assets in a WebView with JavaScript and file access
 * enabled, under a title bar whose back button finishes the activity. The lifecycle methods pause
 * and resume WebView timers together with the analytics page events, stop loading in onStop and
 * destroy the WebView in onDestroy.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

public class H5AboutActivity extends Activity implements View.OnClickListener {
    private TextView title_name;
    private WebView webview;
    private ImageView title_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        PushAgent.getInstance(this).onAppStart();
        initView();
    }

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_content);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name.setText(R.string.about_we);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        //webview控制
        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(false);
        }
        // The page is loaded before the WebViewClient is set. Links followed later go through
        // webViewClient, which loads each URL in this same WebView.
        webview.loadUrl("file:///android_asset/about.html");
        webview.setWebViewClient(new webViewClient());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers acts on every WebView in the process, not only this one; onResume starts
        // them again.
        webview.pauseTimers();
        MobclickAgent.onPageEnd("关于我们页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.resumeTimers();
        MobclickAgent.onPageStart("关于我们页面");
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    private class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void onStop() {
        if (webview != null)
            webview.stopLoading();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // destroy runs before super.onDestroy and releases the WebView's resources as the activity
        // finishes.
        if (webview != null)
            webview.destroy();
        super.onDestroy();
    }

}
