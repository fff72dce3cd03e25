/*
 * Shows the bundled user agreement page from the app's assets in a WebView with JavaScript and
 * file access enabled, under a title bar whose back button finishes the activity. The activity
 * registers itself with MyApplication in onCreate and removes itself in onDestroy. The lifecycle
 * methods pause and resume WebView timers alongside the analytics page events, null-checking the
 * WebView first. Loading stops in onStop.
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

public class H5AgreementActivity extends Activity implements View.OnClickListener {
    private TextView title_name;
    private WebView webview;
    private ImageView title_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greement);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        initView();
    }

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_content);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name.setText(R.string.user_agreement);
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
        // The asset is loaded before the WebViewClient is set. Links followed later go through
        // webViewClient, which keeps them in this WebView.
        webview.loadUrl("file:///android_asset/agrement.html");
        webview.setWebViewClient(new webViewClient());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check lets pause and resume run even when initView never assigned the WebView.
        if (webview != null) {
            webview.pauseTimers();
        }
        MobclickAgent.onPageEnd("协议页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) {
            webview.resumeTimers();
        }
        MobclickAgent.onPageStart("协议页面");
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
            // Loading the URL here and returning true keeps every navigation inside this WebView.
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
        ((MyApplication) getApplication()).removeActivity(this);
        // The activity leaves the MyApplication registry before the WebView is destroyed and
        // super.onDestroy runs.
        if (webview != null)
            webview.destroy();
        super.onDestroy();
    }
}
