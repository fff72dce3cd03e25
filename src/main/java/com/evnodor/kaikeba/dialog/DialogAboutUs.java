/*
 * Shows the app's about page as a full-window dialog that renders a bundled HTML page in a
 * WebView. The static show method closes any earlier instance and returns the new one, or null if
 * building or showing it throws. Showing the dialog runs onCreate, which binds the title bar views
 * in initView before initData sizes the top bar, because initData uses the view that initView
 * looks up. The back arrow dismisses the dialog, and onStop halts any page that is still loading.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

public class DialogAboutUs extends Dialog implements View.OnClickListener {

	/**
	 * Latest instance made by show. It is shared by all callers and is used to close the previous
	 * dialog before a new one opens.
	 */
	public static DialogAboutUs mInstance;
	private int time = 60;
	private final static int RETRY_INTERVAL = 60;
	Context context;

	public DialogAboutUs(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static DialogAboutUs show(Context context) {
		try {
			// The earlier dialog is handed to Tools.dimissDialog before the field is overwritten,
			// so it is not left open without a reference.
			Tools.dimissDialog(mInstance);
			mInstance = new DialogAboutUs(context, R.style.ThemeWHITE);
			mInstance.context = context;
			mInstance.show();
		} catch (Exception e) {
			// A failure leaves the field null, so callers must check the returned value before
			// using it.
			mInstance = null;
		}
		return mInstance;
	}

	private TextView title_name,tv_view_top;
	private ImageView title_back;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		getWindow().setBackgroundDrawable(null);
		PushAgent.getInstance(context).onAppStart();
		initView();
		initData();
	}


	private void initData(){
		tv_view_top.setBackgroundColor(Color.WHITE);
		// The white spacer takes the status bar's height so the content starts below it, and dark
		// status text keeps the icons visible against white.
		ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(getContext()));
		StatusBarUtil.setDialogStatusTextColorDark(this);
	}


	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		tv_view_top = (TextView) findViewById(R.id.tv_view_top);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_name.setText(R.string.about_we);

		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);

		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		if (settings != null) {
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setBuiltInZoomControls(false);
		}

		// The page is read from the APK's assets folder, so it shows without a network connection.
		webview.loadUrl("file:///android_asset/about.html");
		webview.setWebViewClient(new webViewClient());
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	protected void onPause() {
		webview.pauseTimers();
		MobclickAgent.onPageEnd("关于我们页面");
		MobclickAgent.onPause(context);
	}

	protected void onResume() {
		webview.resumeTimers();
		MobclickAgent.onPageStart("关于我们页面");
		MobclickAgent.onResume(context);
		ZhugeSDK.getInstance().init(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// The null check covers a stop that comes before initView has looked up the WebView.
		if (webview != null) {
			webview.stopLoading();
		}
		super.onStop();
	}

	protected void onDestroy() {
		if (webview != null) {
			webview.destroy();
		}
	}
}
