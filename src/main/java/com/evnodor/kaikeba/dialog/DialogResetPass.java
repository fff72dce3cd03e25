/*
 * A full-screen dialog that sets a new password for a phone number, using a verification code
 * handed to show(). It follows the same single-instance pattern as the phone dialog: show() closes
 * the previous instance, stores the number and code, shows the dialog and records it in mInstance,
 * which onStop clears. Submitting checks both password fields and sends a PUT carrying the code
 * and new password. On success it closes the current DialogFindPass and then itself.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.model.inmodel.ResetPassInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;

import org.json.JSONObject;

/**
 * 重设密码
 *
 */
public class DialogResetPass extends Dialog implements View.OnClickListener {

    /**
     * 单例
     */
    public static DialogResetPass mInstance;
    /**
     * 页面元素
     */
    private TextView title_name, title_add;
    private ImageView title_back;
    /**
     * Both fields are compared after trimming, and the trimmed first value is the one sent.
     */
    private EditText et_pass_one, et_pass_two;
    /**
     * 上下文
     */
    private Context context;
    /**
     * Fetched in onCreate; the submit handler relies on it being set.
     */
    private MyVolley volley;

    /**
     * 手机号码
     */
    private String tel;
    /**
     * 验证码
     */
    private String ic;

    /**
     * 显示方法
     *
     * @param ctx 上下文
     * @return
     */
    public static DialogResetPass show(Context ctx, String tel, String ic) {
        DialogResetPass dialog = null;
        try {
            Tools.dimissDialog(mInstance);
            dialog = new DialogResetPass(ctx, R.style.FullScreenDialog);
            // The number and code are never shown on screen; they are stored before show() so the
            // submit handler can build the request from them.
            dialog.ic = ic;
            dialog.tel = tel;
            mInstance = dialog;
            dialog.show();
            // onResume does nothing here; calling it keeps show() shaped like the other dialogs.
            dialog.onResume();
        } catch (Exception e) {
            dialog = null;
            mInstance = null;
        }
        return dialog;
    }

    /**
     * The context is kept for resources, toasts and requests.
     */
    public DialogResetPass(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_pass);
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
        title_add.setText(R.string.submit);
        title_add.setTextColor(context.getResources().getColor(R.color.app_color));
        et_pass_one = (EditText) findViewById(R.id.et_pass_one);
        et_pass_two = (EditText) findViewById(R.id.et_pass_two);
        volley = MyVolley.getInstance(context);

        DialogUtils.setDialogStatuBars(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                dismiss();
                break;
            case R.id.title_add:
                /**
                 * 验证输入
                 *
                 */
                if (et_pass_one.getText().toString().trim().length() < 6) {
                    // The trimmed password must be at least 6 characters; for example, "  abc12 "
                    // trims to "abc12" (5 characters) and is rejected.
                    TipsToast.showTips(context, 0, R.string.hint_input_pass);
                } else if (!et_pass_one.getText().toString().trim().equals(et_pass_two.getText().toString().trim())) {
                    // The two fields must match exactly after trimming; only then does submission
                    // proceed.
                    TipsToast.showTips(context, 0, R.string.write_right_pass);
                } else {
                    // DialogProgress.show may return null, hence the guard. The request that
                    // follows is a PUT to /v2/users/<tel>/pwdbycode, whose body is the string form
                    // of ResetPassInModel built from the stored code and the trimmed password.
                    DialogProgress mDialogProgress = DialogProgress.show(context);
                    if (mDialogProgress != null) mDialogProgress.setText(R.string.submiting);
                    /**
                     * 找回密码请求
                     */
                    volley.quest(MyVolley.PUT,
                            String.format("/v2/users/%s/pwdbycode", tel),
                            new ResetPassInModel(ic, et_pass_one.getText().toString().trim()).toString(), null, false, context, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {// 成功
                                    OutputBaseModel basemodel = MapperUtil.JsonToT(context, jsonObject.toString(), OutputBaseModel.class);
                                    Tools.dimissDialog(DialogProgress.mInstance);
                                    // Nothing closes unless Tools.isOK accepts the response, so a
                                    // rejected reset leaves the user on this dialog to retry.
                                    if (Tools.isOK(context, basemodel, true)) {
                                        TipsToast.showTips(context, 0, R.string.reset_success);
                                        // The current DialogFindPass instance is closed along with
                                        // this one, so a successful reset leaves neither dialog
                                        // open.
                                        Tools.dimissDialog(DialogFindPass.mInstance);
                                        dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {// 失败
                                    // On a network error, only the progress dialog is closed and
                                    // the typed passwords remain.
                                    Tools.dimissDialog(DialogProgress.mInstance);

                                }
                            });
                }
                break;
        }
    }

    protected void onResume() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing mInstance on stop keeps the static reference from pointing at a dialog that is
        // no longer shown.
        onDestory();
    }

    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }
}
