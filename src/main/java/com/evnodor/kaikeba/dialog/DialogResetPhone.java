/*
 * Implements the change-phone-number step as a full-screen dialog. The user can request a
 * verification code, which is a POST to /v2/users/<tel>/verifycode, and then have it checked with
 * a GET to the same path plus a code query. A good check opens either the new-phone dialog or the
 * password-reset dialog. A sent code starts a countdown that keeps the code button disabled. One
 * instance at a time is held in the static mInstance: show replaces it and onStop clears it
 * through onDestory.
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
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.RegularUtils;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.IUserInfoChange;

import org.json.JSONObject;

public class DialogResetPhone extends Dialog implements View.OnClickListener {
	/**
	 * Number of seconds the code button stays disabled after a successful send; Timer counts time
	 * down from this value.
	 */
	private static final int RETRY_INTERVAL = 60;
	private TextView title_add;
	Context context;
	private String tel;
	private TextView title_name;
	private TextView tv_update_pass;
	private ImageView title_back;
	private TextView tv_left;
	private EditText et_tel;
	private EditText et_ic;
	private MyVolley volley;
	private DataManager dataManager;
	/**
	 * Holds the wall-clock millis of the last successful send, recorded only on the
	 * non-registration branch of the code button.
	 */
	private long icTime;
	private TextView tv_ic;
	private String type;
	
	/**
	 * 重试计数器
	 */
	private int time = RETRY_INTERVAL;
	/**
	 * Bound to the looper of the thread that builds the dialog, and used only to post the first
	 * countdown tick.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The dialog currently shown, replaced by show and set to null by onDestory.
	 */
	public static DialogResetPhone mInstance;
	/**
	 * 重试计时器
	 */
	private final Runnable Timer = new Runnable() {
		public void run() {
			// Trace: time starts at 60, the tick after one second shows 59, and the tick after
			// sixty seconds reaches 0, which re-enables the button and resets time to 60 for the
			// next send.
			time--;
			if (time == 0) {
				tv_ic.setText(R.string.re_send);
				tv_ic.setEnabled(true);
				tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
				time = RETRY_INTERVAL;
			} else {
				tv_ic.setText(StringTools
						.format(context, R.string.re_sending, time));
				tv_ic.setEnabled(false);
				// Each tick reposts itself through the view, so the countdown keeps running until
				// time reaches 0.
				tv_ic.postDelayed(Timer, 1000);
			}
		}
	};
	IUserInfoChange iUserInfoChange;
	private TextView tv_phone;
	
	public DialogResetPhone(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Fields are set before show() because show() runs onCreate, which puts tel into tv_phone.
	 * onResume comes after show() because et_tel exists only once onCreate has run. Any exception
	 * clears mInstance and returns null.
	 */
	public static DialogResetPhone show(Context context, String tel, String type, IUserInfoChange iUserInfoChange) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogResetPhone(context,R.style.FullScreenDialog);
			mInstance.tel = tel;
			mInstance.type = type;
			mInstance.context = context;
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
		setContentView(R.layout.dialog_reset_phone);
		this.setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		title_name = (TextView) findViewById(R.id.title_content);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);
		tv_update_pass = (TextView) findViewById(R.id.tv_update_pass);
		tv_left = (TextView) findViewById(R.id.title_left);
		tv_update_pass.setOnClickListener(this);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(this);
		tv_update_pass.setText(R.string.next);
		tv_left.setText("修改手机号");
		title_name.setTextColor(context.getResources().getColor(R.color.login_title_bg));
		title_add.setText("");
		title_add.setTextColor(context.getResources().getColor(R.color.app_color));
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_ic = (EditText) findViewById(R.id.et_ic);
		tv_ic = (TextView) findViewById(R.id.tv_ic);
		findViewById(R.id.tv_ic).setOnClickListener(this);
		tv_phone.setText(tel);
		volley = MyVolley.getInstance(context);
		DialogUtils.setDialogStatuBars(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Not a Dialog lifecycle callback; show calls it once after onCreate so the editable number
	 * field starts with the current number.
	 */
	protected void onResume() {
		et_tel.setText(tel);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			dismiss();
			break;
		case R.id.tv_update_pass:
			// Validation runs in order: first the trimmed number must pass the phone check, then
			// the trimmed code must be at least four characters, so " 1234 " passes and "123"
			// shows write_right_ic.
			if (RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
				if (et_ic.getText().toString().trim().length() < 4) {
					TipsToast.showTips(context, 0, R.string.write_right_ic);
				} else {
					// The progress dialog is closed through DialogProgress.mInstance in both
					// callbacks, not through this local reference.
					DialogProgress dialog = DialogProgress.show(context);
					if (dialog != null) {
						dialog.setText(R.string.submiting);
					}
					// For code 1234 this requests /v2/users/<tel>/verifycode?code=1234, with the
					// code sent as a query parameter rather than a body.
					volley.quest(MyVolley.GET,
							String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim())+"?code="+et_ic.getText().toString().trim(),
							null,
							null,
							false, context, new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(
										JSONObject response) {
									OutputBaseModel baseModel = MapperUtil.JsonToT(context,
											response.toString(), OutputBaseModel.class);
									Tools.dimissDialog(DialogProgress.mInstance);
									// Once the code passes Tools.isOK, passes both the code and the
									// number on to the next dialog, then closes this one.
									if (Tools.isOK(context, baseModel, true)) {
										DialogEnterNewPhone.show(context, iUserInfoChange, et_ic.getText().toString().trim(), et_tel.getText().toString().trim());
										// Dismissing after the new dialog opens triggers onStop
										// here, which clears mInstance.
										dismiss();
									}
								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(
										VolleyError error) {
									// A network error only closes the progress dialog, so this
									// dialog stays open for another try.
									Tools.dimissDialog(DialogProgress.mInstance);
								}
							});
				}
			} else {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			}
			break;
		// Runs the same checks and request as the next button, but on success it opens
		// DialogResetPass and leaves this dialog open.
		case R.id.title_add:
			if (RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
				if (et_ic.getText().toString().trim().length() < 4) {
					TipsToast.showTips(context, 0, R.string.write_right_ic);
				} else {
					DialogProgress dialog = DialogProgress.show(context);
					if (dialog != null) {
						dialog.setText(R.string.submiting);
					}
					volley.quest(MyVolley.GET,
							String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim())+"?code="+et_ic.getText().toString().trim(),
							null,
							null,
							false, context, new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(
										JSONObject response) {
									OutputBaseModel baseModel = MapperUtil.JsonToT(context,
											response.toString(), OutputBaseModel.class);
									
									Tools.dimissDialog(DialogProgress.mInstance);
									if (Tools.isOK(context, baseModel, true)) {
										DialogResetPass.show(context, et_tel.getText().toString().trim(), et_ic.getText().toString().trim());
									}
								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(
										VolleyError error) {
									Tools.dimissDialog(DialogProgress.mInstance);
								}
							});
				}
			} else {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			}
			break;
		case R.id.tv_ic:
			if (RegularUtils.isPhoneNumber(et_tel.getText().toString()
					.trim())) {
				
				// Disabled before the request so the button cannot fire again while the send is
				// pending.
				tv_ic.setEnabled(false);
				// Both branches post the same request; only the other branch records icTime.
				if (type.contains("regist")) {
					tv_ic.setEnabled(false);
					tv_ic.setText(R.string.sending);
					tv_ic.setTextColor(context.getResources().getColor(R.color.three_level));
					volley.quest(MyVolley.POST,
							String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim()),
							"",
							null,
							false, context, new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(
										JSONObject response) {
									OutputBaseModel baseModel = MapperUtil.JsonToT(context,
											response.toString(), OutputBaseModel.class);
									if (Tools.isOK(context, baseModel, true)) { 
										TipsToast.showTips(context, 0, R.string.send_success);
										time = RETRY_INTERVAL;
										// Starts the countdown one second from now; Timer then
										// schedules its own later ticks.
										mHandler.postDelayed(Timer, 1000);
									} else {
										// A rejected send restores the button to re_send and
										// resets the counter without starting a countdown.
										tv_ic.setText(R.string.re_send);
										tv_ic.setEnabled(true);
										tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
										time = RETRY_INTERVAL;
									}
									
								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(
										VolleyError error) {
									// A network failure gets the same restore as a rejected send,
									// so the user can ask again right away.
									tv_ic.setText(R.string.re_send);
									tv_ic.setEnabled(true);
									tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
									time = RETRY_INTERVAL;
								}
							});
				} else {
					tv_ic.setText(R.string.sending);
					tv_ic.setTextColor(context.getResources().getColor(R.color.three_level));
					volley.quest(MyVolley.POST,
							String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim()),
							"",
							null,
							false, context, new Response.Listener<JSONObject>() {
								
								@Override
								public void onResponse(
										JSONObject response) {
									OutputBaseModel baseModel = MapperUtil.JsonToT(context,
											response.toString(), OutputBaseModel.class);
									
									if (Tools.isOK(context, baseModel, true)) {
										// Recorded before the countdown starts; nothing else in
										// this class reads it.
										icTime = System.currentTimeMillis();
										TipsToast.showTips(context, 0, R.string.send_success);
										time = RETRY_INTERVAL;
										mHandler.postDelayed(Timer, 1000);
									} else {
										tv_ic.setText(R.string.re_send);
										tv_ic.setEnabled(true);
										tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
										time = RETRY_INTERVAL;
									}
									
								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(
										VolleyError error) {
									tv_ic.setText(R.string.re_send);
									tv_ic.setEnabled(true);
									tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
									time = RETRY_INTERVAL;
								}
							});
				}
			} else {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Every stop, including one caused by dismiss, runs onDestory so that show never reuses a
		// closed dialog.
		onDestory();
	}
	
	
	/**
	 * 通知UI关闭Dialog
	 */
	public static void onDestory() {
		// Acts on the static field rather than on this, so it closes whatever dialog is stored
		// there; the null check makes a second call do nothing.
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
