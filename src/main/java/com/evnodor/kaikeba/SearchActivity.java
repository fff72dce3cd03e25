/*
 * Shows a search screen with a keyword box over a two-page pager of course and article results. On
 * creation it builds both result fragments for a default keyword. Pressing Enter reruns both
 * fragments' requestData with the typed text. Tab taps and page swipes both restyle the tab labels
 * and underline views, so the two stay in step.
 */
package com.evnodor.kaikeba;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anet.channel.util.Utils;

import com.evnodor.kaikeba.adapter.HomePagerAdapter;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.fragment.SearchKechengFragment;
import com.evnodor.kaikeba.fragment.SearchWenZhangFragment;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 * 包括搜索框和课程、文章两个结果页
 */
public class SearchActivity extends FragmentActivity implements View.OnClickListener {

	public static final String TAG = "com.cn.CouresSearchActivity";
	EditText et_text;
	RelativeLayout rl_calcle;
	RelativeLayout rl_kecheng;
	RelativeLayout rl_toutiao;
	RelativeLayout rl_huodong;
	ViewPager vp_search;
	TextView tv_kecheng, tv_toutiao, tv_huodong, tv_cancle;

	View v1, v2, v3;

	/**
	 * The order of this list fixes the page indexes: 0 is courses, 1 is articles.
	 */
	private List<Fragment> fragmentList;
	SearchKechengFragment kechengFragment;
	SearchWenZhangFragment wenZhangFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		PushAgent.getInstance(this).onAppStart();
		// 初始化控件
		initView();

	}

	private void initView() {
		et_text = (EditText) findViewById(R.id.et_text);
		rl_calcle = (RelativeLayout) findViewById(R.id.rl_calcle);
		tv_kecheng = (TextView) findViewById(R.id.tv_kecheng);
		tv_toutiao = (TextView) findViewById(R.id.tv_toutiao);
		tv_huodong = (TextView) findViewById(R.id.tv_huodong);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		rl_kecheng = (RelativeLayout) findViewById(R.id.rl_kecheng);
		rl_toutiao = (RelativeLayout) findViewById(R.id.rl_heart);
		rl_huodong = (RelativeLayout) findViewById(R.id.rl_huodong);
		v1 = findViewById(R.id.v1);
		v2 = findViewById(R.id.v2);
		v3 = findViewById(R.id.v3);

		vp_search = (ViewPager) findViewById(R.id.vp_search_result);

		rl_kecheng.setOnClickListener(this);
		rl_toutiao.setOnClickListener(this);
		rl_huodong.setOnClickListener(this);
		rl_calcle.setOnClickListener(this);
		// 给输入框设置监听
		et_text.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is handled, so one press searches once.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

					// Hides the soft keyboard before searching.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// The fragments exist once search() has run, which initView does on creation.
					if (wenZhangFragment != null) {

						// An empty box shows a tip and sends no request.
						if (et_text.getText().length() == 0) {
							TipsToast.showTips(Utils.context, "", "搜索内容不为空");
						} else {

							// Both result lists are re-queried with the new keyword.
							kechengFragment.requestData(et_text.getText().toString());
							// Both fragments get the same keyword, so switching tabs shows results
							// for one query.
							wenZhangFragment.requestData(et_text.getText().toString());
						}
					}

					// Returning true consumes Enter, so the EditText does no further handling of
					// the key.
					return true;
				} else {
					return false;
				}

			}
		});
		// Puts the cursor after any text already in the box.
		et_text.setSelection(et_text.getText().toString().length());// 光标所在位置
		// The initial search creates the fragments, the adapter and the page listener. Later
		// searches only call requestData.
		search("产品经理"); // 默认关键字搜索

	}

	/**
	 * 根据关键字进行搜索
	 * 
	 * @param name 搜索关键字
	 */
	private void search(String name) {
		// 列表fragment
		fragmentList = new ArrayList<Fragment>();

		// 获取文章和课程数据
		wenZhangFragment = SearchWenZhangFragment.getInstance(name);
		// Each fragment is created with the keyword it loads first.
		kechengFragment = SearchKechengFragment.getInstance(name);

		// 添加课程和文章布局
		fragmentList.add(kechengFragment);
		// The article page is added second, matching the onPageSelected case 1 and the rl_heart
		// tab.
		fragmentList.add(wenZhangFragment);

		// 设置适配
		vp_search.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragmentList));

		// 设置监听
		vp_search.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the tab styling in sync when the user swipes. Only positions 0 and 1 exist,
			// matching the two fragments.
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:

					tv_kecheng.setTextColor(getResources().getColor(R.color.foget_pass));
					tv_toutiao.setTextColor(getResources().getColor(R.color.tab_text_n));
					tv_huodong.setTextColor(getResources().getColor(R.color.tab_text_n));
					v1.setVisibility(View.VISIBLE);
					v2.setVisibility(View.GONE);
					v3.setVisibility(View.GONE);
					break;
				case 1:

					tv_kecheng.setTextColor(getResources().getColor(R.color.tab_text_n));
					tv_toutiao.setTextColor(getResources().getColor(R.color.foget_pass));
					tv_huodong.setTextColor(getResources().getColor(R.color.tab_text_n));
					v2.setVisibility(View.VISIBLE);
					v1.setVisibility(View.GONE);
					v3.setVisibility(View.GONE);

					break;

				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_calcle:
			// 关闭搜索页面
			finish();
			break;
		// rl_heart is the view held in rl_toutiao; it highlights the article tab and animates to
		// page 1.
		case R.id.rl_heart:

			tv_kecheng.setTextColor(getResources().getColor(R.color.tab_text_n));
			tv_toutiao.setTextColor(getResources().getColor(R.color.foget_pass));
			tv_huodong.setTextColor(getResources().getColor(R.color.tab_text_n));
			v2.setVisibility(View.VISIBLE);
			v1.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
			vp_search.setCurrentItem(1, true);
			break;
		// Restyles the third tab only. The pager has two pages, and its current item is left
		// unchanged.
		case R.id.rl_huodong:

			tv_kecheng.setTextColor(getResources().getColor(R.color.tab_text_n));
			tv_toutiao.setTextColor(getResources().getColor(R.color.tab_text_n));
			tv_huodong.setTextColor(getResources().getColor(R.color.foget_pass));
			v3.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);

			break;
		case R.id.rl_kecheng:

			tv_kecheng.setTextColor(getResources().getColor(R.color.foget_pass));
			tv_toutiao.setTextColor(getResources().getColor(R.color.tab_text_n));
			tv_huodong.setTextColor(getResources().getColor(R.color.tab_text_n));
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
			// Animates to the course page; onPageSelected then applies the same styling again.
			vp_search.setCurrentItem(0, true);
			break;
		case R.id.tv_cancle:
			finish();
			break;
		}
	}

}
