/*
 * Main screen activity. onCreate sets up app-wide helpers, saves the display size into
 * MyApplication, and builds a three-page pager whose page is chosen by a RadioGroup of tabs. It
 * also starts a one-shot location fix that is posted to the server when logged in, and binds the
 * push registration id. If that id is not ready yet, the bind waits for the MyReceiver broadcast.
 * onResume refreshes the unread-message badge and consumes two public static flags, isGoMore and
 * GotoCoures_ID. dataManager and volley are assigned in onCreate and are then used by every later
 * callback.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evnodor.kaikeba.adapter.HomePagerAdapter;
import com.evnodor.kaikeba.cc.downloadutil.DownloadController;
import com.evnodor.kaikeba.cc.util.DataSet;
import com.evnodor.kaikeba.common.BaseActivity;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogIndex;
import com.evnodor.kaikeba.fragment.H5XueBaFragment;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.fragment.h5.H5Fragment;
import com.evnodor.kaikeba.fragment.main.CouresCenterFragment;
import com.evnodor.kaikeba.fragment.main.MyUserFragment;
import com.evnodor.kaikeba.fragment.main.Product100Fragment;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.inmodel.LocationInModel;
import com.evnodor.kaikeba.model.inmodel.TokenBindInModel;
import com.evnodor.kaikeba.model.outmodel.GetUnReadMsgOutModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.IMainView;
import com.evnodor.kaikeba.view.MyViewPager;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IMainView, View.OnClickListener {
    private TextView tv_view_top;
    private static final String TAG = "MainActivity";
	public LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private MyVolley volley;
	private DataManager dataManager;
	private PushAgent mPushAgent;
	public static boolean isCheckVerson = false;
	/**
	 * A nonzero value makes the next onResume open CouresActivity for that id and then reset it to
	 * 0, so each request opens the screen only once.
	 */
	public static int GotoCoures_ID = 0;
	private MyViewPager viewpager;
	private List<Fragment> list;
	private RadioGroup mNavigationGroup;
	private H5XueBaFragment mH5XuebaFragment;
	private H5Fragment h5Fragment;
	private MyUserFragment myUserFragment;
	private Product100Fragment product100Fragment;
	private MyCouresFragment myCouresFragment;
	private CouresCenterFragment couresCenterFragment;
	private TextView tv_tips;
	/**
	 * When true at onResume, the rb_More tab is checked and the flag is cleared, so it acts only
	 * once.
	 */
	public static boolean isGoMore;
	public IWXAPI api;
	/**
	 * Passed to MyUserFragment. Any message it receives, whatever its content, checks the Course
	 * Center tab, and the tab listener then shows page 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mNavigationGroup.check(R.id.rb_Course_Center);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Logs the start timestamp in milliseconds for measuring startup time.
		ConnectServer.Print("启动时间=====1" + System.currentTimeMillis());
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_view_tab));
		if (ConnectServer.IS_LOG)
			ZhugeSDK.getInstance().openDebug();
		VideoDownLoadManeger.init(getApplicationContext());
		DBservice.init(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		MobclickAgent.openActivityDurationTrack(false);
		// Creates the location client and, once READ_PHONE_STATE is held, starts a single location
		// request.
		initPosition();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Screen width, height and density are kept as statics on MyApplication for code that has
		// no Activity at hand.
		MyApplication.width = width;
		MyApplication.height = height;
		MyApplication.density = getResources().getDisplayMetrics().density;
		DataSet.init(getApplicationContext());
		DownloadController.init();
		dataManager = DataManager.getInstance(this);
		// Reset to true on every launch, not only on the first one.
		dataManager.setIsPlayTipFrist(true);
		volley = MyVolley.getInstance(this);

		findViewById(R.id.rb_My_Course).setOnClickListener(this);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		// The intro dialog shows only on the first run; the flag is cleared at once so later
		// launches skip it.
		if (dataManager.IsFrist()) {
			DialogIndex.show(this);
			dataManager.setIsFrist(false);
		}
		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		list = new ArrayList<>();
		// This fragment gets its own new Handler, not mHandler, so it cannot switch tabs through
		// it.
		myCouresFragment = MyCouresFragment.getInstance(new Handler());
		product100Fragment = Product100Fragment.newInstance();
		myUserFragment = MyUserFragment.getInstance(mHandler);
		couresCenterFragment = CouresCenterFragment.getInstance();
		// The order here fixes the page indices used by the tab listener: 0 is myCouresFragment, 1
		// is myUserFragment, 2 is product100Fragment.
		list.add(myCouresFragment);
		list.add(myUserFragment);
		list.add(product100Fragment);
		HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), list);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		// A limit of 3 is above the two neighbours any page can have, so all three fragments stay
		// alive while switching.
		viewpager.setOffscreenPageLimit(3);
		// Must run after viewpager and the fragments are assigned, because the tab listener uses
		// both.
		initView();
		mPushAgent = PushAgent.getInstance(this);
		// The push registration id is sent to the server and also kept locally; until the
		// registration completes (MyReceiver) there is none.
		bindPushId();
		// Listens for UPDATE_STATUS_ACTION so the push id can be bound once it becomes available;
		// it is unregistered in onDestroy.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApplication.UPDATE_STATUS_ACTION);
		registerReceiver(myReceiver, filter);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		verifyStoragePermissions(this);
		// Registered here and unregistered in onDestroy together with myReceiver.
		MyNetReceiver.registMyNetReceiver(this);
	}

	/**
	 * Does nothing while the registration id is empty. Otherwise it sends the id to the server and
	 * stores it as the local token. It can run twice, from onCreate and from MyReceiver, and then
	 * binds the same id again.
	 */
	private void bindPushId() {
		if (!StringTools.isEmpty(mPushAgent.getRegistrationId())) {
			bindPushToken(mPushAgent.getRegistrationId());
			dataManager.setToken(mPushAgent.getRegistrationId());
		}
	}

	private void initData() {
		ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(this));
		StatusBarUtil.setStatusTextColor(true, this);
	}

	private void initPosition() {
		 /*申明LoactionClieng 定位定位管理*/
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();

		initPermission();
		/*注册定义监听*/
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	/**
	 * 监听定位
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Skips null results and any longitude of 0 or less; a fix at longitude -3.5 is
			// dropped, for example.
			if (location != null && !(location.getLongitude() <= 0)) {
				// Stored as "latitude,longitude", for example "31.23,121.47".
				dataManager.setLocation(location.getLatitude() + "," + location.getLongitude());
				ConnectServer.Print(dataManager.getLocation());
				if (dataManager.getLoginState()) {
					// LocationInModel takes longitude first, then latitude, both as strings. The
					// server reply is ignored either way.
					volley.quest(MyVolley.POST, "/v2/users/location", new LocationInModel(location.getLongitude() + "", location.getLatitude() + "").toString(), dataManager.getUser_Token(), false, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
				}
			}
		}
	}

	/**
	 * If READ_PHONE_STATE is already granted, location starts at once. Otherwise it starts only
	 * after the user grants it; on denial a toast is shown and no location is requested.
	 */
	private void initPermission() {
		if (PermissionsUtil.hasPermission(this, android.Manifest.permission.READ_PHONE_STATE)) {
			initLocation();
		} else {
			// 若没有权限，申请权限 多个权限放一个字符串数组里即可
			PermissionsUtil.requestPermission(this, new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					initLocation();
				}

				@Override
				public void permissionDenied(@NonNull String[] permissions) {
					Toast.makeText(MainActivity.this, "为了您更好的体验，我们建议打开访问手机状态权限", Toast.LENGTH_SHORT).show();
				}
			}, android.Manifest.permission.READ_PHONE_STATE);
		}
	}

	/**
	 * 定位参数
	 */
	private void initLocation() {
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 123);
		/*创建LocaltionClientOption对象*/
		LocationClientOption locationClientOption = new LocationClientOption();
		// Battery-saving mode with coordinates in bd09ll.
		locationClientOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		locationClientOption.setCoorType("bd09ll");      /*返回的定位结果是百度经纬度*/
		// A span of 0 asks for a single fix rather than periodic updates.
		locationClientOption.setScanSpan(0);
		locationClientOption.setIsNeedAddress(false);
		// GPS is off and no address is needed, so the fix comes from network sources only.
		locationClientOption.setOpenGps(false);
		locationClientOption.setLocationNotify(false);
		locationClientOption.setIgnoreKillProcess(true);
		/*给声明的mLoactionClient对象配置*/
		mLocationClient.setLocOption(locationClientOption);
		/*启动定位*/
		mLocationClient.start();
	}

	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume, so the two calls
		// pair up as one page visit.
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(this);
		// The analytics SDK is initialised on every resume.
		ZhugeSDK.getInstance().init(getApplicationContext());
		// A logged-in user gets a fresh badge count; otherwise the badge is hidden and emptied.
		if (dataManager.getLoginState()) {
			getUnReadMsg();
		} else {
			tv_tips.setVisibility(View.GONE);
			tv_tips.setText("");
		}
		if (isGoMore) {
			mNavigationGroup.check(R.id.rb_More);
			isGoMore = false;
		}
		if (GotoCoures_ID != 0) {
			Intent intent = new Intent(MainActivity.this, CouresActivity.class);
			intent.putExtra("Coures_ID", GotoCoures_ID);
			// Sets the static refresh flag on MyCouresFragment before the course screen opens.
			MyCouresFragment.isRefresh = true;
			startActivity(intent);
			GotoCoures_ID = 0;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ConnectServer.Print("Main:onRestoreInstanceState");
		// Saved state is not restored into this instance. Instead the app's launch activity is
		// started with CLEAR_TOP.
		Intent restartIntent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(restartIntent);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initView() {
		mNavigationGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mNavigationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab logs an analytics event and then selects a page. Course Center and More
				// both show page 0. Course Center also calls myCouresFragment.onResume() directly,
				// and More also clears the image cache.
				switch (checkedId) {
					case R.id.rb_Course_Center:
						MobclickAgent.onEvent(MainActivity.this, "kczx_tab");
						myCouresFragment.onResume();
						viewpager.setCurrentItem(0);
						break;
					case R.id.rb_My_Course:
						MobclickAgent.onEvent(MainActivity.this, "wdkc_tab");
						viewpager.setCurrentItem(1);
						break;
					case R.id.rb_study:
						MobclickAgent.onEvent(MainActivity.this, "study_tab");
						viewpager.setCurrentItem(2);
						break;
					case R.id.rb_More:
						MobclickAgent.onEvent(MainActivity.this, "more_tab");
						viewpager.setCurrentItem(0);
						ImageLoader.getInstance().clearCache();
						break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// product100Fragment handles back first. Only when it returns false is the exit
		// confirmation shown, and its confirm button calls MyApplication.onTerminate.
		if (product100Fragment != null && product100Fragment.onBackPressed()) {

		} else {
			DialogCustomAlert.getIstance(this, Tools.String(this, R.string.is_out),
					Tools.String(this, R.string.no), Tools.String(this, R.string.out), true, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((MyApplication) (MainActivity.this.getApplication())).onTerminate();
						}
					});
		}
	}

	@Override
	public void selectPage(int index) {

	}

	/**
	 * Clicks on rb_My_Course arrive here, but no case handles them; the page switch for that tab
	 * comes from the RadioGroup listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	private MyReceiver myReceiver;

	/**
	 * Fires on UPDATE_STATUS_ACTION and retries the push-id bind, which now succeeds if the
	 * registration id has arrived.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The push registration has completed: bind the id it gave.
			bindPushId();
		}
	}

	/**
	 * Fetches the unread count for the badge. A count of 0 hides it, 5 shows "5", and 150 shows
	 * "99+". A null data field leaves the badge unchanged, and network errors are ignored.
	 */
	public void  getUnReadMsg(){
		volley.quest(MyVolley.GET, "/v2/messages/unread",null, dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				GetUnReadMsgOutModel getUnReadMsgOutModel = MapperUtil.JsonToT(MainActivity.this, response.toString(), GetUnReadMsgOutModel.class);
				if (Tools.isOKMain(MainActivity.this, getUnReadMsgOutModel, false)) {
					if(getUnReadMsgOutModel.data!=null){
						tv_tips.setVisibility(getUnReadMsgOutModel.data.count==0?View.GONE:View.VISIBLE);
						tv_tips.setText(getUnReadMsgOutModel.data.count>99? "99+":""+getUnReadMsgOutModel.data.count);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

	}
	private Handler handler = new Handler();
	/**
	 * Posts the token to the bind endpoint. On a non-OK result or a network error, a Runnable with
	 * no body is posted 5000 ms later.
	 */
	public void bindPushToken(String token) {
		volley.quest(MyVolley.POST, "/v2/push/bind", new TokenBindInModel(token).toString(), dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				OutputBaseModel outModel = MapperUtil.JsonToT(MainActivity.this, response.toString(), OutputBaseModel.class);
				if (Tools.isOKMain(MainActivity.this, outModel, false)) {
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 5000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 5000);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending analytics data is flushed before the activity leaves MyApplication's list.
		ZhugeSDK.getInstance().flush(getApplicationContext());
		((MyApplication) getApplication()).removeActivity(this);
		super.onDestroy();
		// Both receivers are registered together in onCreate, so the non-null myReceiver also
		// guards the network receiver.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			MyNetReceiver.unregistMyNetReceiver(this);
		}
	}

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Only the write permission is checked. If it is missing, both storage permissions are
	 * requested with code 1. Any exception is printed and swallowed, so the caller continues
	 * either way.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		try {
			//检测是否有写的权限
			int permission = ActivityCompat.checkSelfPermission(activity,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				// 没有写的权限，去申请写的权限，会弹出对话框
				ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
