/*
 * Full-window form for changing the password by entering the old one and the new one twice. The
 * input is checked locally before any request is sent. Both passwords need at least six characters
 * after trimming, and the two new entries must match. A PUT request then carries the old and new
 * passwords along with the user's token. Success shows a confirmation and closes the form, and any
 * other reply shows a failure tip. The submit button is disabled while the request runs and turned
 * back on for every outcome.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.inmodel.ChangePassInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;

import org.json.JSONObject;

public class DialogChangePass extends Dialog implements View.OnClickListener {

	/**
	 * Latest instance made by show; it is cleared when the dialog stops.
	 */
	public static DialogChangePass mInstance;
	private Context context;
	private MyVolley volley;
	private EditText et_old_pass,et_new_pass,et_new_pass_two;
	private TextView title_add,tv_view_top;
	private DataManager dataManager;
	public DialogChangePass(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}


	public static DialogChangePass show(Context context) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogChangePass(context, R.style.FullScreenDialog);
			mInstance.show();
			mInstance.onResume();
		} catch (Exception e) {
			// A failure during creation or display makes show return null, so callers must check
			// the result.
			mInstance = null;
		}
		return mInstance;
	}

	private ImageView title_back;
	private TextView title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_pass);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);

		title_name = (TextView) findViewById(R.id.title_content);
		tv_view_top = (TextView) findViewById(R.id.tv_view_top);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);

		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(this);
		title_name.setText(R.string.change_pass);
		title_add.setText(R.string.submit);
		title_add.setTextColor(context.getResources().getColor(R.color.app_color));
		et_old_pass = (EditText) findViewById(R.id.et_old_pass);
		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_new_pass_two = (EditText) findViewById(R.id.et_new_pass_two);
		volley = MyVolley.getInstance(context);
		dataManager = DataManager.getInstance(context);
		initData();
	}

	private void initData(){
		tv_view_top.setBackgroundColor(Color.WHITE);
		ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(getContext()));
		StatusBarUtil.setDialogStatusTextColorDark(this);
	}

	protected void onResume() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_add) {
			// A trimmed length under six is refused. For example, "abc12" (5 characters) fails,
			// while "abc123" passes.
			if (et_old_pass.getText().toString().trim().length() < 6) {
				TipsToast.showTips(context, 0,
						R.string.write_right_old_pass);
				return;
			}
			if (et_new_pass.getText().toString().trim().length() < 6) {
				TipsToast.showTips(context, 0,
						R.string.write_right_new_pass);
				return;
			}
			// The comparison runs after trimming, so "secret1" and "secret1 " count as equal, and
			// the trimmed value is what gets sent.
			if (!et_new_pass.getText().toString().trim().equals(et_new_pass_two.getText().toString().trim())) {
				TipsToast.showTips(context, 0,
						R.string.write_right_new_pass_two);
				return;
			}
			// Blocks further submits until one of the two listeners re-enables the button.
			title_add.setEnabled(false);
			DialogProgress dialogProgress = DialogProgress.show(context);
			if (dialogProgress != null) {
				dialogProgress.setText(R.string.submiting);
			}
			volley.quest(MyVolley.PUT,
					"/v2/users/pwdbyold", new ChangePassInModel(et_old_pass.getText().toString().trim(),et_new_pass.getText().toString().trim()).toString(), dataManager.getUser_Token(), false,
					context, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							OutputBaseModel model = MapperUtil.JsonToT(
									context, response.toString(),
									OutputBaseModel.class);
							Tools.dimissDialog(DialogProgress.mInstance);
							// Replies that Tools.isOK rejects get the generic failure tip. Network
							// errors go to the error listener instead and show no tip.
							if (Tools.isOK(context, model, false)) {
								TipsToast.showTips(context,
										0, R.string.change_succes);

								dismiss();
							}else{
								TipsToast.showTips(context, 0, R.string.change_fail);
							}
							title_add.setEnabled(true);
						}
					}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Only the spinner is closed and the button re-enabled, so the
									// user can retry with the same input.
									Tools.dimissDialog(DialogProgress.mInstance);
									title_add.setEnabled(true);
								}
					});
		} else if (id == R.id.title_back) {
			dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		onDestory();
	}
	/**
	 * Clears the shared field on stop, so the next show does not reach a dialog that has already
	 * stopped.
	 */
	private void onDestory(){
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}
}
