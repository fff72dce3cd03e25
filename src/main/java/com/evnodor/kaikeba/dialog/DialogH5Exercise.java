/*
 * Full-screen dialog that shows a course exercise page in a WebView. show() keeps a single static
 * instance and sets the course id, node id and node name before show(), so that onCreate can read
 * them. It then calls onResume to resume WebView timers. initView builds the page URL from those
 * ids and the user's token, loads it and shows a loading view. The refresh buttons reload the same
 * URL, and onStop stops and destroys the WebView and clears the static instance.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.webViewClient;

public class DialogH5Exercise extends Dialog implements View.OnClickListener{
	public static DialogH5Exercise mInstance;
	private Context context;
	private TextView title_name;
	private ImageView img_back;

	private int coures_id;
	private int node_id;
	private String node_name;
	private WebView webview;
	private String url;
	private DataManager dataManager;
	
	public static DialogH5Exercise show(Context context, int coures_id,int node_id,
								   String node_name) {
		// Any exception while building or showing the dialog clears mInstance and returns null.
		try{
			Tools.dimissDialog(mInstance);
		mInstance = new DialogH5Exercise(context,R.style.FullScreenDialog);
		mInstance.coures_id = coures_id;
		mInstance.node_id = node_id;
		mInstance.node_name = node_name;
		mInstance.show();
		mInstance.onResume();
		return mInstance;
		}catch (Exception e){
			mInstance=null;
			return null;
		}
	}

	public DialogH5Exercise(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dioalog_h5_exercise);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		dataManager = DataManager.getInstance(context);
		initView();
		DialogUtils.setDialogStatuBars(this);
	}

	private void initView() {
		title_name = (TextView)findViewById(R.id.title_content);
		img_back = (ImageView)findViewById(R.id.title_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		title_name.setText(node_name);
		webview = (WebView) findViewById(R.id.webview);
		
		findViewById(R.id.tv_back).setOnClickListener(this);

		WebSettings settings = webview.getSettings();
		if (settings != null) {
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setBuiltInZoomControls(false);
		}
		// The H5_Exercise format receives the course id, the user token and the node id in that
		// order, so the argument order must match its placeholders.
		url = String.format(ConnectServer.H5_Exercise,coures_id,dataManager.getUser_Token(),node_id);
		ConnectServer.Print("随堂练习 course " + coures_id + " node " + node_id);
		webview.loadUrl(url);
		// This dialog is handed in as the click listener, matching the refresh ids handled in
		// onClick.
		webview.setWebViewClient(new webViewClient(context,getWindow().getDecorView(),webview,this));
		Tools.setLoading(context,getWindow().getDecorView(), Tools.Loading,this);
	}
	
	/**
	 * Called from show() after onCreate has created the WebView.
	 */
	protected void onResume() {
		webview.resumeTimers();
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
            case R.id.title_back:
               dismiss();

                break;
            case R.id.tv_not_net_refresh:
	        case R.id.tv_error_refresh:
                // Reloads only once initView has set up the WebView and the URL, then shows the
                // loading view again.
                if(webview != null && url!=null) {
                    webview.loadUrl(url);
                    Tools.setLoading(context,getWindow().getDecorView(), Tools.Loading,this);
                }
	    	break;
        }
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// The WebView is destroyed here, so a stopped instance cannot load again; show() builds a
		// fresh dialog each time.
		if(webview!=null){
			webview.stopLoading();
		}
		if (webview != null) {
			webview.destroy();
	      }
		onDestory();
	}
	public static void onDestory(){
		if(mInstance!=null){
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
