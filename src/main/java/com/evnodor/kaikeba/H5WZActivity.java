/*
 * Shows an article, activity, video or other item page in a WebView, adding the stored user token
 * to the address as a token query parameter, and offers a share button in the title bar. initView
 * reads the intent extras by type, builds the address, configures the WebView, loads the page and
 * installs the shared webViewClient. onResume runs initView again only when the stored token
 * differs from the one used, so the page is rebuilt after the session changes. Sharing for type
 * "web" fetches the title, description and cover image from a detail endpoint chosen by words in
 * the address, while other types share the values received in the extras. Each logged or shared
 * address has the token part removed first.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.dialog.DialogShareCourser;
import com.evnodor.kaikeba.model.outmodel.GetActivityContentOutModel;
import com.evnodor.kaikeba.model.outmodel.GetArticalContentOutModel;
import com.evnodor.kaikeba.model.outmodel.GetAudeoContentOutModel;
import com.evnodor.kaikeba.model.outmodel.GetShareContentOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.webViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class H5WZActivity extends Activity implements View.OnClickListener{
	private ImageView title_back,img_share;
	private TextView title_name;
	private WebView webview;
	/**
	 * Full address including "?token=" plus the token; refresh buttons and the share endpoint
	 * choice both use this form.
	 */
	String url;
	String type;
	/**
	 * title, des and img are the share content, filled from extras or overwritten by a detail
	 * response.
	 */
	String title;
	String des;
	String img;
	private MyVolley volley;
	DataManager dataManager;
	String courseId;
	/**
	 * Token value put into url; onResume compares the stored token against it.
	 */
	String token;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greement);// 加载视图
		getWindow().setBackgroundDrawable(null);
		((MyApplication) getApplication()).addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		volley = MyVolley.getInstance(this);
		dataManager = DataManager.getInstance(this);
		initView();
		
	}
	
	private void initView(){
		Intent intent = getIntent();
		token = dataManager.getUser_Token();
		if(token==null){
			// With no stored token the value "0" is used, and onResume applies the same
			// substitution so the comparison stays consistent.
			token = "0";
		}
		if(intent!=null){
			type = intent.getStringExtra("type");
			if(type!=null){
				if(type.equals("web")){
					// The address is the extra followed by the token parameter; for example "a/b"
					// with token "t1" becomes "a/b?token=t1".
					url = intent.getStringExtra("url")+"?token="+token;		
					courseId = intent.getStringExtra(H5CouresInfoActivity.Coures_ID);
				}
				else{
					// Types other than "web" also take the share title, description and image from
					// the extras.
					url = intent.getStringExtra("url")+"?token="+token;
					title = intent.getStringExtra("name");
					des = intent.getStringExtra("des");
					img = intent.getStringExtra("img");
					courseId = intent.getStringExtra(H5CouresInfoActivity.Coures_ID);
					// 日志中不输出用户令牌
					ConnectServer.Print("文章详情页地址"+url.replace("?token="+token, ""));
				}
				
			}
			else{
				// With no type the share button stays unchanged, since it is only made visible
				// when a type is given.
				url = intent.getStringExtra("url")+"?token="+token;
			}
		}
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setImageDrawable(getResources().getDrawable(R.drawable.icon_info_share));
		img_share.setOnClickListener(this);
		if(type!=null){
			img_share.setVisibility(View.VISIBLE);
		}
		title_name.setText("");
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		
		WebSettings setting = webview.getSettings();
		if (setting != null) {
			setting.setJavaScriptEnabled(true);
			setting.setAllowFileAccess(true);
			setting.setBuiltInZoomControls(false);
		}
		// Removing the exact "?token=" plus token text turns "a/b?token=t1" into "a/b" in the log.
		ConnectServer.Print("文章地址"+(url == null ? null : url.replace("?token="+token, "")));
		if(url!=null){
			webview.loadUrl(url);
		}
		// Every run of initView installs a new client, passing the decor view and this activity as
		// its listener.
		webview.setWebViewClient(new webViewClient(this, this
				.getWindow().getDecorView(), webview,this));// 设置监听
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		dataManager = DataManager.getInstance(this);
		// The page is loaded again only when the session changed while it was away (a login from the page).
		if(!(dataManager.getUser_Token() == null ? "0" : dataManager.getUser_Token()).equals(token)){
			initView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.tv_not_net_refresh:
			webview.loadUrl(this.url);
			Tools.setLoading(this, this.getWindow().getDecorView(),
					Tools.Loading, this);
			break;
		case R.id.tv_error_refresh:
			webview.loadUrl(this.url);
			Tools.setLoading(this, this.getWindow().getDecorView(),
					Tools.Loading, this);
			break;
		case R.id.img_share:
			// Checks run on the full address: "activity" is tested before "article", and any other
			// web address is treated as a video detail.
			if(type.equals("web")){
				if(url.contains("activity")){
					getActivityDetailInfo();
				}
				else if(url.contains("article")){
					getArticalInfo();
				}
				else{
					getAudiioInfo();
				}
			}else{
				getShareContent();
			}
			
			break;
		}
	}
	
	/**
	 * Uses the title, description and image from the extras, with the token removed from the
	 * shared address.
	 */
	private void getShareContent(){
		new GetShareContentOutModel(title, des, url, img);
		// 分享地址不带用户令牌
		DialogShareCourser.show(H5WZActivity.this, title, des,
				url.replace("?token="+token, ""), img);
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
	 * Requests /v2/activity/detail/ plus courseId; only a response that passes Tools.isOK and has
	 * data replaces the share fields and opens the dialog, so a failed request opens no dialog.
	 */
	public void getActivityDetailInfo(){
		volley.quest(MyVolley.GET, "/v2/activity/detail/"+courseId,  null,
				null, true, this, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								GetActivityContentOutModel mModel = MapperUtil
										.JsonToT(H5WZActivity.this,
												response.toString(),
												GetActivityContentOutModel.class);
								if (Tools.isOK(H5WZActivity.this, mModel,
										false)) {
									if(mModel.data!=null){
										title = mModel.data.detail.title;
										des = mModel.data.detail.introduce;
										img = mModel.data.detail.cover_image;
										DialogShareCourser.show(
												H5WZActivity.this, title, des,
												url.replace("?token="+token, ""), img);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});
	}

	
	
	/**
	 * Same flow as getActivityDetailInfo, but against the posts detail endpoint and its article
	 * model.
	 */
	public void getArticalInfo() {
		volley.quest(MyVolley.GET, "/v2/posts/detail/"+courseId,  null,
				null, true, this, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								GetArticalContentOutModel mModel = MapperUtil
										.JsonToT(H5WZActivity.this,
												response.toString(),
												GetArticalContentOutModel.class);
								if (Tools.isOK(H5WZActivity.this, mModel,
										false)) {
									if(mModel.data!=null){
										title = mModel.data.detail.title;
										des = mModel.data.detail.introduce;
										img = mModel.data.detail.cover_image;
										DialogShareCourser.show(
												H5WZActivity.this, title, des,
												url.replace("?token="+token, ""), img);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});

	}
	
	/**
	 * Same flow against the videos detail endpoint, mapping the reply into
	 * GetAudeoContentOutModel.
	 */
	public void getAudiioInfo() {
		volley.quest(MyVolley.GET, "/v2/videos/detail/"+courseId,  null,
				null, true, this, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								GetAudeoContentOutModel mModel = MapperUtil.JsonToT(
										H5WZActivity.this,
										response.toString(),
										GetAudeoContentOutModel.class);
								if (Tools.isOK(H5WZActivity.this,
										mModel, false)) {
									if(mModel.data!=null){
										title = mModel.data.detail.title;
										des = mModel.data.detail.introduce;
										img = mModel.data.detail.cover_image;
										DialogShareCourser.show(
												H5WZActivity.this, title, des,
												url.replace("?token="+token, ""), img);
									}
									
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});

	}
}
