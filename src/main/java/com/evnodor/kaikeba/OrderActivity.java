/*
 * Runs the checkout screen for one order and takes it through Alipay or WeChat payment. onCreate
 * reads the order data from the launching Intent, shows it, and asks the server for the order
 * detail, closing the screen if the order is no longer awaiting payment. The user picks a method
 * (Alipay by default), and the pay button posts the order id to the server to get signed payment
 * parameters. Alipay's result comes back through mHandler, while WeChat's is read from the static
 * WX_Pay_Rerult in onResume. Success opens SuccessActivity and failure opens PayFailActivity, and
 * static flags on OrderListActivity and PayActivity tell those screens to refresh or finish.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.inmodel.PayInModel;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.model.outmodel.AliyPayOutModel;
import com.evnodor.kaikeba.model.outmodel.GetOrderStateOutModel;
import com.evnodor.kaikeba.model.outmodel.WeiXinOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.pay.PayResult;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra keys read in onCreate: Order_Id and Order_Name carry strings, Coures_Id and
	 * Buy_Type carry ints, and Order_Price and Coupon_Price carry floats.
	 */
	public static final String Order_Id = "Order_id";
	public static final String Coures_Id = "Coures_Id";
	public static final String Order_Price = "Order_Price";
	public static final String Order_Name = "Order_Name";
	public static final String Coupon_Price = "Coupon_Price";
	public static final String Buy_Type = "Buy_Type";
	/**
	 * Shared WeChat payment outcome checked in onResume: 0 opens the success screen, -1 opens the
	 * failure screen, and any other value does nothing. It is reset to 1 in onCreate and after
	 * every onResume, so each result is acted on once.
	 */
	public static int WX_Pay_Rerult = 1;
	/**
	 * Tag on the message that pay() posts to mHandler, so handleMessage can pick out the Alipay
	 * result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private ImageView title_back;
	private TextView title_name, title_add, tv_name, tv_order, tv_price,
			tv_money, tv_coupon_price;
	private MyVolley volley;
	private DataManager dataManager;
	private String order_id, order_name;
	/**
	 * buy_type falls back to 1 when the extra is absent. pay_type is 1 for Alipay and 2 for
	 * WeChat, and starts on Alipay to match the initial selection.
	 */
	private int coures_id, buy_type = 1, pay_type = 1;
	private float order_price, coupon_price;
	private IWXAPI api;
	private ImageView img_wx_pay, img_aliy_pay;
	private DecimalFormat decimalFormat;
	private DBStatisticsOpenHepler dbStatisticsOpenHepler;

	// 支付宝
	private Handler mHandler = new Handler() {
		// Runs on the thread that built the activity, which is the main thread, so it can start
		// activities and show toasts. msg.obj holds the raw result string that PayTask returned in
		// pay().
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The analytics event carries price, course id and name, the same payload that
					// onResume sends for a WeChat success.
					JSONObject object = new JSONObject();
					try {
						object.put("商品价格", order_price);
						object.put("课程ID", coures_id);
						object.put("商品名称", order_name);
						ZhugeSDK.getInstance().onEvent(
								getApplicationContext(), "购买课程", object);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Intent intent = new Intent(OrderActivity.this,
							SuccessActivity.class);
					intent.putExtra("Coures_ID", coures_id);
					intent.putExtra("Coures_Name", order_name);
					// Type extra derived from buy_type: 3 gives 2, 5 gives 1, and anything else
					// (for example the default 1) gives 0. onResume uses the same mapping.
					intent.putExtra(
							"Type",
							buy_type==3?2:
							(buy_type==5?1:0)
							);
					startActivity(intent);
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// 支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						// Only 8000 shows a toast, and the screen stays open. The statuses 6001
						// and 5000 fall into the empty branch below and leave the screen
						// unchanged. Every other status opens PayFailActivity.
						Toast.makeText(OrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6001")
							|| TextUtils.equals(resultStatus, "5000")) {

					} else {
						// 其他值判断为支付失败
						Intent intent = new Intent(OrderActivity.this,
								PayFailActivity.class);
						// The failure screen receives only the course id, not the name or type.
						intent.putExtra("Coures_ID", coures_id);
						startActivity(intent);
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order);
		this.getWindow().setBackgroundDrawable(null);
		((MyApplication) getApplication()).addActivity(this);
		PushAgent.getInstance(this).onAppStart();

		// Both are shared singletons: volley sends every request, and dataManager supplies the
		// login state and user token.
		volley = MyVolley.getInstance(this);
		dataManager = DataManager.getInstance(this);
		dbStatisticsOpenHepler = new DBStatisticsOpenHepler(this);
		decimalFormat = new DecimalFormat("0.00");

		// Created once here; Wx_Pay sends its request through it and isWXAppInstalledAndSupported
		// queries it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		Intent intent = getIntent();
		// Without extras the strings stay null, the numbers default to 0, and buy_type defaults to
		// 1.
		if (intent != null) {
			order_id = intent.getStringExtra(Order_Id);
			coures_id = intent.getIntExtra(Coures_Id, 0);
			order_name = intent.getStringExtra(Order_Name);
			order_price = intent.getFloatExtra(Order_Price, 0);
			coupon_price = intent.getFloatExtra(Coupon_Price, 0);
			buy_type = intent.getIntExtra(Buy_Type, 1);
		}

		// Must run after the extras are read, because it formats the prices and starts
		// getOrderState with order_id.
		initView();
		// Clears any value left by an earlier instance, so the first onResume does not open a
		// success or failure screen.
		WX_Pay_Rerult=1;
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);

		title_name.setText(R.string.pay_page);

		img_aliy_pay = (ImageView) findViewById(R.id.img_aliy_pay);
		img_wx_pay = (ImageView) findViewById(R.id.img_wx_pay);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_money = (TextView) findViewById(R.id.tv_money);
		title_add = (TextView) findViewById(R.id.title_add);
		tv_coupon_price = (TextView) findViewById(R.id.tv_coupon_price);
		// The coupon line is hidden when coupon_price is zero or negative.
		tv_coupon_price.setVisibility(coupon_price <= 0 ? View.GONE
				: View.VISIBLE);

		tv_name.setText(order_name);
		tv_order.setText(order_id);
		// Price and total both show order_price through the "0.00" pattern; for example, 12.5
		// shows as ￥12.50.
		tv_price.setText("￥" + decimalFormat.format(order_price));
		tv_money.setText("￥" + decimalFormat.format(order_price));
		tv_coupon_price.setText("已优惠￥" + decimalFormat.format(coupon_price));

		findViewById(R.id.rl_aliy_pay).setOnClickListener(this);
		findViewById(R.id.rl_wx_pay).setOnClickListener(this);
		findViewById(R.id.tv_pay).setOnClickListener(this);

		// 数据统计
		dbStatisticsOpenHepler = new DBStatisticsOpenHepler(this);
		// The order status check starts as soon as the views are bound, with a progress dialog
		// over the page.
		getOrderState();

		// A pay-page visit is stored only for logged-in users, with a Unix time in seconds.
		if (dataManager.getLoginState())
			dbStatisticsOpenHepler.addStatistic(
					DBStatisticsOpenHepler.TYPE_4_pay_visits_u, new MainVisitsInfo(
							coures_id, 1, System
									.currentTimeMillis() / 1000));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付页面");
		MobclickAgent.onPause(this);
		// Runs every time the page goes to the background, not only when it is destroyed.
		ImageLoader.getInstance().clearCache();// 清空内存里的图片
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("支付页面");
		MobclickAgent.onResume(this);
		ZhugeSDK.getInstance().init(getApplicationContext());
		// A WeChat payment completes outside this activity, so its outcome is checked here when
		// the user returns. It follows the same success and failure paths as the Alipay handler.
		if (WX_Pay_Rerult == 0) {
			JSONObject object = new JSONObject();
			try {
				object.put("商品价格", order_price);
				object.put("课程ID", coures_id);
				object.put("商品名称", order_name);
				ZhugeSDK.getInstance().onEvent(getApplicationContext(),
						"购买课程", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
			Intent intent = new Intent(OrderActivity.this,
					SuccessActivity.class);
			intent.putExtra("Coures_ID", coures_id);
			intent.putExtra("Coures_Name", order_name);
			intent.putExtra("Type", buy_type == 3 ? 2 : (buy_type == 5 ? 1 : 0));
			startActivity(intent);
		} else if (WX_Pay_Rerult == -1) {
			Intent intent = new Intent(OrderActivity.this, PayFailActivity.class);
			intent.putExtra("Coures_ID", coures_id);
			startActivity(intent);
		}
		WX_Pay_Rerult=1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveInstanceStat) {
		super.onRestoreInstanceState(saveInstanceStat);
	}

	/**
	 * Fetches the detail of order_id with the user token. If the status is anything other than
	 * "待付款", it shows the status and closes the screen. A server error or network failure also
	 * closes it. Every closing path sets OrderListActivity.isRerefresh, so the list reloads on its
	 * next resume.
	 */
	private void getOrderState() {
		// show may return null, so the text is set only when a dialog exists.
		final DialogProgress progress = DialogProgress.show(this);
		if (progress != null)
			progress.setText(R.string.dialog_loading);
		volley.quest(MyVolley.GET,
				String.format("/v2/accounting/%s/orderDetail", order_id), null,
				dataManager.getUser_Token(), false, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						GetOrderStateOutModel outModel = MapperUtil.JsonToT(
								OrderActivity.this, response.toString(),
								GetOrderStateOutModel.class);
						if (Tools.isOK(OrderActivity.this, outModel, true)) {
							// With null data, or a pending-payment status, the screen stays open
							// and only the dialog is dismissed.
							if (outModel.data != null
									&& !"待付款".equals(outModel.data.status)) {
								Tools.dimissDialog(DialogProgress.mInstance);
								TipsToast.showTips(OrderActivity.this, "",
										"订单" + outModel.data.status);
								OrderListActivity.isRerefresh = true;
								finish();
							}
						} else {
							Tools.dimissDialog(DialogProgress.mInstance);
							TipsToast.showTips(OrderActivity.this, 0,
									R.string.severce_error);
							OrderListActivity.isRerefresh = true;
							finish();
						}
						// Reached on every successful-response path, so the dialog never stays up
						// after a reply.
						Tools.dimissDialog(DialogProgress.mInstance);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.dimissDialog(DialogProgress.mInstance);
						TipsToast.showTips(OrderActivity.this, 0,
								R.string.not_net);
						OrderListActivity.isRerefresh = true;
						finish();
					}
				});
	}

	/**
	 * Posts the order id in a PayInModel and, on success, hands data.param to pay(). A rejected
	 * response sets PayActivity.isFinish and OrderListActivity.isRerefresh, then closes. A network
	 * error only dismisses the dialog, so the user can press pay again.
	 */
	private void Aliy_Pay() {
		final DialogProgress progress = DialogProgress.show(this);
		if (progress != null)
			progress.setText(R.string.paying);
		volley.quest(MyVolley.POST, "/v2/accounting/appAlipay",
				new PayInModel(order_id).toString(),
				dataManager.getUser_Token(), false, this,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AliyPayOutModel outModel = MapperUtil.JsonToT(
								OrderActivity.this, response.toString(),
								AliyPayOutModel.class);
						if (Tools.isOK(OrderActivity.this, outModel, true)) {
							if (outModel.data != null) {
								pay(outModel.data.param);
							}
						} else {
							PayActivity.isFinish = true;
							OrderListActivity.isRerefresh = true;
							finish();
						}
						Tools.dimissDialog(DialogProgress.mInstance);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.dimissDialog(DialogProgress.mInstance);
					}
				});
	}

	/**
	 * Same request flow as Aliy_Pay, but the server returns WeChat prepay fields. These are copied
	 * one by one into a PayReq and sent through api.
	 */
	private void Wx_Pay() {
		final DialogProgress progress = DialogProgress.show(this);
		if (progress != null)
			progress.setText(R.string.paying);
		volley.quest(MyVolley.POST, "/v2/accounting/appWeixinPay",
				new PayInModel(order_id).toString(),
				dataManager.getUser_Token(), false, this,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						WeiXinOutModel outModel = MapperUtil.JsonToT(
								OrderActivity.this, response.toString(),
								WeiXinOutModel.class);
						if (Tools.isOK(OrderActivity.this, outModel, true)) {
							if (outModel.data != null) {
								// 以下为微信支付模块
								PayReq req = new PayReq();
								req.appId = outModel.data.appid;
								req.partnerId = outModel.data.partnerid;
								req.prepayId = outModel.data.prepayid;
								req.nonceStr = outModel.data.noncestr;
								req.timeStamp = outModel.data.timestamp;
								req.packageValue = outModel.data.packagevalue;
								req.sign = outModel.data.sign;
								req.extData = "app data"; // optional
								// Returns without the payment outcome; this screen learns it only
								// through WX_Pay_Rerult in onResume.
								api.sendReq(req);
							}
						} else {
							PayActivity.isFinish = true;
							OrderListActivity.isRerefresh = true;
							finish();
						}
						Tools.dimissDialog(DialogProgress.mInstance);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.dimissDialog(DialogProgress.mInstance);
					}
				});
	}

	/**
	 * PayTask.pay does not return until the Alipay flow ends, so it runs on a new thread. Its
	 * result string is wrapped in an SDK_PAY_FLAG message and handed to mHandler, which is bound
	 * to the main thread.
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// Posting through the handler is what lets the result start activities, since this
				// code is still on the worker thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave at once. It opens a confirmation dialog, and only the leave button
		// closes the screen; the other button's listener is null.
		DialogCustomAlert_Title.getIstance(OrderActivity.this,
				Tools.String(OrderActivity.this, R.string.leave_ok_now),
				Tools.String(OrderActivity.this, R.string.leave_pay),
				Tools.String(OrderActivity.this, R.string.leave),
				Tools.String(OrderActivity.this, R.string.continue_to_pay),
				true, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Both dialogs are dismissed before finishing, and PayActivity.isFinish is
						// set so that screen closes too.
						Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
						Tools.dimissDialog(DialogSignUp.mInstance);
						PayActivity.isFinish = true;
						finish();
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title back arrow shows the same leave confirmation as the Back key.
		case R.id.title_back:
			DialogCustomAlert_Title.getIstance(OrderActivity.this,
					Tools.String(OrderActivity.this, R.string.leave_ok_now),
					Tools.String(OrderActivity.this, R.string.leave_pay),
					Tools.String(OrderActivity.this, R.string.leave),
					Tools.String(OrderActivity.this, R.string.continue_to_pay),
					true, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
							Tools.dimissDialog(DialogSignUp.mInstance);
							PayActivity.isFinish = true;
							finish();
						}
					}, null);
			break;
		case R.id.rl_aliy_pay:
			MobclickAgent.onEvent(OrderActivity.this, "payment_" + coures_id
					+ "_zhifubao");
			// Only records the choice and swaps the two check icons; nothing is sent until the pay
			// button is pressed.
			pay_type = 1;
			img_aliy_pay.setImageResource(R.drawable.ic_download_select);
			img_wx_pay.setImageResource(R.drawable.ic_download_notselect);
			break;
		case R.id.rl_wx_pay:
			MobclickAgent.onEvent(OrderActivity.this, "payment_" + coures_id
					+ "_weixin");
			pay_type = 2;
			img_aliy_pay.setImageResource(R.drawable.ic_download_notselect);
			img_wx_pay.setImageResource(R.drawable.ic_download_select);
			break;
		case R.id.tv_pay:
			MobclickAgent.onEvent(OrderActivity.this, "payment_" + coures_id
					+ "_now");
			// pay_type 1 goes straight to Alipay. WeChat is attempted only if the app is installed
			// and supports the API; otherwise a tip asks the user to install it.
			if (pay_type == 1)
				Aliy_Pay();
			else {
				if (isWXAppInstalledAndSupported())
					Wx_Pay();
				else
					TipsToast.showTips(OrderActivity.this, 0,
							R.string.pls_install_wx);
			}
			break;
		}
	}

	/* 判断是否安装微信 */
	private boolean isWXAppInstalledAndSupported() {
		// Both checks must pass; an installed WeChat that lacks API support still counts as
		// unavailable.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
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
