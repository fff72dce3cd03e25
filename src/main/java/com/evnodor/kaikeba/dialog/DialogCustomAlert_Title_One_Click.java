/*
 * A single-button alert with a title and message, built by getIstance in the same order as the
 * two-button title alert. The fields are set, show() runs onCreate to find the views, and then the
 * label is written and onResume wires the button. With no listener supplied, the button only
 * dismisses. The back key is always ignored, and only the isOutCanle argument decides whether an
 * outside tap closes it.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.utils.Tools;

public class DialogCustomAlert_Title_One_Click extends Dialog implements OnClickListener {
    public static DialogCustomAlert_Title_One_Click mInstance;
    private TextView tv_left;
    private int width;

    public CharSequence getMessage() {
        return message;
    }

    private CharSequence message;
    private CharSequence left_name;
    private TextView tv_message, tv_title;
    /**
     * When null, onResume installs a listener that only dismisses.
     */
    private View.OnClickListener leftOnClick;
    private CharSequence title;


    public DialogCustomAlert_Title_One_Click(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns null if any step throws; any previous instance is replaced without being dismissed.
     */
    public static DialogCustomAlert_Title_One_Click getIstance(Context context, CharSequence title,
                                                               CharSequence message, CharSequence left_name,
                                                               boolean isOutCanle,
                                                               View.OnClickListener leftClick) {
        try {
            mInstance = new DialogCustomAlert_Title_One_Click(context, R.style.MyDialog);
            mInstance.setMessage(message);
            mInstance.setTitle(title);
            mInstance.isOutCancele(isOutCanle);
            mInstance.leftOnClick = leftClick;
            // Called before setLeftName because that method writes to tv_left, which exists only
            // after onCreate.
            mInstance.show();
            mInstance.setLeftName(left_name);
            mInstance.onResume();
            return mInstance;
        } catch (Exception e) {
            mInstance = null;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_title_one_click);
        initViews();
    }

    void initViews() {
        tv_message = (TextView) findViewById(R.id.message);
        tv_title = (TextView) findViewById(R.id.title);
        tv_left = (TextView) findViewById(R.id.tv_left);
    }

    public void onResume() {
        tv_title.setText(title);
        tv_message.setText(message);
        tv_left.setOnClickListener(leftOnClick != null ? leftOnClick : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_left.setText(left_name);
    }

    // Back key is ignored; the dialog closes only via its button
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Unlike the other alerts, the flag is not stored and does not touch the back key, which stays
     * ignored.
     */
    public void isOutCancele(boolean isOutCanle) {
        setCanceledOnTouchOutside(isOutCanle);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored only, without calling super, so onResume shows it in the layout instead of the
        // window title.
        this.title = title;
    }

    /**
     * Needs the views created by show(), and calls show() again after setting the color.
     */
    public void setBtnColor(int color) {
        tv_left.setTextColor(color);
        show();
    }

    public void setLeftName(CharSequence left_name) {
        this.left_name = left_name;
        tv_left.setText(left_name);
    }

    public void setWidth(int width) {
        // Stored and returned only; nothing here applies it to the window.
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the static reference whenever this alert stops, whichever instance it holds.
        onDestory();
    }


    /**
     * Static, so callers can close the current alert; does nothing if none is held.
     */
    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
