/*
 * Displays the signed-in user's large avatar in a square dialog as wide as the screen width stored
 * in MyApplication. The static show method replaces the previous instance and returns null if
 * creation or display throws. The image URL comes from DataManager and is drawn by the shared
 * ImageLoader during onCreate. Tapping the picture closes the dialog, and stopping it clears the
 * shared instance field.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.Tools;

public class DialogBigHeader extends Dialog implements View.OnClickListener {

	public static DialogBigHeader mInstance;
	private Context context;
	private DataManager dataManager;
	private ImageLoader imageLoader;

	public DialogBigHeader(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public static DialogBigHeader show(Context context) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogBigHeader(context, R.style.MyDialog);
			mInstance.show();
			mInstance.onResume();
		} catch (Exception e) {
			mInstance = null;
		}
		return mInstance;
	}
	private ImageView img_header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_big_header);
		setCanceledOnTouchOutside(true);
		imageLoader = ImageLoader.getInstance();
		dataManager = DataManager.getInstance(context);
		img_header = (ImageView) findViewById(R.id.img_header);
		img_header.setOnClickListener(this);
		ViewGroup.LayoutParams layoutParams = img_header.getLayoutParams();
		// The same width is used for both sides so the image area is square; a stored width of
		// 1080 gives a 1080 by 1080 view.
		layoutParams.width= MyApplication.width;
		layoutParams.height=MyApplication.width;
		img_header.setLayoutParams(layoutParams);
		imageLoader.loadImage(dataManager.getUser_Big_Avatar(), img_header,true);
	}

	/**
	 * Closes and forgets the shared instance, so the next show starts from a null field.
	 */
	public static void onDestory() {
		if (mInstance != null) {
			Tools.dimissDialog(mInstance);
			mInstance = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onResume() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_header:
			dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, so a dismissed dialog is not kept reachable through the static
		// field.
		onDestory();
	}

}
