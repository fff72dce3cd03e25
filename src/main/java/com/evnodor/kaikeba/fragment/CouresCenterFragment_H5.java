/*
 * Shows a course-center screen meant to hold a WebView, and keeps the WebView's timers and loading
 * tied to the fragment's pause, resume, stop and destroy steps. The nested WebViewClient handles
 * page links itself. Plain http(s) links open in an outside viewer, and other links are split on
 * "/" to pick a course-intro, course-study or practice activity. The static isClick flag is shared
 * by the fragment and the client as a two-second guard. Each resume and each handled link clears
 * the flag, so link taps are ignored until a delayed runnable sets it back to true.
 */
package com.evnodor.kaikeba.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evnodor.kaikeba.CouresActivity;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.H5CouresInfoActivity;
import com.evnodor.kaikeba.LoginActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.library.ObservableWebView;
import com.evnodor.kaikeba.library.PullToRefreshWebView;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.Tools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

 public class CouresCenterFragment_H5 extends Fragment implements
		 View.OnClickListener {

	public static final String TAG = "com.cn.CouresCenterFragment";
	
	public Context context;
	/**
	 * Filled lazily by getInstance and kept for the life of the process, so later calls return
	 * this same object.
	 */
	public static CouresCenterFragment_H5 mInstance;
	private LinearLayout ll_logo;
	private String url;
	private PullToRefreshWebView PullToRefreshWebView;
	private ObservableWebView webview;
	private View view;
	private Handler handler = new Handler();
	/**
	 * Static, so every instance and every SampleWebViewClient read and write one shared value.
	 */
	public static boolean isClick = true;
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			isClick = true;
		}
	};
	public static CouresCenterFragment_H5 getInstance() {

		if (mInstance == null) {
			mInstance = new CouresCenterFragment_H5();
		}

		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the layout's root params are not matched to a container.
		view = inflater.inflate(R.layout.fragment_coures_center, null);
		initView(view);
		context =getActivity();
		SystemBarTintManager systemBarTintManager = new SystemBarTintManager(
                getActivity());
        // Tinting is turned off, so the transparent colour set on the next line has no visible
        // effect until tinting is enabled.
        systemBarTintManager.setStatusBarTintEnabled(false);
        systemBarTintManager.setStatusBarTintResource(R.color.transparent);//通知栏所需颜色
		return view;
	}
	@Override
	public void onPause() {
		super.onPause();
		if (webview != null) {
			// pauseTimers pauses JavaScript timers for every WebView in the process, not only this
			// one, so onResume must resume them.
			webview.pauseTimers();
			webview.onPause();
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webview != null) {
			webview.resumeTimers();
			webview.onResume();
		}
		// Link taps are blocked for the first 2000 ms after each resume, until the runnable sets
		// the flag back.
		isClick = false;
		handler.postDelayed(runnable, 2000);
	}

	private void initView(View view) {
	}

	private static class SampleWebViewClient extends WebViewClient {
		private Context context;
		private View view;
		private View.OnClickListener listener;
		private PullToRefreshWebView pullToRefreshWebView;
		/**
		 * Set by onReceivedError and cleared by onPageStarted, so a failed load is not later
		 * marked successful by progress updates.
		 */
		private boolean isError = false;
		private WebView webView;
		public Handler handler = new Handler();
		public Runnable runnable = new Runnable() {

			@Override
			public void run() {
				CouresCenterFragment_H5.isClick = true;
			}
		};

		public SampleWebViewClient(Context context, View v,
				WebView webView, View.OnClickListener listener,
				PullToRefreshWebView pullToRefreshWebView) {
			this.context = context;
			this.view = v;
			this.listener = listener;
			this.pullToRefreshWebView = pullToRefreshWebView;
			this.webView = webView;
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);

					// Any progress above 30 counts as success, so the spinner is hidden well
					// before the page finishes, unless an error came first or the device has no
					// network.
					if (newProgress > 30) {
						if (!isError && NetworkUtils.isNetWork(context)) {
							pullToRefreshWebView.onRefreshComplete();
							Tools.setLoading(context, SampleWebViewClient.this.view,
									Tools.Load_Success, listener);
						}
					}

				}
			});
			dataManager = DataManager.getInstance(this.context);
		}

		private DataManager dataManager;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Within 2000 ms of the last handled link or resume, the tap is swallowed, and
			// returning true keeps the WebView from loading it.
			if (!CouresCenterFragment_H5.isClick) {
				return true;
			}
			CouresCenterFragment_H5.isClick = false;
			handler.postDelayed(runnable, 2000);
			url = URLDecoder.decode(url);
			ConnectServer.Print(url);
			if (url == null)
				return true;
			// The check ignores case, so both "http" and "https" links, in any letter case, go to
			// an outside viewer through ACTION_VIEW.
			if (url.toLowerCase().startsWith("http")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			} else {
				String[] androids = url.split("/");
				if (androids != null && androids.length >2) {
					try {
						if ("courseintro".equals(androids[2])) {
							
							if (androids.length == 5) {
								MobclickAgent.onEvent(context, "kczx_list");
								Intent intent = new Intent(context,
										H5CouresInfoActivity.class);
								intent.putExtra(H5CouresInfoActivity.Coures_ID,
										Integer.parseInt(androids[3]));
								intent.putExtra(H5CouresInfoActivity.Coures_Name,
										androids[4]);
								context.startActivity(intent);
							}
						} else if("coursestudy".equals(androids[2])){
							// Study links need a logged-in user, and otherwise the login screen
							// opens instead; the same holds for practice links below.
							if (dataManager.getLoginState()) {
								if(androids.length == 5){
									MobclickAgent.onEvent(context, "kcjs_dg");
									// Setting this flag before starting the activity signals
									// MyCouresFragment to refresh.
									MyCouresFragment.isRefresh = true;
									Intent intent = new Intent(context,
											CouresStudyActivity.class);
									intent.putExtra("Coures_ID",
											Integer.parseInt(androids[3]));
									intent.putExtra("Sub_ID",
											Integer.parseInt(androids[4]));
									context.startActivity(intent);
								}
							} else {
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);

							}
							
						} else if("coursepractise".equals(androids[2])){
							if (dataManager.getLoginState()) {
								// Practice links must split into exactly 7 parts, yet only the
								// course id at index 3 is passed on.
								if(androids.length == 7){
									MobclickAgent.onEvent(context, "kcjs_dg");
									MyCouresFragment.isRefresh = true;
									Intent intent = new Intent(context,
											CouresActivity.class);
									intent.putExtra("Coures_ID",
											Integer.parseInt(androids[3]));
									context.startActivity(intent);
								
								}
							} else {
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);

							}
						}
					} catch (NumberFormatException e) {
					}
				}
			}
			// Every link that gets past the guard, handled or not, returns true, so the WebView
			// never loads navigated URLs itself.
			return true;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			isError = true;
			pullToRefreshWebView.onRefreshComplete();
			Tools.setLoading(context, this.view, Tools.Load_Net_Error,
					listener);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			isError = false;
		}

	}

	@SuppressWarnings("unused")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets the translucent status flag, and AND with its complement below clears it,
			// leaving the other window flags unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_error_refresh:
			// Both retry buttons reload the stored url and show the loading state again.
			webview.loadUrl(url);
			Tools.setLoading(getActivity(), view, Tools.Loading, this);
			break;
		case R.id.tv_not_net_refresh:
			webview.loadUrl(url);
			Tools.setLoading(getActivity(), view, Tools.Loading, this);
			break;
		}
	}

	
	@Override
	public void onStop() {
		if (webview != null) {
			// Stopping the load before super.onStop keeps a half-loaded page from working in the
			// background.
			webview.stopLoading();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}
}
