/*
 * A two-button alert with a title line, shown by getIstance. getIstance stores the title, message,
 * listeners and cancel flag, calls show() so onCreate finds the views, then sets the button labels
 * and runs onResume to fill the text and wire the buttons. The label setters and color setters
 * write to views directly, so they only work after show(). A missing listener falls back to
 * dismissing, and onStop clears the static reference.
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

public class DialogCustomAlert_Title extends Dialog implements OnClickListener {
    public static DialogCustomAlert_Title mInstance;
    private TextView tv_left;
    private boolean isOutCanle = true;
    private int width;

    public CharSequence getMessage() {
        return message;
    }

    private CharSequence message;
    private CharSequence left_name, right_name;
    private TextView tv_message, tv_title;
    private TextView tv_right;
    private View.OnClickListener rightOnClick, leftOnClick;
    /**
     * Kept in a field and written into the layout's title view by onResume.
     */
    private CharSequence title;


    public DialogCustomAlert_Title(Context context, int theme) {
        super(context, theme);
    }

    public DialogCustomAlert_Title(Context context) {
        super(context);
    }


    /**
     * Returns null if any step throws; an alert already held in mInstance is overwritten, not
     * dismissed.
     */
    public static DialogCustomAlert_Title getIstance(Context context, CharSequence title,
                                                     CharSequence message, CharSequence left_name,
                                                     CharSequence right_name, boolean isOutCanle,
                                                     View.OnClickListener leftClick, View.OnClickListener rightOnClick) {
        try {
            mInstance = new DialogCustomAlert_Title(context, R.style.MyDialog);
            mInstance.setMessage(message);
            mInstance.setTitle(title);
            mInstance.isOutCancele(isOutCanle);
            mInstance.rightOnClick = rightOnClick;
            mInstance.leftOnClick = leftClick;
            // show() must come before the label setters, because they write to views that exist
            // only after onCreate.
            mInstance.show();
            mInstance.setLeftName(left_name);
            mInstance.setRightName(right_name);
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
        setContentView(R.layout.dialog_alert_title);
        initViews();
    }

    void initViews() {
        tv_message = (TextView) findViewById(R.id.message);
        tv_title = (TextView) findViewById(R.id.title);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * A null listener gets a default that just dismisses; a supplied one must close the alert
     * itself.
     */
    public void onResume() {
        tv_title.setText(title);
        tv_message.setText(message);
        tv_right.setOnClickListener(rightOnClick != null ? rightOnClick : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_left.setOnClickListener(leftOnClick != null ? leftOnClick : new View.OnClickListener() {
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

    @Override
    public void onClick(View v) {
    }

    /**
     * Both color setters touch views directly, so use them only on an instance getIstance returned
     * non-null.
     */
    public void setLeftColor(int color) {
        tv_left.setTextColor(color);
    }

    public void setRightColor(int color) {
        tv_right.setTextColor(color);
    }

    public void isOutCancele(boolean isOutCanle) {
        this.isOutCanle = isOutCanle;
        setCanceledOnTouchOutside(isOutCanle);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Updates the view immediately as well as the field, which onResume writes again.
     */
    public void setLeftName(CharSequence left_name) {
        this.left_name = left_name;
        tv_left.setText(left_name);
    }

    public void setRightName(CharSequence right_name) {
        this.right_name = right_name;
        tv_right.setText(right_name);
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
        // Clears whatever mInstance refers to, even when it is a newer alert than this one.
        onDestory();
    }


    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
