/*
 * Full-screen dialog for editing the logged-in student's profile. The static show() replaces any
 * open instance, onCreate binds the views and prepares a camera output file, and onResume fills
 * the fields from the cached user info. Picker rows open DialogChooes, which returns the choice
 * through birthdatHandler as a Message whose what picks the TextView to update. Saving checks the
 * name and QQ, sends a PUT of SetUserInfoInModel for the current user, and on an accepted reply
 * copies the edited values into the cached info before dismissing. Leaving by back or title_back
 * first asks for confirmation through DialogCustomAlert.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.inmodel.SetUserInfoInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.model.outmodel.UserInfoOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.RoundImageView;

import java.io.File;

import org.json.JSONObject;

public class DialogUserInfo extends Dialog implements View.OnClickListener {

	/**
	 * Request codes for image results; PIC_FROM_LOCALPHOTO and PIC_FROM_CAMERA are passed to
	 * startActivityForResult in onClick.
	 */
	public static final int CROP_PHOTO = 4;
	public static final int PIC_FROM_CAMERA = 0;
	public static final int PIC_FROM_LOCALPHOTO = 1;

	/**
	 * Holds the dialog opened by show(); show() dismisses the previous one first and onDestory
	 * clears it, so only the latest instance is referenced.
	 */
	public static DialogUserInfo mInstance = null;

	private Context context;
	private CacheData cacheData = CacheData.getInstance();
	/**
	 * Cached profile read in onResume; a successful save writes the edited values back into this
	 * same object.
	 */
	private UserInfoOutModel info;
	private TextView tv_view_top;
	private TextView title_name;
	private TextView title_add;
	private ImageView title_back;
	private RoundImageView img_header;
	private RelativeLayout rl_change_heard;
	private LinearLayout ll_nickname, ll_username, ll_sex, ll_city, ll_phone,
			ll_zhiwei, ll_email, ll_birthday_num, ll_shenfen, ll_company_name,
			ll_xueli;
	private TextView tv_nickname, tv_username, tv_sex, tv_city, tv_phone,
			tv_zhiwei, tv_email, tv_birthday_num, tv_shenfen, tv_company_name,
			tv_xueli;
	private EditText et_name, et_qq, et_email;
	private TextView tv_badge_id, tv_birthday, tv_target, tv_basis;

	private MyVolley volley;
	private DataManager dataManager;
	/**
	 * Camera output target, created in initData under the external storage kaikeba/image directory
	 * and named by the current time in milliseconds.
	 */
	private File tempFile;
	private ImageLoader imageLoader;
	/**
	 * Receives choices from DialogChooes: msg.what names the field and msg.obj's string becomes
	 * its text. A message without obj is ignored, and a what value not listed changes nothing. The
	 * no-argument constructor binds it to the Looper of the thread that builds the dialog.
	 */
	private Handler birthdatHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg == null || msg.obj == null) {
				return;
			}
			if (msg.what == DialogChooes.BirthDay) {
				tv_birthday.setText(msg.obj.toString());
			} else if (msg.what == DialogChooes.SEX) {
				tv_sex.setText(msg.obj.toString());
			} else if (msg.what == DialogChooes.Target) {
				tv_target.setText(msg.obj.toString());
			} else if (msg.what == DialogChooes.Basis) {
				tv_basis.setText(msg.obj.toString());
			} else if (msg.what == DialogChooes.CITY) {
				tv_city.setText(msg.obj.toString());
			}
		};
	};

	public DialogUserInfo(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Dismisses any previous instance, then creates, shows and fills a new one. onResume must come
	 * after show() because show() runs onCreate, which binds the views onResume writes to. Any
	 * exception leaves mInstance null and returns null, so callers must check the result.
	 */
	public static DialogUserInfo show(Context context) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogUserInfo(context, R.style.ThemeWHITE);
			mInstance.show();
			mInstance.onResume();
		} catch (Exception e) {
			mInstance = null;
		}
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_user_info);
		this.setCanceledOnTouchOutside(true);
		this.getWindow().setWindowAnimations(R.style.RightToLeftAnim);

		imageLoader = ImageLoader.getInstance();

		// Runs before the views are bound because it only prepares tempFile and touches no view.
		initData(savedInstanceState);

		title_name = (TextView) findViewById(R.id.title_content);
		tv_view_top = (TextView) findViewById(R.id.tv_view_top);
		title_add = (TextView) findViewById(R.id.title_add);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);

		title_back.setOnClickListener(this);
		title_add.setVisibility(View.VISIBLE);
		title_add.setOnClickListener(this);

		title_name.setText(R.string.user_info);
		title_add.setText(R.string.sava);
		title_add.setTextColor(context.getResources()
				.getColor(R.color.app_color));

		img_header = (RoundImageView) findViewById(R.id.img_header);

		tv_badge_id = (TextView) findViewById(R.id.tv_badge_id);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_target = (TextView) findViewById(R.id.tv_target);
		tv_basis = (TextView) findViewById(R.id.tv_basis);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);

		rl_change_heard = (RelativeLayout) findViewById(R.id.rl_change_heard);

		ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		ll_username = (LinearLayout) findViewById(R.id.ll_username);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_zhiwei = (LinearLayout) findViewById(R.id.ll_zhiwei);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_birthday_num = (LinearLayout) findViewById(R.id.ll_birthday_num);
		ll_shenfen = (LinearLayout) findViewById(R.id.ll_shenfen);
		ll_company_name = (LinearLayout) findViewById(R.id.ll_company_name);
		ll_xueli = (LinearLayout) findViewById(R.id.ll_xueli);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_zhiwei = (TextView) findViewById(R.id.tv_zhiwei);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_birthday_num = (TextView) findViewById(R.id.tv_birthday_num);
		tv_shenfen = (TextView) findViewById(R.id.tv_shenfen);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_xueli = (TextView) findViewById(R.id.tv_xueli);

		et_name = (EditText) findViewById(R.id.et_name);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_email = (EditText) findViewById(R.id.et_email);

		rl_change_heard.setOnClickListener(this);
		ll_nickname.setOnClickListener(this);
		ll_username.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_zhiwei.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_birthday_num.setOnClickListener(this);
		ll_shenfen.setOnClickListener(this);
		ll_company_name.setOnClickListener(this);
		ll_xueli.setOnClickListener(this);

		// ll_sex and ll_city get the same listener again here, which only replaces it; ll_target
		// and ll_basis are registered only here.
		this.findViewById(R.id.ll_sex).setOnClickListener(this);
		this.findViewById(R.id.ll_target).setOnClickListener(this);
		this.findViewById(R.id.ll_basis).setOnClickListener(this);
		this.findViewById(R.id.ll_city).setOnClickListener(this);

		// volley and dataManager are used only by the save request in onClick.
		volley = MyVolley.getInstance(context);
		dataManager = DataManager.getInstance(context);
		DialogUtils.setDialogStatuBars(this);
	}

	/**
	 * Not a Dialog lifecycle method; only show() calls it. Sex code 0 shows "未知", 1 shows "女", and
	 * any other value shows "男", so 2 shows "男". If there is no cached info or its data is null,
	 * the fields keep their layout text.
	 */
	protected void onResume() {
		info = cacheData.getUserInfo();
		if (info != null && info.data != null) {
			int sex = cacheData.getUserInfo().data.sex;
			tv_sex.setText(sex == 0 ? "未知" : (sex == 1 ? "女" : "男"));
			tv_birthday.setText(cacheData.getUserInfo().data.birthday);
			et_name.setText(cacheData.getUserInfo().data.truename);
			et_qq.setText(cacheData.getUserInfo().data.qq);
			et_email.setText(cacheData.getUserInfo().data.email);
			tv_city.setText(cacheData.getUserInfo().data.city);
		}

	}

	@Override
	public void onBackPressed() {
		// Back does not close the dialog directly; it shows the confirmation alert, and that
		// alert's listener closes the alert and then this dialog.
		DialogCustomAlert.getIstance(context,
				Tools.String(context, R.string.is_no_edit),
				Tools.String(context, R.string.give_up),
				Tools.String(context, R.string.continue_edit), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.dimissDialog(DialogCustomAlert.mInstance);
						DialogUserInfo.this.dismiss();
					}
				}, null);
	}

	/**
	 * Reuses the File stored under "tempFile" in the saved state when present. Otherwise it builds
	 * a new path such as <external storage>/kaikeba/image/<millis>.jpg.
	 */
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("tempFile")) {
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		} else {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/kaikeba/image/";
			// checkDirPath creates the image directory if it is missing before the file path is
			// formed.
			tempFile = new File(checkDirPath(path),
					System.currentTimeMillis() + ".jpg");
		}
	}

	@Override
	public void onClick(View v) {
		// Each picker case passes the current trimmed text so the chooser can start from it, and
		// hands over birthdatHandler to send the pick back.
		switch (v.getId()) {
		case R.id.ll_target:
			DialogChooes.show(context, DialogChooes.Target, tv_target.getText()
					.toString().trim(), birthdatHandler);
			break;
		case R.id.ll_sex:
			DialogChooes.show(context, DialogChooes.SEX, tv_sex.getText()
					.toString().trim(), birthdatHandler);
			break;
		case R.id.ll_basis:
			DialogChooes.show(context, DialogChooes.Basis, tv_basis.getText()
					.toString().trim(), birthdatHandler);
			break;
		case R.id.ll_city:
			DialogChooes.show(context, DialogChooes.CITY, tv_city.getText()
					.toString().trim(), birthdatHandler);
			break;
		// The picked image arrives in the host Activity's onActivityResult with request code
		// PIC_FROM_LOCALPHOTO. The cast requires context to be an Activity.
		case R.id.tv_photo:
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) context).startActivityForResult(
					Intent.createChooser(intent, "请选择图片"), PIC_FROM_LOCALPHOTO);
			break;
		// The camera writes its image to tempFile's URI. A null tempFile, or any exception while
		// starting the capture, shows the open_permission tip instead.
		case R.id.tv_camera:
			if (tempFile != null) {
				try {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					((Activity) context).startActivityForResult(intent,
							PIC_FROM_CAMERA);
				} catch (Exception e) {
					TipsToast.showTips(context, 0, R.string.open_permission);
				}
			} else {
				TipsToast.showTips(context, 0, R.string.open_permission);
			}
			break;
		case R.id.title_add:
			// Checks run in order and stop at the first failure: empty name, name under 2
			// characters, empty QQ, QQ under 5 characters, all after trimming. For example, name
			// "A" fails the second check, and QQ "1234" fails the fourth.
			if (et_name.getText().toString().trim().length() < 1) {
				TipsToast.showTips(context, 0, R.string.input_name);
			} else if (et_name.getText().toString().trim().length() < 2) {
				TipsToast.showTips(context, 0, R.string.write_right_name);
			} else if (et_qq.getText().toString().trim().length() < 1) {
				TipsToast.showTips(context, 0, R.string.input_qq);
			} else if (et_qq.getText().toString().trim().length() < 5) {
				TipsToast.showTips(context, 0, R.string.write_right_qq);
			} else {
				// Disabled so another tap cannot send a second request while one is pending; both
				// the response and error paths enable it again.
				title_add.setEnabled(false);
				DialogProgress progress = DialogProgress.show(context);
				if (progress != null) {
					progress.setText(R.string.submiting);
				}
				// Maps the shown text back to a code in the reverse of onResume: "未知" is 0, "女" is
				// 1, and anything else is 2.
				String sex = tv_sex.getText().toString().trim();
				SetUserInfoInModel inModel = new SetUserInfoInModel(et_name
						.getText().toString().trim(),
						sex.equals("未知") ? 0 : (sex.equals("女") ? 1 : 2),
						tv_birthday.getText().toString().trim(), et_qq
								.getText().toString().trim(), et_email
								.getText().toString().trim(), tv_city.getText()
								.toString().trim(), tv_target.getText()
								.toString().trim(), tv_basis.getText()
								.toString().trim());
				// Sends a PUT to /v2/students/{stored user id} with the model's string form as the
				// body, passing the stored user token along with context and the listeners.
				volley.quest(MyVolley.PUT,
						String.format("/v2/students/%s",
								dataManager.getUser_ID()), inModel.toString(),
						dataManager.getUser_Token(), false, context,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								OutputBaseModel outModel = MapperUtil.JsonToT(
										context, response.toString(),
										OutputBaseModel.class);
								Tools.dimissDialog(DialogProgress.mInstance);
								// Only a reply that Tools.isOK accepts updates the cache and
								// closes the dialog; otherwise the dialog stays open with the
								// button enabled again.
								if (Tools.isOK(context, outModel, true)) {
									TipsToast.showTips(context, 0,
											R.string.file_sava_success);
									// The cache is filled from the form fields, not from the
									// response. Without cached info the save still completes, but
									// nothing is cached.
									if (info != null && info.data != null) {
										info.data.truename = et_name.getText()
												.toString().trim();
										String sex = tv_sex.getText()
												.toString().trim();
										info.data.sex = sex.equals("未知") ? 0
												: (sex.equals("女") ? 1 : 2);
										info.data.birthday = tv_birthday
												.getText().toString().trim();
										info.data.qq = et_qq.getText()
												.toString().trim();
										info.data.email = et_email.getText()
												.toString().trim();
										info.data.city = tv_city.getText()
												.toString().trim();
										cacheData.setUserInfo(info);
									}
									DialogUserInfo.this.dismiss();
								}
								title_add.setEnabled(true);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On a failed request the progress dialog closes and the save
								// button is enabled again, and the user's edits stay in the
								// fields.
								Tools.dimissDialog(DialogProgress.mInstance);
								title_add.setEnabled(true);
							}
						});

			}
			break;
		case R.id.title_back:
			DialogCustomAlert.getIstance(context,
					Tools.String(context, R.string.is_no_edit),
					Tools.String(context, R.string.give_up),
					Tools.String(context, R.string.continue_edit), true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tools.dimissDialog(DialogCustomAlert.mInstance);
							DialogUserInfo.this.dismiss();
						}
					}, null);
			break;

		case R.id.rl_change_heard:
			DialogChangeHead.show(context, this);
			break;
		case R.id.ll_nickname:
			DialogChangeName.show(context, tv_nickname.getText().toString()
					.trim());
			break;
		case R.id.ll_username:
			DialogChangeName.show(context, tv_username.getText().toString()
					.trim());
			break;

		case R.id.ll_phone:
			DialogChangeName.show(context, tv_username.getText().toString()
					.trim());
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		onDestory();
	}

	/**
	 * 释放单例，及其所引用的资源
	 */
	public static void onDestory() {
		if (null != mInstance) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}

	/**
	 * Returns an empty string for a null or empty path. Otherwise it creates any missing
	 * directories and returns the path unchanged, whether or not mkdirs succeeds.
	 */
	private static String checkDirPath(String dirPath) {
		if (TextUtils.isEmpty(dirPath)) {
			return "";
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dirPath;
	}

}
