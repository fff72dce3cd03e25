/*
 * A full-screen dialog where the user enters a coupon code for a course, which the server checks
 * before the code is handed back. show() closes any dialog held in the static mInstance and builds
 * a new one. It then calls Dialog.show(), which runs onCreate to bind the views, and then
 * onResume, which needs those views. The confirm title button POSTs the trimmed code to a check
 * path built from coures_id. On an accepted reply with data, the code and amount go to the
 * caller's Handler as a CouponInModel and the dialog closes; onStop clears mInstance.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.inmodel.CouponInModel;
import com.evnodor.kaikeba.model.outmodel.GetCouponOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.MyEditText;

import org.json.JSONObject;

public class DialogCoupon extends Dialog
        implements
        OnClickListener
{
    /**
     * Latest dialog built by show(); reset to null when show() throws and again in onDestory after
     * the dialog stops.
     */
    public static DialogCoupon mInstance;
    private Context context;
    private TextView title_add;
    private TextView title_name;
    private ImageView title_back;
    private MyEditText et_coupon;

    private MyVolley volley;
    private DataManager dataManager;
    private Handler handler;

    /**
     * Course id placed into the request path, so 12 gives "/v2/accounting/12/check".
     */
    private int coures_id;

    public DialogCoupon(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    /**
     * Returns null instead of throwing if building or showing fails, so callers must check the
     * result before using it.
     */
    public static DialogCoupon show(Context context, int coures_id,
                                    Handler handler)
    {
        try
        {
            // Closes a dialog opened earlier through show() so it does not remain open beneath the
            // new one.
            Tools.dimissDialog(mInstance);
            mInstance = new DialogCoupon(context, R.style.FullScreenDialog);
            mInstance.handler = handler;
            mInstance.coures_id = coures_id;
            mInstance.show();
            // Must follow show(): onCreate, run by show(), is what assigns et_coupon, so calling
            // this earlier would hit a null field.
            mInstance.onResume();
            return mInstance;
        }
        catch (Exception e)
        {
            mInstance = null;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        title_name = (TextView) findViewById(R.id.title_content);
        title_add = (TextView) findViewById(R.id.title_add);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_add.setVisibility(View.VISIBLE);
        title_add.setOnClickListener(this);
        title_name.setText(R.string.coupon);
        title_add.setText(R.string.yes);
        et_coupon = (MyEditText) findViewById(R.id.et_coupon);
        volley = MyVolley.getInstance(context);
        dataManager = DataManager.getInstance(context);
        initData();
    }


    /**
     * Sizes the top spacer view to the status-bar height with a white background and switches the
     * status-bar text to dark so it stays readable over white.
     */
    private void initData() {
        View tv_view_top = findViewById(R.id.tv_view_top);
        tv_view_top.setBackgroundColor(Color.WHITE);
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(getContext()));
        StatusBarUtil.setDialogStatusTextColorDark(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Not a framework callback; only show() calls it, after the views exist, to make the field
     * focusable and ask for the soft keyboard to stay visible.
     */
    protected void onResume()
    {
        et_coupon.setFocusable(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.title_back:
                dismiss();
                break;
            case R.id.title_add:
                // Blank or whitespace-only input shows a tip and returns before any request is
                // made.
                if (et_coupon.getText().toString().trim().length() < 1)
                {
                    TipsToast.showTips(context, "提示",
                            "请输入优惠码");
                    return;
                }
                // Disabled until the success or error callback re-enables it, so repeated taps
                // cannot send duplicate checks.
                title_add.setEnabled(false);
                DialogProgress dialogProgress = DialogProgress.show(context);
                // DialogProgress.show can return null, hence the guard before setting its text.
                if (dialogProgress != null) dialogProgress.setText(R.string.qureying);
                // The body is the string form of a CouponInModel holding the trimmed code, sent
                // with the stored user token.
                volley.quest(MyVolley.POST,
                        String.format("/v2/accounting/%s/check", coures_id),
                        new CouponInModel(et_coupon.getText().toString()
                                .trim()).toString(),
                        dataManager.getUser_Token(), false, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                GetCouponOutModel jsonModel = MapperUtil
                                        .JsonToT(context, response.toString(),
                                                GetCouponOutModel.class);
                                // The progress dialog is closed through its static instance, since
                                // the local variable is not visible inside this callback.
                                Tools.dimissDialog(DialogProgress.mInstance);
                                // A rejected reply clears the field for a new attempt; an accepted
                                // reply with null data sends nothing and leaves the dialog open.
                                if (Tools.isOK(context, jsonModel, true))
                                {
                                    if (jsonModel.data != null)
                                    {
                                        TipsToast.showTips(
                                                context,
                                                "提示",
                                                "优惠码可抵扣￥"
                                                        + jsonModel.data.money);
                                        // The caller receives a message whose obj carries both the
                                        // code and the amount the server returned.
                                        Message msg = handler.obtainMessage();
                                        msg.obj = new CouponInModel(et_coupon
                                                .getText().toString().trim(),
                                                jsonModel.data.money);
                                        handler.sendMessage(msg);
                                        dismiss();
                                    }
                                }
                                else
                                {
                                    et_coupon.setText("");
                                }
                                // Runs on every success path, including after dismiss().
                                title_add.setEnabled(true);
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the input is kept and no tip is shown; the button
                        // only becomes usable again.
                        Tools.dimissDialog(DialogProgress.mInstance);
                        title_add.setEnabled(true);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        onDestory();
    }

    /**
     * Dismisses whichever dialog mInstance currently refers to, then clears the static reference.
     */
    private void onDestory()
    {
        Tools.dimissDialog(mInstance);
        mInstance = null;
    }
}
