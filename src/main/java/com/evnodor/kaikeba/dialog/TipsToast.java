/*
 * Toast with a custom title-and-message layout, centered on screen. makeText inflates view_tips
 * and keeps its two TextViews, and showTips keeps one shared static toast built from the
 * application context. Later calls reuse that toast, updating its texts after show(), and hide the
 * title line when the title is empty or its id is 0.
 */
package com.evnodor.kaikeba.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.utils.StringTools;

@SuppressLint("InflateParams")
public class TipsToast extends Toast {

	public static final int Net_Error = 0;
	public static final int Severce_Error = 1;

	public TextView tips_title, tips_msg;
	public Context context;
	/**
	 * Shared toast reused by every showTips call; it is built on the first call and never replaced
	 * afterwards.
	 */
	public static TipsToast tipsToast;

	public TipsToast(Context context) {
		super(context);
		this.context = context;
	}

	public static TipsToast makeText(Context context, CharSequence title,
			CharSequence text, int duration) {
		TipsToast result = new TipsToast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.view_tips, null);
		result.tips_title = (TextView) v.findViewById(R.id.tips_title);
		result.tips_msg = (TextView) v.findViewById(R.id.tips_msg);
		result.tips_title.setText(title);
		result.tips_msg.setText(text);
		// The message is 15sp when the title is empty and 14sp when a title is present.
		result.tips_msg.setTextSize(StringTools.isEmpty(title.toString()) ? 15
				: 14);
		result.setView(v);
		result.setGravity(Gravity.CENTER, 0, 0);
		result.setDuration(duration);

		return result;
	}

	public static TipsToast makeText(Context context, int titleId,
			int textMsgId, int duration) throws Resources.NotFoundException {
		// A titleId of 0 means no title. The message id must exist, or getText throws
		// Resources.NotFoundException.
		CharSequence title = titleId == 0 ? "" : context.getResources()
				.getText(titleId);
		return makeText(context, title, context.getResources().getText(
				textMsgId), duration);
	}

	@Override
	public void setText(CharSequence s) {

		// Only the message TextView changes; both checks fail unless the view came from makeText's
		// layout.
		if (getView() == null) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
		if (tv == null) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		tv.setText(s);
	}

	public static void showTips(Context context, String title, String msg) {
		if (context == null) {
			return;
		}
		if (tipsToast != null) {
			// Before Ice Cream Sandwich the showing toast is cancelled first; on later versions
			// show() is called on the same toast as it is.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tipsToast.cancel();
			} 
		} else {
			// The shared toast is built from the application context, so the static field does not
			// hold the caller's context.
			context = context.getApplicationContext();
			tipsToast = makeText(context, title, msg,
					Toast.LENGTH_SHORT);
		}
		// The texts are set after show() so a reused toast displays the new title and message; the
		// first toast already has them from makeText.
		tipsToast.show();
		tipsToast.tips_title.setVisibility(StringTools.isEmpty(title) ? View.GONE : View.VISIBLE);
		tipsToast.tips_title.setText(title);
		tipsToast.tips_msg.setText(msg);
		
	}
	
	public static void showTips(Context context, int titleID, int msgID) {
		if (context == null) {
			return;
		}
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tipsToast.cancel();
			} 
		} else {
			context = context.getApplicationContext();
			tipsToast = makeText(context, titleID, msgID, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		// A titleID of 0 hides the title and leaves its earlier text in place.
		tipsToast.tips_title.setVisibility(titleID == 0 ? View.GONE : View.VISIBLE);
		if (titleID != 0) tipsToast.tips_title.setText(titleID);
		tipsToast.tips_msg.setText(msgID);
	}

}
