/*
 * Shows the payment-failed screen for a course whose id comes from the launching intent. Its four
 * buttons let the user view the order list, close this screen to retry payment, open online
 * consultation, or open the dialer with a support number. Each button also sends an analytics
 * event named with the course id.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 支付失败界面
 */
public class PayFailActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key for the course id; a missing extra leaves it 0, which then appears in the
	 * event names.
	 */
	public static final String Coures_ID = "Coures_ID";
	private int coures_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_fail);
		getWindow().setBackgroundDrawable(null);
		((MyApplication) getApplication()).addActivity(this);

		// 统计应用启动数据
		PushAgent.getInstance(this).onAppStart();

		// 获取课程id
		Intent it = getIntent();
		if (it != null) {
			coures_id = it.getIntExtra(Coures_ID, 0);
		}

		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.tv_see_order).setOnClickListener(this);
		// 重新支付
		findViewById(R.id.tv_re_pay).setOnClickListener(this);
		findViewById(R.id.tv_zx_mm).setOnClickListener(this);
		// 拨打电话
		findViewById(R.id.tv_call_mm).setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付失败页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("支付失败页面");
		MobclickAgent.onResume(this);

		// 初始化统计
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查看订单
		case R.id.tv_see_order:
			// 统计
			MobclickAgent.onEvent(this, "payfailure_" + coures_id + "_check");
			// Opens the order list without closing this screen.
			startActivity(new Intent(PayFailActivity.this, OrderListActivity.class));
			break;
		// 重新支付
		case R.id.tv_re_pay:
			// 统计
			MobclickAgent.onEvent(this, "payfailure_" + coures_id + "_repayment");

			// Retrying payment just finishes, returning to whichever screen started this one.
			finish();
			break;
		// 在线咨询
		case R.id.tv_zx_mm:
			// 统计
			MobclickAgent.onEvent(this, "payfailure_" + coures_id + "_zixun");

			Intent it = new Intent(PayFailActivity.this, H5ConsultActivity.class);
			// The consultation page gets a fixed location tag and the course id.
			it.putExtra("Location", "zfsb-android");
			it.putExtra("Coures_ID", coures_id);
			startActivity(it);
			break;
		// 拨打电话
		case R.id.tv_call_mm:
			// 统计
			MobclickAgent.onEvent(this, "payfailure_" + coures_id + "_call");

			// ACTION_DIAL only opens the dialer with the number filled in and places no call.
			// Spaces are stripped from the number before it is parsed as a tel: URI.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "000-00000000".replace(" ", ""))));
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).removeActivity(this);

		super.onDestroy();
	}

}
