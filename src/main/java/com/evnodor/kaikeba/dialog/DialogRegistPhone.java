/*
 * A full-screen dialog that takes a phone number, asks the server to send a verification code to
 * it, and then submits the typed code for checking. show() closes any earlier instance and builds
 * a new one, storing the number. It then shows the dialog, which runs onCreate to bind the views,
 * and calls onResume to fill in the phone field. The static mInstance tracks the dialog on screen
 * and is cleared when it stops. Tapping the code label sends a POST and, on success, starts a
 * one-second countdown from 60; tapping the title action sends a GET with the code.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.RegularUtils;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;

import org.json.JSONObject;

/**
 * 验证手机号/验证码
 *
 */
public class DialogRegistPhone extends Dialog implements View.OnClickListener {

    /**
     * 单例
     */
    public static DialogRegistPhone mInstance;
    /**
     * 页面元素
     */
    private TextView title_name, title_add;
    private ImageView title_back;
    private EditText et_tel, et_ic;
    /**
     * This label both requests a code and shows the countdown. Disabling it blocks repeat sends
     * while a request is pending or the countdown runs.
     */
    private TextView tv_ic;
    /**
     * 上下文
     */
    private Context context;
    /**
     * Fetched in onCreate, so it stays null until the dialog has been shown.
     */
    private MyVolley volley;

    /**
     * 手机号码
     */
    private String tel;
    /**
     * 验证码发送时间
     */
    private long icTime;


    /**
     * 验证码超时倒计一分钟
     */
    private static final int RETRY_INTERVAL = 60;
    /**
     * Seconds left in the countdown. Every path that ends a countdown or a failed send resets it
     * to RETRY_INTERVAL, so the next send starts again from 60.
     */
    private int time = RETRY_INTERVAL;

    /**
     * 显示方法
     *
     * @param ctx 上下文
     * @return
     */
    public static DialogRegistPhone show(Context ctx, String tel) {
        // If building or showing the dialog throws, both the return value and mInstance become
        // null, so callers must check for null.
        DialogRegistPhone dialog = null;
        try {
            // Closing the previous instance first keeps at most one of these dialogs tracked by
            // mInstance.
            Tools.dimissDialog(mInstance);
            dialog = new DialogRegistPhone(ctx, R.style.FullScreenDialog);
            dialog.tel = tel;
            mInstance = dialog;
            // show() triggers onCreate, which binds et_tel; onResume must run after it, or setText
            // would hit a null field.
            dialog.show();
            dialog.onResume();
        } catch (Exception e) {
            dialog = null;
            mInstance = null;
        }
        return dialog;
    }

    /**
     * The context is kept for resources, toasts and requests in the click handlers.
     */
    public DialogRegistPhone(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_find_pass);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        title_name = (TextView) findViewById(R.id.title_content);
        title_add = (TextView) findViewById(R.id.title_add);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_add.setVisibility(View.VISIBLE);
        title_add.setOnClickListener(this);
        title_name.setText(R.string.findpass);
        title_add.setText(R.string.next);
        title_add.setTextColor(context.getResources().getColor(R.color.app_color));
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_ic = (EditText) findViewById(R.id.et_ic);
        tv_ic = (TextView) findViewById(R.id.tv_ic);
        findViewById(R.id.tv_ic).setOnClickListener(this);
        // Requests are sent through the shared MyVolley instance for this context.
        volley = MyVolley.getInstance(context);

        DialogUtils.setDialogStatuBars(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * This is not a Dialog lifecycle callback. show() calls it once the views exist, to copy the
     * stored number into the phone field.
     */
    protected void onResume() {
        et_tel.setText(tel);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                dismiss();
                break;
            case R.id.title_add:
                /**
                 * 验证验证码
                 */
                if (!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
                    // The code check below runs only after the number passes
                    // RegularUtils.isPhoneNumber; the code itself must be at least 4 characters
                    // after trimming.
                    TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
                } else if (et_ic.getText().toString().trim().length() < 4) {
                    TipsToast.showTips(context, 0, R.string.write_right_ic);
                } else {
                    // DialogProgress.show may return null, hence the guard. Both callbacks close
                    // the progress dialog through DialogProgress.mInstance instead of this local.
                    // The request is a GET whose path and query carry the trimmed input, e.g.
                    // /v2/users/10000000000/verifycode?code=1234.
                    DialogProgress mDialogProgress = DialogProgress.show(context);
                    if (mDialogProgress != null) mDialogProgress.setText(R.string.submiting);
                    /**
                     * 发送验证验证码的请求
                     */
                    volley.quest(MyVolley.GET,
                            String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim())
                                    + "?code=" + et_ic.getText().toString().trim(),
                            null, null, false, context, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {// 成功
                                    // The response is mapped to OutputBaseModel and passed to
                                    // Tools.isOK; its boolean result is not used on this path.
                                    OutputBaseModel basemodel = MapperUtil.JsonToT(context, jsonObject.toString(), OutputBaseModel.class);
                                    Tools.dimissDialog(DialogProgress.mInstance);
                                    Tools.isOK(context, basemodel, true);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {// 失败
                                    // On a network error, only the progress dialog is closed; the
                                    // input stays as typed.
                                    Tools.dimissDialog(DialogProgress.mInstance);

                                }
                            });
                }
                break;
            case R.id.tv_ic:
                /**
                 * 获取验证码
                 */
                if (!RegularUtils.isPhoneNumber(et_tel.getText().toString().trim())) {
                    TipsToast.showTips(context, 0, R.string.write_right_mobile_phone);
                } else {
                    // The label is disabled and greyed before the request goes out, so repeated
                    // taps cannot send a second request while one is pending.
                    tv_ic.setEnabled(false);
                    tv_ic.setText(R.string.sending);
                    tv_ic.setTextColor(context.getResources().getColor(R.color.three_level));
                    // This is a POST to the same path as the check, with an empty string body;
                    // only the phone number in the path varies.
                    volley.quest(MyVolley.POST,
                            String.format("/v2/users/%s/verifycode", et_tel.getText().toString().trim()), "", null, false, context, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {// 成功
                                    OutputBaseModel basemodel = MapperUtil.JsonToT(context, jsonObject.toString(), OutputBaseModel.class);
                                    if (Tools.isOK(context, basemodel, true)) {
                                        // The send time is recorded and the countdown restarts at
                                        // 60.
                                        icTime = System.currentTimeMillis();
                                        TipsToast.showTips(context, 0, R.string.send_success);
                                        time = RETRY_INTERVAL;
                                        // The first tick comes after one second; Timer then
                                        // reschedules itself on tv_ic's queue.
                                        mHandler.postDelayed(Timer, 1000);
                                    } else {
                                        // If the server rejects the send, the label is re-enabled
                                        // at once with the resend text, and no countdown runs.
                                        tv_ic.setText(R.string.re_send);
                                        tv_ic.setEnabled(true);
                                        tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
                                        time = RETRY_INTERVAL;
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {// 失败
                                    // A network failure restores the label the same way as a
                                    // rejected send.
                                    tv_ic.setText(R.string.re_send);
                                    tv_ic.setEnabled(true);
                                    tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
                                    time = RETRY_INTERVAL;
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog clears the static reference, so a later show() or onDestory() does
        // not act on this stale instance.
        onDestory();
    }

    /**
     * Because it is static, outside code can close whichever instance is current without holding a
     * reference.
     */
    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }



    /*****************************
     * 倒计时
     ****************************/
    private Handler mHandler = new Handler();
    /**
     * Each tick decrements time before checking it. Starting from 60, the first tick shows 59, and
     * the 60th tick reaches 0, then re-enables the label and resets to 60.
     */
    private final Runnable Timer = new Runnable() {

        public void run() {
            time--;
            if (time == 0) {
                tv_ic.setText(R.string.re_send);
                tv_ic.setEnabled(true);
                tv_ic.setTextColor(context.getResources().getColor(R.color.one_level));
                time = RETRY_INTERVAL;
            } else {
                tv_ic.setText(StringTools.format(context, R.string.re_sending, time));
                tv_ic.setEnabled(false);
                // Rescheduling happens only while time is above zero, so the chain stops by itself
                // at zero.
                tv_ic.postDelayed(Timer, 1000);
            }
        }
    };
}
