/*
 * Shows a bottom-anchored share sheet for a course section and passes the chosen target to the
 * Umeng ShareAction API, or copies the link to the clipboard. The static show() keeps one live
 * dialog in mInstance. It dismisses any previous one, fills the share fields, and calls
 * Dialog.show(), which runs onCreate and wires the buttons. It then calls onResume(), which turns
 * those fields into the image, title and text that onClick sends. Every click ends by dismissing
 * the sheet, and onStop clears mInstance through onDestory, so the next show() builds a fresh
 * instance.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class DialogShareCourser extends Dialog implements View.OnClickListener {

	/**
	 * Used as the Dialog context and also cast to Activity in onCreate, in the install checks and
	 * for ShareAction, so a context that is not an Activity makes those casts throw.
	 */
	private Context context;
	private String url, text, title;
	public String pic, sectionname, coursename, description;
	private UMImage img;

	private UMShareAPI mShareAPI;

	public DialogShareCourser(Context context, int theme) {
		super(context, theme);
		this.context = context;
		mShareAPI = UMShareAPI.get(context);
	}

	public static DialogShareCourser mInstance;

	/**
	 * Any exception while building or showing clears mInstance and returns null, so callers must
	 * handle a null result; pic is always taken from ConnectServer.Share_Logo rather than from the
	 * caller.
	 */
	public static DialogShareCourser show(Context context, String sectionname, String description, String url,
			String coursename) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogShareCourser(context, R.style.SiftDialog);
			mInstance.sectionname = sectionname;
			mInstance.description = description;
			mInstance.url = url;
			mInstance.pic = ConnectServer.Share_Logo;
			mInstance.show();
			// Must run after show() and after pic, sectionname and description are assigned,
			// because it copies them into the fields that onClick reads.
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
		((Activity) context).getRequestedOrientation();
		setContentView(R.layout.dialog_share_landscape1);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Width comes from the app-wide MyApplication.width; with bottom gravity the sheet spans
		// that width along the bottom edge.
		wl.width = MyApplication.width;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomToTopAnim);
		window.setAttributes(wl);
		// This later call overrides the false set a few lines above, so tapping outside does
		// cancel the sheet.
		setCanceledOnTouchOutside(true);

		findViewById(R.id.tv_wx).setOnClickListener(this);
		findViewById(R.id.tv_wx_friend).setOnClickListener(this);
		findViewById(R.id.tv_qq).setOnClickListener(this);
		findViewById(R.id.tv_qq_zone).setOnClickListener(this);
		findViewById(R.id.tv_sina).setOnClickListener(this);
		findViewById(R.id.tv_copy).setOnClickListener(this);
		findViewById(R.id.tv_close).setOnClickListener(this);
	}

	private void onResume() {
		// Built once per show() from the pic string and reused for every target the user taps.
		img = new UMImage(context, pic);
		title = sectionname;
		text = description;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qq:
			if (mShareAPI.isInstall((Activity) context, SHARE_MEDIA.QQ)) {
				new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ).setCallback(listener).withText(text)
						.withTitle(title).withTargetUrl(url).withMedia(img).share();
			} else {
				TipsToast.showTips(context, 0, R.string.install_qq);
			}
			break;
		case R.id.tv_qq_zone:
			// QZONE sharing is gated by the same QQ install check as the QQ branch.
			if (mShareAPI.isInstall((Activity) context, SHARE_MEDIA.QQ)) {
				new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE).setCallback(listener).withText(text)
						.withTitle(title).withTargetUrl(url).withMedia(img).share();
			} else {
				TipsToast.showTips(context, 0, R.string.install_qq);
			}
			break;
		case R.id.tv_wx:
			if (mShareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
				new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(listener).withText(text)
						.withTitle(title).withTargetUrl(url).withMedia(img).share();
			} else {
				TipsToast.showTips(context, 0, R.string.install_wx);
			}

			break;
		case R.id.tv_wx_friend:
			if (mShareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
				new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(listener)
						.withText(text).withTitle(title).withTargetUrl(url).withMedia(img).share();
			} else {
				TipsToast.showTips(context, 0, R.string.install_wx);
			}
			break;
		// Unlike the other targets, Sina sharing runs without an install check and sends no title.
		case R.id.tv_sina:
			new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA).setCallback(listener).withText(text)
					.withTargetUrl(url).withMedia(img).share();
			break;
		case R.id.tv_copy:
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Only the URL is copied, not the title or text.
			cmb.setText(url);
			TipsToast.showTips(context, 0, R.string.copy_success);
			break;
		case R.id.tv_close:
			Tools.dimissDialog(this);
			break;
		default:
			break;
		}
		// Runs after every branch, including copy and a failed install check, so the sheet closes
		// whatever was tapped; for tv_close this is a second dismiss call.
		Tools.dimissDialog(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		onDestory();
	}

	/**
	 * Static so any caller can close the current sheet; the null check makes later calls, such as
	 * from onStop after a click has already dismissed, do nothing.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}

	/**
	 * Each callback only reports the outcome as a toast; none of them reopens or changes the
	 * dialog.
	 */
	private UMShareListener listener = new UMShareListener() {
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			TipsToast.showTips(context, 0, R.string.share_success);
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			TipsToast.showTips(context, 0, R.string.share_fail);
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			TipsToast.showTips(context, 0, R.string.share_close);			
		}
	};
}
