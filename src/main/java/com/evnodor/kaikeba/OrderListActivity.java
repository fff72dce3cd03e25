/*
 * Shows the user's unpaid orders, fetched from the server when the screen is created and listed
 * through OrderAdapter. The static isRerefresh flag, which OrderActivity sets when it closes an
 * order, makes onResume fetch again once. Tools.setLoading overlays loading, success and error
 * states on the decor view, and the retry buttons in the error states call getOrders through
 * onClick.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.adapter.OrderAdapter;
import com.evnodor.kaikeba.model.outmodel.GetOrderListOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.MyListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class OrderListActivity extends Activity implements View.OnClickListener {
	/**
	 * Set by other screens to request one reload. It is read and cleared in onResume, so it is
	 * shared by every instance.
	 */
	public static boolean isRerefresh = false;
	private ImageView title_back;
	private TextView title_name;
	private LinearLayout ll_no_msg;
	private MyListView list;
	private OrderAdapter adapter;
	private DataManager dataManager;
	private MyVolley volley;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_list);
		this.getWindow().setBackgroundDrawable(null);
		((MyApplication) getApplication()).addActivity(this);
		PushAgent.getInstance(this).onAppStart();

		dataManager = DataManager.getInstance(this);
		volley = MyVolley.getInstance(this);
		initView();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_name.setText(R.string.un_finish_order_list);

		ll_no_msg = (LinearLayout) findViewById(R.id.ll_no_msg);
		list = (MyListView) findViewById(R.id.list);
		// ll_no_msg shows whenever the adapter has no rows. The adapter starts with null data, so
		// the empty view shows until a response fills it.
		list.setEmptyView(ll_no_msg);
		adapter=new OrderAdapter(this, null);
		list.setAdapter(adapter);

		getOrders();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单列表页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单列表页面");
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(getApplicationContext());
		// The flag is cleared before fetching, so a single request from another screen causes
		// exactly one reload.
		if (isRerefresh) {
			isRerefresh = false;
			getOrders();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveInstanceStat) {
		super.onRestoreInstanceState(saveInstanceStat);
	}

	public void getOrders() {
		Tools.setLoading(OrderListActivity.this, this.getWindow().getDecorView(),
				Tools.Loading, this);
		// Asks for at most 100 unpaid orders; later ones are not shown.
		volley.quest(MyVolley.GET, "/v2/accounting/appUnPay?limit=100", null,
				dataManager.getUser_Token(), false, this,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						GetOrderListOutModel outModel = MapperUtil.JsonToT(
								OrderListActivity.this, response.toString(),
								GetOrderListOutModel.class);
						if (Tools.isOK(OrderListActivity.this, outModel, false)) {
							if (outModel.data != null) {
								// A fresh adapter replaces the old one on each successful load.
								// With null data the existing rows are cleared instead.
								adapter = new OrderAdapter(
										OrderListActivity.this, outModel.data);
								list.setAdapter(adapter);
							} else {
								adapter.clean();
							}
							Tools.setLoading(OrderListActivity.this, OrderListActivity.this
									.getWindow().getDecorView(), Tools.Load_Success,
									OrderListActivity.this);
						}else {
							// A server-side failure shows the error state, while a transport
							// failure below shows the network error state; each state offers a
							// retry.
							Tools.setLoading(OrderListActivity.this, OrderListActivity.this
									.getWindow().getDecorView(), Tools.Load_Severce_Error,
									OrderListActivity.this);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.setLoading(OrderListActivity.this, OrderListActivity.this
								.getWindow().getDecorView(), Tools.Load_Net_Error,
								OrderListActivity.this);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Both retry buttons from the error states simply repeat the same request.
		case R.id.tv_not_net_refresh:
			getOrders();
			break;
		case R.id.tv_error_refresh:
			getOrders();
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
		// The adapter is cleaned and released on destroy, so its rows are not kept after the
		// screen is gone.
		if (adapter != null) {
			adapter.clean();
			adapter = null;
		}
		super.onDestroy();
	}
}
