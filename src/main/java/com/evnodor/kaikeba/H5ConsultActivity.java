/*
 * Shows a consultation page in a WebView, opened from other screens with an intent that carries an
 * entry tag, an optional page address and a course id. onCreate reads those extras and, when a
 * course id is set and the user is logged in, writes a consult-click row to the local statistics
 * database. initView then builds the address and starts loading it. MywebViewClient and its chrome
 * client switch the overlay on the decor view between the loading, loaded and network-error states
 * through Tools.setLoading, and onClick reloads the same url from those overlays. The lifecycle
 * callbacks pause, resume, stop and destroy the WebView and report page timing to analytics.
 */
package com.evnodor.kaikeba;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnodor.kaikeba.model.inmodel.statistics.ConsultClicksInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * @类名称：H5ConsultActivity
 * @类描述：跳转到快商通界面
 */
public class H5ConsultActivity extends Activity implements View.OnClickListener {

	private WebView webview; // 快商通webview
	/**
	 * Default entry tag. onCreate overwrites it from the intent whenever an intent is present, so
	 * it ends up holding whatever the Location extra holds.
	 */
	private String location = "kcjs"; // 用于标识从哪里进入的快商通
	private String url; // 快商通的页面
	private String consult_url; // h5获取的快商通url
	private DataManager dataManager;
	private int coures_id = 0; // 课程id，用于统计
	private DBStatisticsOpenHepler dbStatisticsOpenHepler;

	// 用于数据统计，表明从某课程点击进入快商通
	public static final String BaoMing = "baoming-android";
	/**
	 * Entry tags that callers pass as the Location extra. On the default page the sText parameter
	 * becomes APP_ plus the tag, for example "APP_kcjs-android".
	 */
	public static final String kcjs = "kcjs-android";
	public static final String wdkc = "wdkc-android";
	public static final String zfsb = "zfsb-android";
	public static final String bmsb = "bmsb-android";
	public static final String qkcg = "qkcg-android";
	public static final String sfxfcg = "sfxfcg-android";
	public static final String sxsjcg = "sxsjcg-android";
	public static final String kcxx = "kcxx-android";

	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String Location = "Location";
	public static final String Consult_URL = "Consult_URL";
	public static final String Coures_ID = "Coures_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult);
		getWindow().setBackgroundDrawable(null);
		// 接收消息和点击事件
		PushAgent.getInstance(H5ConsultActivity.this).onAppStart();
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		tintManager.setStatusBarTintResource(R.color.transparent);
		dataManager = DataManager.getInstance(H5ConsultActivity.this);
		Intent intent = getIntent();
		if (intent != null) {
			location = intent.getStringExtra(Location);
			consult_url = intent.getStringExtra(Consult_URL);
			coures_id = intent.getIntExtra(Coures_ID, 0);
		}
		// A course id of 0 is the getIntExtra default and means no course was passed, so only
		// course visits by logged-in users are counted. The timestamp is in seconds.
		if (coures_id != 0 && dataManager.getLoginState()) {
			dbStatisticsOpenHepler = new DBStatisticsOpenHepler(
					H5ConsultActivity.this);
			// 11：咨询点击统计
			dbStatisticsOpenHepler.addStatistic(
					DBStatisticsOpenHepler.TYPE_5_consult_clicks_u,
					new ConsultClicksInfo(coures_id, 1, System
							.currentTimeMillis() / 1000));
		}
		initView();

	}

	/**
	 * 类描述：初始化UI
	 */
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);

		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.img_call).setOnClickListener(this);
		// 设置支持javascript
		WebSettings webSettings = webview.getSettings();
		//如果不为Null
		if (null != webSettings) {
			// 开启javascript支持
			webSettings.setJavaScriptEnabled(true);
			// 关闭file支持
			webSettings.setAllowFileAccess(false);
			// 关闭内置缩放装置
			webSettings.setBuiltInZoomControls(false);
		}
		// An empty consult_url selects the default consult page tagged with location; otherwise
		// the passed address is loaded with an http prefix.
		if (StringTools.isEmpty(consult_url)) {
			// 加载快商通的url
			url = ConnectServer.H5_IP + "/consult?cas=YOUR_CAS_ID&fi=YOUR_FI_ID&sText=APP_"
					+ location;
		} else {
			url = "http://" + consult_url;
		}

		// 开始加载界面
		webview.loadUrl(url);
		// 设置用于处理各种通知、请求事件的类,重写下、点击事件
		webview.setWebViewClient(new MywebViewClient(H5ConsultActivity.this,
				getWindow().getDecorView(), webview, this));
		// 正在加载
		Tools.setLoading(H5ConsultActivity.this, getWindow().getDecorView(),
				Tools.Loading, this);
	}

	/**
	 * Sets or clears the translucent-status bit in the window attributes and then reapplies them.
	 * The flag needs API 19.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers acts on every WebView in the process, so it is paired with resumeTimers in
		// onResume.
		if (webview != null)
			webview.pauseTimers();
		// MobclickAgent
		MobclickAgent.onPageEnd("咨询页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webview != null)
			webview.resumeTimers();
		// MobclickAgent
		MobclickAgent.onPageStart("咨询页面");
		MobclickAgent.onResume(this);
		// zhugeIO
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	/**
	 * 类描述：页面点击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both refresh ids belong to the overlays shown by Tools.setLoading, which gets this
		// activity as its listener. They reload the stored url and show the loading state again.
		case R.id.tv_error_refresh:// 刷新
			webview.loadUrl(url);
			Tools.setLoading(H5ConsultActivity.this, getWindow()
					.getDecorView(), Tools.Loading, this);
			break;
		case R.id.tv_not_net_refresh:// 没有网络刷新
			webview.loadUrl(url);
			// 正在加载
			Tools.setLoading(H5ConsultActivity.this, getWindow()
					.getDecorView(), Tools.Loading, this);
			break;
		case R.id.img_call:// 拨打电话
			MobclickAgent.onEvent(this, "wdkc_zx_call");
			String dTel = "010-55501234";
			// ACTION_DIAL only opens the dialer with the number filled in, with spaces removed, so
			// no call is placed from here.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ dTel.replace(" ", "")));
			startActivity(intent);
			break;
		case R.id.img_back:// 返回
			// The event name embeds the course id; course 12 gives "course_12_zx_back".
			MobclickAgent.onEvent(this, "course_"+coures_id+"_zx_back");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 类描述：自定义webview的WebViewClient
	 * 
	 */
	public class MywebViewClient extends WebViewClient {
		/**
		 * Keeps the context, the decor view and the listener so it can swap overlays. isError is
		 * shared with the chrome client created in the constructor.
		 */
		private Context context; // 内容
		private View.OnClickListener listener; // 点击事件
		private View view; // 更换界面的view
		// 判断是否网络出错
		private boolean isError = false;
		// 快商通webview
		private WebView webView;

		public MywebViewClient(Context context, View view, WebView webView,
				View.OnClickListener lis) {
			super();
			this.context = context;
			this.view = view;
			this.listener = lis;
			this.webView = webView;
			// Progress above 30 counts as loaded. The overlay switches to success only if no error
			// was reported for the current load and the device has a network, so later progress
			// does not hide an error overlay.
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					if (newProgress > 30) {
						if (!isError) {
							if (NetworkUtils.isNetWork(MywebViewClient.this.context)) {
								Tools.setLoading(MywebViewClient.this.context,
										MywebViewClient.this.view,
										Tools.Load_Success,
										MywebViewClient.this.listener);
							}
						}
					}
				}
			});
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every link itself instead of passing it to
			// another app.
			super.shouldOverrideUrlLoading(view, url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Sets the flag before showing the error overlay so onProgressChanged stops replacing
			// it. onPageStarted clears the flag for the next load.
			isError = true;
			Tools.setLoading(context, this.view, Tools.Load_Net_Error, listener);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isError = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (webview != null) {
				// After each page finishes, defines MHinit in the page and then calls it. MHinit
				// hides the element with id fixedTop and adds 54px of bottom padding to wrapper.
				// The definition has to be loaded before the call.
				webView.loadUrl("javascript:function MHinit(){var topBar=document.getElementById(\"fixedTop\");topBar.style.display=\"none\";var cObj=document.getElementById(\"wrapper\");cObj.style.paddingBottom=\"54px\";}");
				webView.loadUrl("javascript:MHinit()");
				super.onPageFinished(view, url);
			}
		}
	}

	@Override
	protected void onStop() {
		// Stops any load still in progress when the screen is hidden.
		if (webview != null)
			webview.stopLoading();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity is torn down.
		if (webview != null)
			webview.destroy();
		super.onDestroy();
	}
}
