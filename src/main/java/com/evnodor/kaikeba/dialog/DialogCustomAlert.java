/*
 * A two-button alert built and shown by getIstance, which first stores the message, button labels,
 * listeners and cancel flag in fields. show() then runs onCreate to look up the views, and
 * onResume copies the stored values onto them. A button with no supplied listener gets one that
 * only dismisses. isOutCanle governs both the back key and outside taps.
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

/**
 * Two-button alert with a message. The latest one shown is kept in mInstance, and its onStop
 * clears it.
 */
public class DialogCustomAlert extends Dialog implements OnClickListener {
    public static DialogCustomAlert mInstance;
    private TextView tv_left;
    /**
     * When false, neither the back key nor a tap outside closes the alert.
     */
    private boolean isOutCanle = true;
    /**
     * Only stored and returned here; nothing in this class applies it to the window.
     */
    private int width;

    public CharSequence getMessage() {
        return message;
    }

    private CharSequence message;
    private CharSequence left_name, right_name;
    private TextView tv_message;
    private TextView tv_right;
    private View.OnClickListener rightOnClick, leftOnClick;

    public DialogCustomAlert(Context context, int theme) {
        super(context, theme);
    }

    public DialogCustomAlert(Context context) {
        super(context);
    }


    /**
     * Replaces the mInstance reference without dismissing an earlier alert, and returns null if
     * any step throws.
     */
    public static DialogCustomAlert getIstance(Context context,
                                               CharSequence message, CharSequence left_name,
                                               CharSequence right_name, boolean isOutCanle,
                                               View.OnClickListener leftClick, View.OnClickListener rightOnClick) {
        try {
            mInstance = new DialogCustomAlert(context, R.style.MyDialog);
            // These setters only store values, so they are safe before show() creates the views.
            mInstance.setMessage(message);
            mInstance.isOutCancele(isOutCanle);
            mInstance.rightOnClick = rightOnClick;
            mInstance.leftOnClick = leftClick;
            mInstance.setLeftName(left_name);
            mInstance.setRightName(right_name);
            mInstance.show();
            // Must follow show(), because the views it fills are found in onCreate.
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
        setContentView(R.layout.dialog_alert);
        initViews();
    }

    void initViews() {
        tv_message = (TextView) findViewById(R.id.message);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * A supplied listener replaces the default dismiss, so that caller must dismiss the alert
     * itself.
     */
    public void onResume() {
        tv_message.setText(message);
        tv_right.setOnClickListener(rightOnClick != null ? rightOnClick
                : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_left.setOnClickListener(leftOnClick != null ? leftOnClick
                : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_left.setText(left_name);
        tv_right.setText(right_name);
    }

    @Override
    public void onBackPressed() {
        if (isOutCanle)
            super.onBackPressed();
    }

    /**
     * Unused: the buttons get their own listeners in onResume.
     */
    @Override
    public void onClick(View v) {
    }

    public void isOutCancele(boolean isOutCanle) {
        this.isOutCanle = isOutCanle;
        setCanceledOnTouchOutside(isOutCanle);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setLeftName(CharSequence left_name) {
        this.left_name = left_name;
    }

    public void setRightName(CharSequence right_name) {
        this.right_name = right_name;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The identity check keeps a stopping older alert from dismissing a newer one that has
        // replaced it in mInstance.
        if (mInstance == this)
            onDestory();
    }


    /**
     * Static, so any code can close the current alert; a no-op when none is held.
     */
    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
