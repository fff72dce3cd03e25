/*
 * Full-window form for editing the user's nickname and saving it to the server. The show method
 * stores the current name and shows the dialog, which runs onCreate to bind the views. It then
 * calls onResume to fill the field and raise the keyboard. Saving trims the input and blocks the
 * save button while a PUT request is in flight. On a successful reply the new name goes into both
 * the cached user info and DataManager before the dialog closes. The progress dialog is closed
 * through DialogProgress's static instance on both the reply path and the error path.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.inmodel.SetUserInfoInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.model.outmodel.UserInfoOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;

import org.json.JSONObject;

public class DialogChangeName extends Dialog implements View.OnClickListener {

	/**
	 * Shared by all callers; it is overwritten by each show and cleared whenever a dialog of this
	 * type stops.
	 */
	public static DialogChangeName mInstance;
	private Context context;
	private MyVolley volley;
	private EditText et_name;
	private TextView title_add,tv_view_top;
	private DataManager dataManager;
	private CacheData cacheData = CacheData.getInstance();
	public DialogChangeName(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	private String name;

	public static DialogChangeName show(Context context, String name) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogChangeName(context, R.style.FullScreenDialog);
			// The name has to be set before show, because onResume reads it right after.
			mInstance.name = name;
			mInstance.show();
			// This call comes after show so that et_name, bound in onCreate, already exists.
			mInstance.onResume();
		} catch (Exception e) {
			mInstance = null;
		}
		return mInstance;
	}

	private ImageView title_back;
	private TextView title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_text);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.RightToLeftAnim);

		tv_view_top = (TextView) findViewById(R.id.tv_view_top);
		title_name = (TextView) findViewById(R.id.title_content);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(this);
		title_name.setText(R.string.user_name);
		title_add.setText(R.string.sava);
		title_add.setTextColor(context.getResources().getColor(R.color.app_color));
		et_name = (EditText) findViewById(R.id.et_name);
		volley = MyVolley.getInstance(context);
		dataManager = DataManager.getInstance(context);
		initData();
	}

	private void initData(){
		tv_view_top.setBackgroundColor(Color.WHITE);
		ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(getContext()));
		StatusBarUtil.setDialogStatusTextColorDark(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onResume() {
		et_name.setText(name);
		// Puts the cursor after the last character. The name must not be null: a null name throws
		// here, and show then returns null.
		et_name.setSelection(name.length());
		et_name.setFocusable(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_add) {
			// Input made only of spaces trims to length 0 and is refused. For example, "   " shows
			// the hint, while " Tom " is sent as "Tom".
			if (et_name.getText().toString().trim().length() < 1) {
				TipsToast.showTips(context, 0,
						R.string.hint_input_name);
				return;
			}
			// Disabling the save button stops repeated taps from sending duplicate requests; both
			// reply paths turn it back on.
			title_add.setEnabled(false);
			DialogProgress dialogProgress = DialogProgress.show(context);
			if (dialogProgress != null) {
				dialogProgress.setText(R.string.submiting);
			}
			// The user's ID from DataManager goes into the path, the body is the model's string
			// form, and the stored token goes with the request.
			volley.quest(MyVolley.PUT,
					String.format("/v2/students/%s", dataManager.getUser_ID()),
					new SetUserInfoInModel(et_name.getText().toString().trim())
							.toString(), dataManager.getUser_Token(), false,
					context, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							OutputBaseModel model = MapperUtil.JsonToT(
									context, response.toString(),
									OutputBaseModel.class);
							Tools.dimissDialog(DialogProgress.mInstance);
							if (Tools.isOK(context, model, true)) {
								TipsToast.showTips(context,
										0, R.string.sava_succes);
								UserInfoOutModel out = cacheData.getUserInfo();
								// Local data changes only when user info was already cached.
								// Otherwise neither the cache nor DataManager's stored name is
								// updated, and only the server holds the new nickname.
								if(out!=null && out.data!=null){
									out.data.nickname = et_name.getText().toString().trim();
									dataManager.setUser_Name(et_name.getText().toString().trim());
									cacheData.setUserInfo(out);
								}
								dismiss();
							}
							// This runs for both accepted and rejected replies, so a refused save
							// leaves the button usable.
							title_add.setEnabled(true);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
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
	 * Clears the shared field whenever this dialog stops, whichever instance the field points to.
	 */
	private void onDestory(){
		Tools.dimissDialog(mInstance);
		mInstance = null;
	}
}
