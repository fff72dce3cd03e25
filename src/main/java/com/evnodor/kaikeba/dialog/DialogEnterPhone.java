/*
 * A full-screen dialog that asks for a phone number, either for registration or for password
 * recovery, depending on whether type contains "regist". It keeps the same single static instance
 * as the other phone dialogs, and onStop clears it. onResume pre-fills the number passed to
 * show(). A text watcher enables the Next button only while the field is not empty. Next checks
 * the number and hands it to DialogFindPass, while the code button sends an SMS and starts a
 * 60-second countdown.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.RegularUtils;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;

import org.json.JSONObject;

public class DialogEnterPhone extends Dialog implements View.OnClickListener {
	/**
	 * The one open dialog; show() replaces it and onDestory clears it.
	 */
	public static DialogEnterPhone mInstance;
	private EditText et_tel;// 电话
	private TextView title_name, title_add;
	private ImageView title_back;
	private EditText et_ic;// 确认码
	private TextView tv_ic;// 再送信エリア
	private long icTime;
	private String tel;
	/**
	 * Passed on unchanged to DialogFindPass. Must not be null, because onCreate calls contains on
	 * it.
	 */
	private String type;// 注册,忘记密码
	private Context context;
	private MyVolley volley;

	public DialogEnterPhone(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * tel and type must be set before show(), because Dialog.show() runs onCreate, which reads
	 * type. Any exception returns null and clears mInstance.
	 */
	public static DialogEnterPhone show(Context context, String oriTel,
			String type) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogEnterPhone(context, R.style.FullScreenDialog);
			mInstance.tel = oriTel;
			mInstance.type = type;
			mInstance.show();
			// Called after show() so that et_tel exists when onResume writes to it.
			mInstance.onResume();
			return mInstance;
		} catch (Exception e) {
			mInstance = null;
			return null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog__enter_phone);

		setCanceledOnTouchOutside(true);
		this.getWindow().setWindowAnimations(R.style.RightToLeftAnim);
		title_name = (TextView) findViewById(R.id.title_content);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(DialogEnterPhone.this);
		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(DialogEnterPhone.this);
		if (type.contains("regist"))
			title_name.setText(R.string.regist_phone_title);
		else
			title_name.setText(R.string.findpass);
		title_name.setTextColor(context.getResources().getColor(
				R.color.login_title_bg));
		title_add.setText(R.string.next);
		title_add.setTextColor(context.getResources().getColor(
				R.color.next_gray_n));
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_ic = (EditText) findViewById(R.id.et_ic);
		tv_ic = (TextView) findViewById(R.id.tv_ic);
		findViewById(R.id.tv_ic).setOnClickListener(DialogEnterPhone.this);
		// The button stays clickable until the first text change. After that, an empty field greys
		// it out and makes it unclickable.
		et_tel.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_tel.getText().toString().length() > 0) {
					title_add.setClickable(true);
					title_add.setTextColor(context.getResources().getColor(
							R.color.next_gray));
				} else {
					title_add.setClickable(false);
					title_add.setTextColor(context.getResources().getColor(
							R.color.next_gray_n));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		volley = MyVolley.getInstance(context);
		DialogUtils.setDialogStatuBars(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * setText fires the watcher above. A pre-filled number therefore enables Next at once, while a
	 * null tel leaves the field empty and Next disabled.
	 */
	protected void onResume() {
		et_tel.setText(tel);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Moving on needs only a valid number, not a code. The next dialog opens before this one
		// is dismissed.
		case R.id.title_add:// 执行下一步
			if (!RegularUtils
					.isPhoneNumber(et_tel.getText().toString().trim())) {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			}
			else {
				Tools.dimissDialog(DialogProgress.mInstance);
				DialogFindPass.show(context, et_tel
						.getText().toString().trim(), type);
				dismiss();
			}
			break;
		case R.id.title_back:
			this.dismiss();
			break;
		case R.id.tv_ic:
			if (!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
				TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
			} else {
				// Disabled before the POST so repeated taps cannot send several requests.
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
									// Records when the server accepted the send request.
									icTime = System.currentTimeMillis();
									TipsToast.showTips(context, 0,
											R.string.send_success);
									time = RETRY_INTERVAL;
									mHandler.postDelayed(Timer, 1000);
								} else {
									// A rejected send lets the user retry right away, without a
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
	 * Seconds the code button stays locked after a successful send.
	 */
	private final static int RETRY_INTERVAL = 60;
	private Handler mHandler = new Handler();
	/**
	 * Lowers time once per second, first through mHandler and then through tv_ic. At 0 it enables
	 * the button again and resets time to 60.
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
				tv_ic.postDelayed(Timer, 1000);
			}
		}
	};
}
