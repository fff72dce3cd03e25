/*
 * Shows a web page in a WebView under a title bar with a back button, taking the address from the
 * intent extra named by URL. onResume sets up the WebView and, unless a page is already shown
 * without error, loads the address and installs a new MywebViewClient. That client's progress and
 * error callbacks switch the loading, success or error state through Tools.setLoading on the
 * window's decor view. The activity is the click listener for the back button and for the refresh
 * buttons, which reload the same address. WebView timers pause and resume with the activity,
 * loading stops in onStop and the WebView is destroyed in onDestroy.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

public class H5PlayActivity extends Activity implements View.OnClickListener {

	/**
	 * Key of the intent extra that carries the page address; it is public, static and not final.
	 */
	public static String URL = "URL";
	private ImageView title_back;
	private TextView title_name;
	private String url = "";
	private WebView webview;
	private MywebViewClient client;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_play);// 加载视图
		getWindow().setBackgroundDrawable(null);
		((MyApplication) getApplication()).addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(URL);

		}
		initView();

	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_name.setText(R.string.info);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webview != null) {
			webview.pauseTimers();
		}
		MobclickAgent.onPageEnd("H5视频播放");
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webview != null) {
			webview.resumeTimers();
		}
		MobclickAgent.onPageStart("H5视频播放");
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(getApplicationContext());

		// 配置WebView设置
		WebSettings setting = webview.getSettings();
		if (setting != null) {
			setting.setJavaScriptEnabled(true);
			setting.setAllowFileAccess(true);
			setting.setBuiltInZoomControls(false);
		}

		// 页面已显示（未出错、加载层已隐藏）时再回到此页，保留页面与播放进度
		if (client != null && !client.isError
				&& findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE) {
			return;
		}
		// 没有协议头时补上 http://
		if (url == null || !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		webview.loadUrl(url);
		// The client is created on every full reload, and its constructor also replaces the
		// WebChromeClient; onResume reads this client's isError on the next resume.
		webview.setWebViewClient(client = new MywebViewClient(this, this.getWindow()
				.getDecorView(), webview, this));
		// The loading state stays until the chrome client reports more than 30 percent progress or
		// an error arrives.
		Tools.setLoading(this, this.getWindow().getDecorView(),
				Tools.Loading, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Both refresh buttons reload the current address and keep the existing client, whose
		// isError is cleared again in onPageStarted.
		case R.id.tv_not_net_refresh:
			webview.loadUrl(url);
			Tools.setLoading(this, this.getWindow().getDecorView(),
					Tools.Loading, this);
			break;
		case R.id.tv_error_refresh:
			webview.loadUrl(url);
			Tools.setLoading(this, this.getWindow().getDecorView(),
					Tools.Loading, this);
			break;
		}
	}

	@Override
	protected void onStop() {
		if (webview != null) {
			webview.stopLoading();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).removeActivity(this);
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Reports page state into the overlay: an error sets the network-error state, and progress
	 * above 30 percent with no error and an available network sets the success state.
	 */
	public class MywebViewClient extends WebViewClient {
		private Context context;
		private View.OnClickListener listener;
		private View view;
		/**
		 * Set by onReceivedError and cleared by onPageStarted; it stops the progress callback from
		 * hiding an error and tells onResume whether to reload.
		 */
		private boolean isError = false;
		private WebView webView;

		public MywebViewClient(Context context, View view, WebView webView,
				View.OnClickListener listener) {
			super();

			this.context = context;
			this.view = view;
			this.listener = listener;
			this.webView = webView;
			this.webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// For example, progress 45 with no error and a network connection gives
					// Load_Success, while progress 20 leaves the loading state showing.
					if (newProgress > 30) {
						if (!isError
								&& NetworkUtils.isNetWork(MywebViewClient.this.context)) {
							Tools.setLoading(MywebViewClient.this.context,
									MywebViewClient.this.view, Tools.Load_Success,
									MywebViewClient.this.listener);
						}
					}
				}
			});
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every link followed inside this
			// WebView.
			view.loadUrl(url);
			return true;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			isError = true;
			Tools.setLoading(context, this.view, Tools.Load_Net_Error,
					listener);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isError = false;
		}

	}

}
