/*
 * Shows course details in a two-page ViewPager, a course page and an info page, switched by a
 * radio group with a cursor image that slides under the tabs. A bottom bar's buttons depend on
 * login and purchase state. onCreate reads the course id, name and tag, wires the clicks and
 * builds both fragments. It then logs a detail visit, plus a per-user visit when logged in, and
 * fetches the course topic. getTopic runs again on each onResume and shows either the start button
 * (bought) or the bottom bar. onWindowFocusChanged measures the tabs to place the cursor.
 */
package com.evnodor.kaikeba;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.adapter.HomePagerAdapter;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.fragment.H5CouresInfoFragment;
import com.evnodor.kaikeba.fragment.H5MainFragment;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.inmodel.statistics.DetailVisitsInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.MainClicksInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.model.outmodel.GetStudyTopicOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.TimeTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.IMainView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程详情页
 */
public class H5CouresInfoActivity extends FragmentActivity implements
		View.OnClickListener, IMainView {
	/**
	 * Extra keys read from the intent and reused when starting CouresActivity.
	 */
	public static String Coures_ID = "Coures_ID";
	public static String Coures_Name = "Coures_Name";
	public static String Coures_Tag = "Coures_Tag";

	private ViewPager viewpager;
	private RadioGroup mNavigationGroup;
	private List<Fragment> fragmentList;

	private int coures_id;
	private String coures_name;
	/**
	 * Passed through unchanged to H5CouresInfoFragment.
	 */
	String tag;

	private DataManager dataManager;
	/**
	 * Statistics store. onCreate writes visit rows to it and onClick writes click rows.
	 */
	DBStatisticsOpenHepler dbStatisticsOpenHepler;
	LinearLayout ll_bottom;
	TextView tv_start;

	MyVolley volley;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_coures_info);
		getWindow().setBackgroundDrawable(null);

		volley = MyVolley.getInstance(H5CouresInfoActivity.this);
		((MyApplication) (this.getApplication())).addActivity(this);
		PushAgent.getInstance(H5CouresInfoActivity.this).onAppStart();
		dataManager = DataManager.getInstance(H5CouresInfoActivity.this);

		dbStatisticsOpenHepler = new DBStatisticsOpenHepler(
				H5CouresInfoActivity.this);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing id stays 0, and the topic request path then uses 0.
			coures_id = intent.getIntExtra(Coures_ID, 0);
			coures_name = intent.getStringExtra(Coures_Name);
			tag = intent.getStringExtra(Coures_Tag);
		}

		// These views are found before initView, which sets their visibility for logged-out users.
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_start.setOnClickListener(this);
		findViewById(R.id.title_add).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.tv_free_study).setOnClickListener(this);
		findViewById(R.id.tv_job_class).setOnClickListener(this);

		// The cursor view has to be assigned before the pager listener can animate it.
		imageView = (ImageView) findViewById(R.id.cursor);

		// Runs before viewpager is assigned. The radio listener it installs returns early while
		// viewpager is still null.
		initView();

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		H5MainFragment homeFragment = H5MainFragment.getInstance(coures_id,
				H5CouresInfoActivity.this);
		H5CouresInfoFragment informationFragment = H5CouresInfoFragment.getInstance(coures_id,tag);
		fragmentList.add(homeFragment);
		fragmentList.add(informationFragment);
		HomePagerAdapter pagerAdapter = new HomePagerAdapter(
				getSupportFragmentManager(), fragmentList);
		viewpager.setAdapter(pagerAdapter);
		// 配置初始化
		viewpager.setCurrentItem(0);
		// A limit of 2 keeps both fragments alive while switching between them.
		viewpager.setOffscreenPageLimit(2);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (mNavigationGroup == null)
					return;
				// Keeps the radio group in step with the page. Checking a button re-enters
				// onCheckedChanged, which asks for the page that is already current.
				mNavigationGroup.check(position == 0 ? R.id.rb_course : R.id.rb_info);
				switch (position) {

				// Each case slides the cursor from the x of the previous tab to the x of the new
				// one, where tab n sits n*(2*offSet+bmWidth) from tab 0. With offSet 130 and
				// bmWidth 100, tab 1 is 360 px to the right.
				case 0:
					if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2
								+ bmWidth, 0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4
								+ bmWidth * 2, 0, 0, 0);
					}
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2
								+ bmWidth, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4
								+ bmWidth * 2, offSet * 2 + bmWidth, 0, 0);
					}
					break;
				case 2:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0,
								offSet * 4 + bmWidth * 2, 0, 0);
					} else if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2 + bmWidth,
								offSet * 4 + bmWidth * 2, 0, 0);
					}
					break;

				default:
					break;
				}
				// 记录当前的位置
				currentItem = position;
				// setFillAfter keeps the cursor at the end point, because a view animation does
				// not move the view itself.
				if (animation != null) {
					animation.setDuration(150);
					// 所有效果的都执行完毕，最后停留在所执行效果的最后一瞬间的状态
					animation.setFillAfter(true);
					imageView.startAnimation(animation);
				}
			}
		});

		// A detail visit is logged on every creation, logged in or not.
		dbStatisticsOpenHepler = new DBStatisticsOpenHepler(
				H5CouresInfoActivity.this);
		// 4：详情页访问统计
		dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_2_detail_visits_g,
				new DetailVisitsInfo(TimeTools.format6(), coures_id, 1));
		
		// The per-user visit row carries a timestamp in seconds.
		if (dataManager.getLoginState()) {
			// 6：主页访问统计
			dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_4_detail_visits_u,
					new MainVisitsInfo(coures_id, 1,
							System.currentTimeMillis() / 1000));
		}
		
		getTopic();
	}
	
	private void getTopic(){
		// Sends a GET to /v2/study/<id>/topic with the user token; id 12 gives
		// "/v2/study/12/topic". The result arrives in one of the two listeners below.
		volley.quest(MyVolley.GET, String.format("/v2/study/%s/topic", coures_id), null, dataManager.getUser_Token(), false, H5CouresInfoActivity.this, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GetStudyTopicOutModel getStudyTopicOutModel = MapperUtil.JsonToT(H5CouresInfoActivity.this, response.toString(), GetStudyTopicOutModel.class);
				// Tools.isOK decides whether the response counts as a success. A buytype of 1
				// means the course is bought and shows only the start button; any other value
				// shows the bottom bar.
				if(Tools.isOK(H5CouresInfoActivity.this, getStudyTopicOutModel, false)){
					if(getStudyTopicOutModel.data != null){
						if(getStudyTopicOutModel.data.buytype == 1){ //1已买
							ll_bottom.setVisibility(View.GONE);
							tv_start.setVisibility(View.VISIBLE);
						}else{
							ll_bottom.setVisibility(View.VISIBLE);
							tv_start.setVisibility(View.GONE);
						}
					}else{
						// A successful response with no data is shown as a server error.
						Tools.setLoading(H5CouresInfoActivity.this, getWindow()
								.getDecorView(), Tools.Load_Severce_Error,  H5CouresInfoActivity.this);
					}
				}else{
					Tools.setLoading(H5CouresInfoActivity.this, getWindow()
							.getDecorView(), Tools.Load_Severce_Error,  H5CouresInfoActivity.this);
				}
			}}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures show the network-error overlay instead.
				Tools.setLoading(H5CouresInfoActivity.this, getWindow()
						.getDecorView(), Tools.Load_Net_Error,  H5CouresInfoActivity.this);
			}});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent
		MobclickAgent.onPageEnd("课程介绍页面");
		MobclickAgent.onPause(H5CouresInfoActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent
		MobclickAgent.onPageStart("课程介绍页面");
		MobclickAgent.onResume(H5CouresInfoActivity.this);
		// 统计进入课程数
		MobclickAgent.onEvent(H5CouresInfoActivity.this, "kclist_" + coures_id);
		// zhugeIO
		ZhugeSDK.getInstance().init(getApplicationContext());
		// Fetched again on each resume, so the bottom bar reflects a login or purchase made on
		// another screen.
		getTopic();
	}

	/** 初始化图标的位移 **/
	private ImageView imageView;
	private Bitmap cursor;
	private int offSet = 0;
	private int bmWidth;
	private int currentItem;// 记住当前显示的页卡的位置
	private Animation animation;// 动画效果
	private Matrix matrix = new Matrix();

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus arrives after layout, so the radio group width is known here. This runs on every
		// focus change and decodes the cursor bitmap each time.
		InitImageView();
	}

	/**
	 * radiobutton初始化
	 */
	private void initView() {

		mNavigationGroup = (RadioGroup) findViewById(R.id.radioGroup);

		mNavigationGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (viewpager == null)
							return;
						switch (checkedId) {
						case R.id.rb_course:
							MobclickAgent.onEvent(H5CouresInfoActivity.this,
									"kcjs_kc");
							viewpager.setCurrentItem(0);
							break;
						case R.id.rb_info:
							MobclickAgent.onEvent(H5CouresInfoActivity.this,
									"course_"+coures_id+"_Tab_detail");
							// Resetting currentItem to 0 makes onPageSelected(1) build the slide
							// from tab 0 to tab 1.
							currentItem = 0;
							viewpager.setCurrentItem(1);
							break;
						}
					}
				});
		// Logged-out users get the bottom bar first; a later getTopic response can still change
		// it.
		if(!dataManager.getLoginState()){
			ll_bottom.setVisibility(View.VISIBLE);
			tv_start.setVisibility(View.GONE);
		}
	}

	/** 初始化图标长度 **/
	private void InitImageView() {

		cursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_coursedetail_topline);

		bmWidth = cursor.getWidth();
		// Centres a cursor under each half. With a width of 720 and bmWidth 100, offSet is
		// (720-200)/4 = 130, so the cursor spans 130–230 around 180, the middle of the first half.
		offSet = (mNavigationGroup.getWidth() - bmWidth * 2) / 4;
		// 设置初始坐标
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
		currentItem = 1; // 设置成当前一个位置，以便之后运行时候动画能正确
		// Caches the decoded bitmap under a key built from the current time.
		ImageLoader.getInstance().addBitmapToLruCache(
				"" + System.currentTimeMillis(), cursor);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The free-study and start buttons act alike. Logged-in users open CouresActivity with the
		// id and name and mark MyCouresFragment for refresh; everyone else goes to login.
		case R.id.tv_free_study://免费学习
			MobclickAgent.onEvent(H5CouresInfoActivity.this, "kcjs_zx");
			if (dataManager.getLoginState()) {
				MyCouresFragment.isRefresh = true;
				Intent intent = new Intent(H5CouresInfoActivity.this,
						CouresActivity.class);
				intent.putExtra(Coures_ID, coures_id);
				intent.putExtra(Coures_Name, coures_name);
				startActivity(intent);
			} else {
				startActivity(new Intent(H5CouresInfoActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.tv_start://开始学习
			MobclickAgent.onEvent(H5CouresInfoActivity.this, "kcjs_zx");
			if (dataManager.getLoginState()) {
				MyCouresFragment.isRefresh = true;
				Intent intent = new Intent(H5CouresInfoActivity.this,
						CouresActivity.class);
				intent.putExtra(Coures_ID, coures_id);
				intent.putExtra(Coures_Name, coures_name);
				startActivity(intent);
			} else {
				startActivity(new Intent(H5CouresInfoActivity.this,
						LoginActivity.class));
			}
			break;
		// Sign-up is only offered to logged-in users and first logs a click row; others go to
		// login.
		case R.id.tv_job_class:
			if (dataManager.getLoginState()) {
				// 1：主页点击统计
				dbStatisticsOpenHepler
						.addStatistic(DBStatisticsOpenHepler.TYPE_1_detail_clicks_g,
								new MainClicksInfo(TimeTools.format6(),
										coures_id, 0, 1, 0));
				MobclickAgent.onEvent(H5CouresInfoActivity.this, "kcjs_bm");
				DialogSignUp.show(H5CouresInfoActivity.this, coures_id,
						coures_name, 1);
			}  else {
				startActivity(new Intent(H5CouresInfoActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.title_back:
			MobclickAgent.onEvent(this, "course_"+coures_id+"_back");
			finish();
			break;
		// Logs a click row, then opens H5ConsultActivity with the kcjs tag and the course id. No
		// Consult_URL is sent, so the default consult page loads. The "Location" literal matches
		// H5ConsultActivity.Location.
		case R.id.title_add:
			dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_1_detail_clicks_g,
					new MainClicksInfo(TimeTools.format6(), coures_id, 1, 0, 0));
			MobclickAgent.onEvent(H5CouresInfoActivity.this, "kcjs_zixun");
			Intent intent = new Intent(H5CouresInfoActivity.this, H5ConsultActivity.class);
			intent.putExtra("Location", H5ConsultActivity.kcjs);
			// 课程id
			intent.putExtra(H5ConsultActivity.Coures_ID, coures_id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Removes this activity from the MyApplication list it joined in onCreate.
	 */
	@Override
	protected void onDestroy() {
		((MyApplication) (H5CouresInfoActivity.this.getApplication()))
				.removeActivity(H5CouresInfoActivity.this);

		super.onDestroy();
	}

	/**
	 * IMainView callback that does nothing on this screen.
	 */
	@Override
	public void selectPage(int i) {
	}

}
