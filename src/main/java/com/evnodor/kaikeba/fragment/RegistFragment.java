/*
 * Runs a sign-up form that checks a phone number, an SMS code and a password, asks the server to
 * send the code, and registers the user. Tapping the code button disables it and posts a
 * verification-code request; on success, the Timer runnable counts down a shared time field once a
 * second on the button. On any failure, time is reset to RETRY_INTERVAL and the button is
 * re-enabled. A successful registration stores the user, removes the Timer through mHandler, sets
 * CouresStudyActivity.isRefresh and finishes the host activity.
 */
package com.evnodor.kaikeba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.H5AgreementActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.model.inmodel.RegistInModel;
import com.evnodor.kaikeba.model.outmodel.LoginRegistOutModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.RegularUtils;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "com.cn.RegistFragment";
	private EditText et_tel,et_ic,et_pass;
	private TextView tv_ic;
	/**
	 * Number of one-second ticks the code button stays disabled after a code is sent.
	 */
	private static final int RETRY_INTERVAL = 60;
	private MyVolley volley;
	private DataManager dataManager;
	/**
	 * Seconds left in the countdown; decremented only by Timer and reset to RETRY_INTERVAL
	 * whenever a countdown ends or a send fails.
	 */
	private int time=RETRY_INTERVAL;
	
	private Handler mHandler = new Handler();
	public static RegistFragment mInstance;
	/**
	 * Builds a new fragment on every call and overwrites the static mInstance with it; onDestroy
	 * sets it back to null.
	 */
	public static RegistFragment getInstance(){
		mInstance = new RegistFragment();
		return mInstance;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated with no parent, so layout params from the container are not applied
		// to its root.
		View view = inflater.inflate(R.layout.fragment_regist, null);
		volley = MyVolley.getInstance(getActivity());
		dataManager = DataManager.getInstance(getActivity());
		initView(view);
		return view;
	}
	
	private void initView(View view){
		tv_ic = (TextView) view.findViewById(R.id.tv_ic);
		et_tel = (EditText) view.findViewById(R.id.et_tel);
		et_ic = (EditText) view.findViewById(R.id.et_ic);
		et_pass = (EditText) view.findViewById(R.id.et_pass);
		view.findViewById(R.id.tv_regist).setOnClickListener(this);
		view.findViewById(R.id.tv_agreement).setOnClickListener(this);
		tv_ic.setOnClickListener(this);
	}

	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement:
			Intent intent = new Intent(getActivity(), H5AgreementActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.tv_regist:
			// Checks run in order and stop at the first failure: a valid phone, then a code of at
			// least 4 characters, then a password of at least 6, all after trimming. For example,
			// a 3-character code shows write_right_ic and sends nothing.
			if (!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
				TipsToast.showTips(getActivity(), 0, R.string.write_right_mobile_phone);
			}else if(et_ic.getText().toString().trim().length()<4){
				TipsToast.showTips(getActivity(), 0, R.string.write_right_ic);
			}else if(et_pass.getText().toString().trim().length()<6){
				TipsToast.showTips(getActivity(), 0, R.string.hint_input_pass);
			}else{
				DialogProgress progress = DialogProgress.show(getActivity());
				if (progress != null){progress.setText(R.string.registing);}
				// The request carries the typed fields plus the stored location and token; its
				// toString() is sent as the POST body.
				final RegistInModel inModel = new RegistInModel(et_tel.getText().toString().trim(), et_pass.getText().toString().trim(), et_ic.getText().toString().trim(), dataManager.getLocation(), dataManager.getToken(), null);
				volley.quest(MyVolley.POST, "/v2/users/register",inModel.toString(), null, false,getActivity(),
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject arg0) {
								LoginRegistOutModel response = MapperUtil.JsonToT(getActivity(),arg0.toString(), LoginRegistOutModel.class);
								// The dialog is closed through DialogProgress.mInstance rather
								// than the local progress, before the result is checked, so it
								// closes whatever the outcome.
								Tools.dimissDialog(DialogProgress.mInstance);
								// User info is saved only when the response passes Tools.isOK and
								// carries data, and the screen is still there (no activity once it
								// was left); otherwise the dialog closes and the form stays open.
								if(getActivity() != null && Tools.isOK(getActivity(), response, true) &&response.data != null){
									dataManager.saveUserInfo(inModel.username, response.data.name,
											response.data.id, response.data.token, response.data.avatar);
									mHandler.removeCallbacks(Timer);
									JSONObject prop = new JSONObject();
									try {
										prop.put("时间", System.currentTimeMillis()/1000);
										ZhugeSDK.getInstance().onEvent(getActivity().getApplicationContext(), "注册成功", prop);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									CouresStudyActivity.isRefresh = true;
									getActivity().finish();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Tools.dimissDialog(DialogProgress.mInstance);
							}
						});
			}
			break;
		case R.id.tv_ic:
			if (!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
				TipsToast.showTips(getActivity(), 0, R.string.write_right_mobile_phone);
			}else{
				// The button is disabled before the request goes out, so repeated taps cannot
				// queue more sends; both failure paths below enable it again.
				tv_ic.setEnabled(false);
				tv_ic.setText(R.string.sending);
				tv_ic.setTextColor(getActivity().getResources().getColor(R.color.three_level));
				// The trimmed phone number goes into the URL path, and the body is empty.
				volley.quest(MyVolley.POST, String.format("/v2/users/%s/verifycode",et_tel.getText().toString().trim()), "", null, false,getActivity(),
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject arg0) {
								OutputBaseModel response = MapperUtil.JsonToT(getActivity(),arg0.toString(), OutputBaseModel.class);
								if(Tools.isOK(getActivity(), response, true) ){
									TipsToast.showTips(getActivity(), 0, R.string.send_success);
									// Resetting time before the first post makes each countdown
									// start from the full 60 and not from a previous remainder.
									time=RETRY_INTERVAL;
									mHandler.postDelayed(Timer, 1000);
								}else{
									tv_ic.setText(R.string.re_send);
									tv_ic.setEnabled(true);
									tv_ic.setTextColor(tv_ic.getResources().getColor(R.color.one_level));
									time=RETRY_INTERVAL;
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								tv_ic.setText(R.string.re_send);
								tv_ic.setEnabled(true);
								tv_ic.setTextColor(tv_ic.getResources().getColor(R.color.one_level));
								time=RETRY_INTERVAL;
							}
						});
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		// Removes any Timer still waiting on mHandler before the fragment goes away.
		if(mHandler!=null){
			mHandler.removeCallbacks(Timer);
		}
		super.onDestroy();
		mInstance = null;
	}
	
	private final Runnable Timer = new Runnable() {
		@Override
		public void run() {
			try{
			// Worked example: time starts at 60, the first tick after one second shows 59, and the
			// 60th tick reaches 0, restores re_send and re-enables the button, about 60 seconds
			// after the send.
			time--;
			if (time == 0) {
				tv_ic.setText(R.string.re_send);
				tv_ic.setEnabled(true);
				tv_ic.setTextColor(getActivity().getResources().getColor(R.color.one_level));
				time=RETRY_INTERVAL;
			}else{
				tv_ic.setText(StringTools.format(getActivity(), R.string.re_sending, time));
				tv_ic.setEnabled(false);
				// Later ticks are posted on the button view, not on mHandler.
				tv_ic.postDelayed(Timer, 1000);
			}
			}catch(Exception e){
			}
		}
	
	};
}
