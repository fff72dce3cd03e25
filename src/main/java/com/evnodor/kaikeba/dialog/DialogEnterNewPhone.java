/*
 * A full-screen dialog for replacing the account's phone number: the user enters a new number,
 * requests an SMS code for it, and submits. Submitting first checks the code with a GET to
 * verifycode, and only if that passes sends a PUT to resetphone for oldPhone with the user token.
 * Static show() keeps a single live instance in mInstance, and onStop clears it through onDestory.
 * The code button is locked during a 60-second countdown run by the self-reposting Timer. On
 * success the caller's IUserInfoChange receives the new number with type 3.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.model.inmodel.ResetPhoneInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.RegularUtils;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.IUserInfoChange;

import org.json.JSONObject;

public class DialogEnterNewPhone extends Dialog implements View.OnClickListener {
	/**
	 * The one open dialog; show() replaces it and onDestory sets it back to null.
	 */
	public static DialogEnterNewPhone mInstance;
	private EditText et_tel;// 電話
	private EditText et_ic;// 確認碼
	private TextView tv_ic;// 再送信エリア
	private long icTime;
	private TextView tv_phone;// 電話
	Context context;
	private TextView title_name, title_add, tv_left, tv_update_pass;
	private ImageView title_back;
	private DataManager dataManager;
	/**
	 * code goes into the ResetPhoneInModel body next to the new number and SMS code, and oldPhone
	 * forms the path of the resetphone request.
	 */
	String code;
	String oldPhone;
	private MyVolley volley;
	IUserInfoChange iUserInfoChange;

	public DialogEnterNewPhone(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Dismisses any earlier instance before building a new one. Dialog.show() runs onCreate, so
	 * the views exist before onResume is called. dataManager is assigned only after show(), which
	 * works because it is read only inside click callbacks. Any exception clears mInstance and
	 * returns null, so callers must check the result.
	 */
	public static DialogEnterNewPhone show(Context context,
			IUserInfoChange iUserInfoChange, String code, String oldPhone) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogEnterNewPhone(context,
					R.style.FullScreenDialog);
			mInstance.code = code;
			mInstance.context = context;
			mInstance.oldPhone = oldPhone;
			mInstance.iUserInfoChange = iUserInfoChange;
			mInstance.show();
			mInstance.onResume();
			mInstance.dataManager = DataManager.getInstance(context);
			return mInstance;
		} catch (Exception e) {
			mInstance = null;
			return null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_enter_new_phone);
		setCanceledOnTouchOutside(true);
		this.getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		title_name = (TextView) findViewById(R.id.title_content);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);
		tv_update_pass = (TextView) findViewById(R.id.tv_update_pass);
		tv_left = (TextView) findViewById(R.id.title_left);
		tv_update_pass.setOnClickListener(this);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(DialogEnterNewPhone.this);
		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(DialogEnterNewPhone.this);
		tv_update_pass.setText(R.string.submit);
		tv_left.setText("修改手机号");
		title_name.setTextColor(context.getResources().getColor(
				R.color.login_title_bg));
		title_add.setText("");
		title_add.setTextColor(context.getResources().getColor(
				R.color.app_color));
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_ic = (EditText) findViewById(R.id.et_ic);
		tv_ic = (TextView) findViewById(R.id.tv_ic);
		findViewById(R.id.tv_ic).setOnClickListener(DialogEnterNewPhone.this);
		// The click handlers send every request through this volley instance, so onCreate must run
		// before any click.
		volley = MyVolley.getInstance(context);
		DialogUtils.setDialogStatuBars(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Empty hook that show() calls once the dialog is visible.
	 */
	protected void onResume() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The number must pass RegularUtils.isPhoneNumber and the trimmed code must be at least 4
		// characters ("123" is rejected, "1234" passes). Only then is the code checked with a GET.
		// On success DialogResetPass opens with the number and code, and this dialog stays open.
		case R.id.title_add:// 執行下一步
			if (!RegularUtils
					.isPhoneNumber(et_tel.getText().toString().trim())) {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			} else if (et_ic.getText().toString().trim().length() < 4) {
				TipsToast.showTips(context, 0, R.string.write_right_ic);
			} else {// 验证
				DialogProgress pro = DialogProgress
						.show(context);
				// DialogProgress.show can return null, hence the check; each response path later
				// dismisses it through DialogProgress.mInstance.
				if(pro!=null)pro.setText(R.string.submiting);
				volley.quest(
						MyVolley.GET,
						String.format("/v2/users/%s/verifycode", et_tel.getText()
								.toString().trim())
								+ "?code="
								+ et_ic.getText().toString().trim(), null,
						null, false, context,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								OutputBaseModel output = MapperUtil.JsonToT(
										context, response.toString(),
										OutputBaseModel.class);
								Tools.dimissDialog(DialogProgress.mInstance);
								if (Tools.isOK(context, output, true)) {
									DialogResetPass.show(context, et_tel
											.getText().toString().trim(), et_ic
											.getText().toString().trim());
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Tools.dimissDialog(DialogProgress.mInstance);
							}
						});
			}
			break;
		// Same validation as title_add, but on a good code it goes on to change the phone number
		// instead of opening another dialog.
		case R.id.tv_update_pass:
			if (!RegularUtils
					.isPhoneNumber(et_tel.getText().toString().trim())) {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			} else if (et_ic.getText().toString().trim().length() < 4) {
				TipsToast.showTips(context, 0, R.string.write_right_ic);
			} else {// 验证
				DialogProgress pro = DialogProgress
						.show(context);
				if(pro!=null)pro.setText(R.string.submiting);
				volley.quest(
						MyVolley.GET,
						String.format("/v2/users/%s/verifycode", et_tel.getText()
								.toString().trim())
								+ "?code="
								+ et_ic.getText().toString().trim(), null,
						null, false, context,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								OutputBaseModel output = MapperUtil.JsonToT(
										context, response.toString(),
										OutputBaseModel.class);
								// The progress dialog is dismissed as soon as the verification
								// answer arrives, before the PUT below is sent.
								Tools.dimissDialog(DialogProgress.mInstance);
								// The PUT is issued only from inside the verification success
								// branch, so the two requests always run in this order.
								if (Tools.isOK(context, output, true)) {
									// 修改手机号
									volley.quest(
											MyVolley.PUT,
											String.format(
													"/v2/users/%s/resetphone",
													oldPhone),
											new ResetPhoneInModel(
													et_tel.getText()
															.toString(), code,
													et_ic.getText().toString())
													.toString(),
											dataManager.getUser_Token(), false,
											context,
											new Response.Listener<JSONObject>() {

												@Override
												public void onResponse(
														JSONObject response) {
													OutputBaseModel output = MapperUtil
															.JsonToT(
																	context,
																	response.toString(),
																	OutputBaseModel.class);
													if (Tools.isOK(context,
															output, true)) {
														Tools.dimissDialog(DialogProgress.mInstance);
														// Type 3 tells the listener which field changed.
														// dismiss() then leads to onStop, which clears
														// mInstance.
														iUserInfoChange.doSetText(et_tel.getText().toString(), 3);
														dismiss();
													}else
													{
														TipsToast.showTips(context, "", "验证失败");
													}
												}
											}, new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													Tools.dimissDialog(DialogProgress.mInstance);
												}
											});
								}else
								{
									// Shown when the server rejects the verification code, so no
									// PUT is sent.
									TipsToast.showTips(context, "", "验证失败");
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Tools.dimissDialog(DialogProgress.mInstance);
							}
						});
			}
			break;
		case R.id.title_back:
			this.dismiss();
			break;
		// Sending a code needs only a valid number. The button is disabled and shows the sending
		// text before the POST (empty body), so repeated taps cannot queue extra requests.
		case R.id.tv_ic:
			if (!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			} else {
				tv_ic.setEnabled(false);
				tv_ic.setEnabled(false);
				tv_ic.setText(R.string.sending);
				tv_ic.setTextColor(context.getResources().getColor(
						R.color.three_level));
				volley.quest(MyVolley.POST, String.format(
						"/v2/users/%s/verifycode",
						et_tel.getText().toString().trim()), "", null, false,
						context, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								OutputBaseModel output = MapperUtil.JsonToT(
										context, response.toString(),
										OutputBaseModel.class);
								if (Tools.isOK(context, output, true)) {
									TipsToast.showTips(context, 0,
											R.string.send_success);
									// Restart the countdown at 60; the first tick runs one second
									// later.
									time = RETRY_INTERVAL;
									mHandler.postDelayed(Timer, 1000);
								} else {
									// A rejected send lets the user retry at once, with no
									// countdown.
									tv_ic.setText(R.string.re_send);
									tv_ic.setEnabled(true);
									tv_ic.setTextColor(context.getResources()
											.getColor(R.color.one_level));
									time = RETRY_INTERVAL;
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Network errors reset the button the same way as a rejected send.
								tv_ic.setText(R.string.re_send);
								tv_ic.setEnabled(true);
								tv_ic.setTextColor(context.getResources()
										.getColor(R.color.one_level));
								time = RETRY_INTERVAL;
							}
						});
			}
			break;
		}
	}

	/**
	 * Closing the dialog by any route also clears the static reference.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		onDestory();
	}

	/**
	 * Static so other code can close the current instance; it does nothing when none is open.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}

	}

	/**
	 * 短信发送时间
	 */
	private int time = RETRY_INTERVAL;
	/**
	 * Countdown length in seconds. time is reset to it after every send result and when the
	 * countdown ends.
	 */
	private final static int RETRY_INTERVAL = 60;
	/**
	 * A Handler made without arguments posts to the thread that built the dialog, so Timer touches
	 * tv_ic on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Each run lowers time by one. Starting from 60, the first run shows 59. After 59 more runs
	 * time reaches 0, the button is enabled again and time goes back to 60, so the lock lasts
	 * about 60 seconds.
	 */
	private final Runnable Timer = new Runnable() {
		public void run() {
			time--;
			if (time == 0) {
				tv_ic.setText(R.string.re_send);
				tv_ic.setEnabled(true);
				tv_ic.setTextColor(context.getResources().getColor(
						R.color.one_level));
				time = RETRY_INTERVAL;
			} else {
				tv_ic.setText(StringTools.format(context,
						R.string.re_sending,
						time));
				tv_ic.setEnabled(false);
				// Later ticks are posted through the view rather than mHandler, and the chain
				// stops once time hits 0.
				tv_ic.postDelayed(Timer, 1000);
			}
		}
	};
}
