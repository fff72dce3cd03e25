/*
 * Shows the order-confirmation screen for one course: it reads the course id and type from the
 * launching intent, loads the student's sign-up details and the course price from the server, and
 * fills the views. A coupon picked in DialogCoupon comes back through the handler, which stores
 * the discount and recomputes the shown discount and amount to pay from the saved original price.
 * Tapping pay posts an order with the coupon code and opens OrderActivity with the returned order
 * fields. Leaving by the back key or the title back button first asks for confirmation. The static
 * isFinish flag lets this screen close itself the next time it resumes.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.dialog.DialogCoupon;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.inmodel.CouponInModel;
import com.evnodor.kaikeba.model.inmodel.OrderInModel;
import com.evnodor.kaikeba.model.outmodel.GetOrderOutModel;
import com.evnodor.kaikeba.model.outmodel.GetSignUpCouresOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付信息界面
 */
public class PayActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key for the course id; a missing extra leaves coures_id at 0.
	 */
	public static final String Coures_ID = "Coures_ID";
	/**
	 * Intent extra key for the course type, sent as c_type in both the sign-up query and the
	 * order.
	 */
	public static final String Coures_Type = "Coures_Type";

	/**
	 * Static and public, so any code can set it while this screen is in the background. onResume
	 * then clears it and finishes; onCreate resets it so a new instance does not close at once.
	 */
	public static boolean isFinish;

	private ImageView title_back, img_pic;
	private TextView title_name, tv_name, tv_qq, tv_basis, tv_target, tv_coures_name, tv_money, tv_coupon;
	private TextView tv_real_money, tv_coupon_price, tv_real_price;

	private LinearLayout ll_coupon_price;
	private View line;

	/**
	 * Used in the sign-up query, the order body, the analytics event names and the order-screen
	 * extras.
	 */
	private int coures_id = 0;
	private int coures_type = 0;

	/**
	 * Original course price from the sign-up response. It stays 0 until that load succeeds with
	 * data, and the coupon handler computes from it.
	 */
	private float real_price;
	/**
	 * Discount of the last coupon delivered to the handler; 0 hides the discount row.
	 */
	private float coupon_price;

	/**
	 * Always two decimals, e.g. 12.5 formats as "12.50" and 0.01 as "0.01".
	 */
	private DecimalFormat decimalFormat; // 格式化设置

	private MyVolley volley;
	private DataManager dataManager;
	private DBStatisticsOpenHepler dbStatisticsOpenHepler;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		getWindow().setBackgroundDrawable(null);
		((MyApplication) getApplication()).addActivity(this);

		// 统计应用启动数据
		PushAgent.getInstance(this).onAppStart();
		// 初始化
		volley = MyVolley.getInstance(this);
		dataManager = DataManager.getInstance(this);
		dbStatisticsOpenHepler = new DBStatisticsOpenHepler(this);
		imageLoader = ImageLoader.getInstance();

		// 格式化显示
		decimalFormat = new DecimalFormat("0.00");

		// 获取课程id和类型
		Intent it = getIntent();
		// Both ids fall back to 0 when the extras are missing.
		if (it != null) {
			coures_id = it.getIntExtra(Coures_ID, 0);
			coures_type = it.getIntExtra(Coures_Type, 0);
		}

		// Must run after the ids are read, because initView ends by starting the sign-up request
		// that sends them.
		initView();

		// 重置关闭标记
		isFinish = false;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title_name = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);

		title_name.setText(R.string.check_info);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_target = (TextView) findViewById(R.id.tv_target);
		tv_basis = (TextView) findViewById(R.id.tv_basis);
		tv_coures_name = (TextView) findViewById(R.id.tv_coures_name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_real_money = (TextView) findViewById(R.id.tv_real_money);
		tv_coupon_price = (TextView) findViewById(R.id.tv_coupon_price);

		tv_real_price = (TextView) findViewById(R.id.tv_real_price);
		line = findViewById(R.id.line);

		img_pic = (ImageView) findViewById(R.id.img_pic);
		ll_coupon_price = (LinearLayout) findViewById(R.id.ll_coupon_price);

		findViewById(R.id.tv_pay).setOnClickListener(this);
		findViewById(R.id.ll_coupon).setOnClickListener(this);

		// 获取报名课程信息
		getSign_Up_Coures();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("确认支付信息页面");
		MobclickAgent.onPause(this);
		// Drops the image loader's cache each time the screen leaves the foreground, so the course
		// picture may load again on return.
		ImageLoader.getInstance().clearCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("确认支付信息页面");
		MobclickAgent.onResume(this);
		// 初始化统计
		ZhugeSDK.getInstance().init(getApplicationContext());

		// 需要关闭时退出界面
		if (isFinish) {
			// Cleared before finish() so the flag does not also close the next PayActivity
			// instance.
			isFinish = false;

			finish();
		}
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
	public void onBackPressed() {
		// super.onBackPressed() is not called, so the back key never closes the screen directly.
		// Only the confirm button of this dialog does that.
		DialogCustomAlert_Title.getIstance(PayActivity.this, Tools.String(PayActivity.this, R.string.leave_ok), Tools.String(PayActivity.this, R.string.leave_pay), Tools.String(PayActivity.this, R.string.leave), Tools.String(PayActivity.this, R.string.continue_to), true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the alert and any open sign-up dialog are dismissed before finish(), so no
				// dialog is left attached to a finishing activity.
				Tools.dimissDialog(DialogCustomAlert_Title.mInstance);

				// 关闭报名界面
				Tools.dimissDialog(DialogSignUp.mInstance);
				finish();
			}
		}, null);
	}

	/**
	 * 获取报名课程信息
	 */
	private void getSign_Up_Coures() {
		// 显示加载
		Tools.setLoading(PayActivity.this, getWindow().getDecorView(), Tools.Loading, PayActivity.this);

		// The loading overlay shown above is replaced by success or by the error panel (whose
		// refresh asks again) here, or by the network-error state in the error listener.
		volley.quest(MyVolley.GET, "/v2/students/signupCourse?c_id=" + coures_id + "&c_type=" + coures_type, null, dataManager.getUser_Token(), false, PayActivity.this, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Mapped into GetSignUpCouresOutModel; Tools.isOK decides whether the server
				// reported success.
				GetSignUpCouresOutModel outModel = MapperUtil.JsonToT(PayActivity.this, response.toString(), GetSignUpCouresOutModel.class);

				// 有内容
				if (Tools.isOK(PayActivity.this, outModel, true)) {
					// A success without data still counts as loaded: the views keep their layout
					// text and real_price stays 0.
					if (outModel.data != null) {
						// 显示订单信息
						tv_name.setText(outModel.data.s_truename);
						tv_qq.setText(outModel.data.s_qq);
						tv_basis.setText(outModel.data.s_basis);
						tv_target.setText(outModel.data.s_target);

						tv_coures_name.setText(outModel.data.c_title);
						// The list price, the discounted price and the amount to pay all start at
						// the full price. Only tv_real_price and the discount row change later,
						// when a coupon arrives.
						tv_money.setText("￥" + decimalFormat.format(outModel.data.c_price));
						tv_real_price.setText("￥" + decimalFormat.format(outModel.data.c_price));
						tv_real_money.setText("￥" + decimalFormat.format(outModel.data.c_price));

						// 设置图片
						imageLoader.loadImage(outModel.data.c_pic, img_pic, true);

						// 保存原价
						real_price = outModel.data.c_price;
					}

					// 隐藏加载
					Tools.setLoading(PayActivity.this, getWindow().getDecorView(), Tools.Load_Success, PayActivity.this);
				} else {
					// A parsed reply that isOK rejects shows the server-error panel rather than
					// the network-error one.
					Tools.setLoading(PayActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, PayActivity.this);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 显示加载失败
				Tools.setLoading(PayActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, PayActivity.this);
			}
		});
	}

	private void getOrder() {
		// show() may return null, so the label is set only on a real dialog. Both listeners below
		// dismiss it through the static mInstance.
		DialogProgress progress = DialogProgress.show(PayActivity.this);
		if (progress != null) {
			progress.setText(R.string.submiting);
		}

		Map<String, Object> params = new HashMap<>();

		params.put("c_id", coures_id);
		params.put("c_type", coures_type + "");
		params.put("cp_code", tv_coupon.getText().toString().trim());

		// The body carries the course id, the type and the trimmed coupon text shown in tv_coupon,
		// which the coupon handler fills in.
		volley.quest(MyVolley.POST, "/v2/accounting/appOrder", new OrderInModel(coures_id + "", coures_type + "", tv_coupon.getText().toString().trim()).toString(), dataManager.getUser_Token(), false, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GetOrderOutModel outModel = MapperUtil.JsonToT(PayActivity.this, response.toString(), GetOrderOutModel.class);

				// On success with data, an analytics event is sent and the order screen opens. A
				// rejected order closes this screen instead, and a success without data just stays
				// here.
				if (Tools.isOK(PayActivity.this, outModel, true)) {
					if (outModel.data != null) {
						// 统计
						JSONObject properties = new JSONObject();
						try {
							properties.put("商品价格", outModel.data.o_price);
							properties.put("课程ID", coures_id);
							properties.put("商品名称", outModel.data.o_name);
							ZhugeSDK.getInstance().onEvent(getApplicationContext(), "提交订单", properties);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// OrderActivity gets the server's order id, name, price and coupon price,
						// plus this screen's course id and type.
						Intent it = new Intent(PayActivity.this, OrderActivity.class);
						it.putExtra("Coures_Id", coures_id);
						it.putExtra("Order_id", outModel.data.o_id);
						it.putExtra("Order_Name", outModel.data.o_name);

						it.putExtra("Order_Price", outModel.data.o_price);
						it.putExtra("Coupon_Price", outModel.data.cp_price);
						it.putExtra("Buy_Type", coures_type);
						startActivity(it);
					}
				} else {
					// 关闭界面
					finish();
				}

				// 关闭加载框
				Tools.dimissDialog(DialogProgress.mInstance);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 关闭加载框
				Tools.dimissDialog(DialogProgress.mInstance);
			}
		});
	}

	/**
	 * Runs on the main thread, so it can touch views directly. DialogCoupon receives it and posts
	 * the chosen CouponInModel as msg.obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages without a coupon object are ignored and leave the previous discount in
			// place.
			if (msg != null && msg.obj != null) {
				CouponInModel coupon = (CouponInModel) msg.obj;

				// 优惠金额
				coupon_price = coupon.money;
				// 优惠信息
				ll_coupon_price.setVisibility(coupon_price == 0 ? View.GONE : View.VISIBLE);
				// The divider follows the discount row: both are hidden when the coupon is worth
				// 0.
				line.setVisibility(coupon_price == 0 ? View.GONE : View.VISIBLE);
				tv_coupon.setText(coupon.couponcode);
				// 原价低于最低支付金额
				if (real_price - 0.01 < 0) {
					// A price under 0.01 (including 0 when the course load has not succeeded)
					// shows no discount at all.
					tv_coupon_price.setText("￥0.0");
				} else {
					// The shown discount is capped so at least 0.01 is left to pay. Example: price
					// 99 and coupon 120 show 98.99; coupon 30 shows 30.00.
					tv_coupon_price.setText("￥" + decimalFormat.format(coupon_price >= real_price ? real_price - 0.01 : coupon_price));
				}

				// 实付金额，最低0.01
				float real_total = (real_price - coupon_price);
				// Floor of 0.01. Example: 99 − 120 = −21 shows 0.01, and 99 − 30 shows 69.00.
				tv_real_price.setText("￥" + decimalFormat.format(real_total <= 0 ? 0.01 : real_total));
			}
		};
	};

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_back:
			// Same confirm-then-leave flow as onBackPressed.
			DialogCustomAlert_Title.getIstance(PayActivity.this, Tools.String(PayActivity.this, R.string.leave_ok), Tools.String(PayActivity.this, R.string.leave_pay), Tools.String(PayActivity.this, R.string.leave), Tools.String(PayActivity.this, R.string.continue_to), true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.dimissDialog(DialogCustomAlert_Title.mInstance);

					// 关闭报名界面
					Tools.dimissDialog(DialogSignUp.mInstance);
					finish();
				}
			}, null);
			break;

		// 优惠码
		case R.id.ll_coupon:
			// 统计
			MobclickAgent.onEvent(this, "ddqr_" + coures_id + "_youhuima");

			// The chosen coupon comes back asynchronously through handler.handleMessage.
			DialogCoupon.show(PayActivity.this, coures_id, handler);
			break;
		// 确认支付
		case R.id.tv_pay:
			// 统计
			MobclickAgent.onEvent(this, "ddqr_" + coures_id + "_topayment");

			// Every tap posts a new order.
			getOrder();
			break;
		// 加载失败后刷新
		case R.id.tv_error_refresh:
			// The refresh button on the error panel that Tools.setLoading shows repeats the whole
			// sign-up load.
			getSign_Up_Coures();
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

		// The activity is unregistered from the application before the superclass teardown.
		super.onDestroy();
	}
}
