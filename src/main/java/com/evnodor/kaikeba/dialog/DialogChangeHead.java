/*
 * Bottom sheet that offers camera and photo choices for a new avatar, plus a close button. The
 * caller's click listener is attached to both choices, while the close button dismisses the sheet
 * itself. Stopping the sheet clears the shared static instance.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.utils.Tools;

public class DialogChangeHead extends Dialog implements View.OnClickListener {

	public static DialogChangeHead mInstance;

	public DialogChangeHead(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_head);
		setCanceledOnTouchOutside(false);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The window spans the stored screen width and is placed at the bottom, sliding up when it
		// opens.
		wl.width = MyApplication.width;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomToTopAnim);
		window.setAttributes(wl);

		// This later call decides the setting, so tapping outside does cancel the sheet.
		setCanceledOnTouchOutside(true);
		findViewById(R.id.tv_close).setOnClickListener(this);
	}

	public static DialogChangeHead show(Context context,
			View.OnClickListener listener) {
		try {
			Tools.dimissDialog(mInstance);
			mInstance = new DialogChangeHead(context, R.style.SiftDialog);
			mInstance.show();
			// The listener is set after show because the choice views exist only after show has
			// run onCreate and inflated the layout.
			mInstance.setListener(listener);
		} catch (Exception e) {
			mInstance = null;
		}
		return mInstance;
	}

	public void setListener(View.OnClickListener listener) {
		findViewById(R.id.tv_camera).setOnClickListener(listener);
		findViewById(R.id.tv_photo).setOnClickListener(listener);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_close) {
			Tools.dimissDialog(this);

		}
	}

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
}
