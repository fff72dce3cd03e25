/*
 * Collects an evaluation for one practise and class pair: four rating bars plus a required
 * comment. show() stores both ids before showing the dialog. Submitting checks that the comment is
 * not empty, scales each rating by 20 and posts the model with the user token to a path built from
 * the two ids. An OK reply shows a success tip and closes the dialog, while any other outcome
 * leaves the form open. The static mInstance follows the same replace-and-clear pattern as the
 * other dialogs.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.model.inmodel.SetCommendInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.MyRatingBar;

import org.json.JSONObject;

/**
 * @Description: 评价
 */
public class DialogCommend extends Dialog implements View.OnClickListener {
    public static DialogCommend mInstance;
    private Context context;
    private TextView  title_name, tv_view_top;
    private EditText et_commend;
    private ImageView title_back;
    private MyRatingBar rb_manner, rb_seed, rb_results, rb_major;
    private DataManager dataManager;
    private MyVolley volley;
    /**
     * Both ids are formatted into the request path with %s, so 12 and 3 give
     * /v2/practises/12/eval/3.
     */
    private int practise_id;
    private int class_id;

    public DialogCommend(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static DialogCommend show(Context context, int practise_id,int class_id) {
        try {
            Tools.dimissDialog(mInstance);
            mInstance = new DialogCommend(context, R.style.FullScreenDialog);
            // Set before show() so they are in place before any submit.
            mInstance.practise_id = practise_id;
            mInstance.class_id = class_id;
            mInstance.show();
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
        setContentView(R.layout.dialog_commend);
        setCanceledOnTouchOutside(true);
        this.getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        dataManager = DataManager.getInstance(context);
        title_name = (TextView) findViewById(R.id.title_content);
        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_name.setText(R.string.commend);
        et_commend = (EditText) findViewById(R.id.et_commend);
        rb_seed = (MyRatingBar) findViewById(R.id.rb_seed);
        rb_major = (MyRatingBar) findViewById(R.id.rb_major);
        rb_manner = (MyRatingBar) findViewById(R.id.rb_manner);
        rb_results = (MyRatingBar) findViewById(R.id.rb_results);
        // The submit button is looked up only to attach the listener; onClick tells it apart by
        // id.
        findViewById(R.id.tv_submit).setOnClickListener(this);
        volley = MyVolley.getInstance(context);
        initData();
    }
    private void initData(){
        tv_view_top.setBackgroundColor(Color.WHITE);
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(getContext()));
        StatusBarUtil.setDialogStatusTextColorDark(this);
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
            case R.id.title_back:
                dismiss();
                break;
            case R.id.tv_submit:
                //设置评论
                setCommend();
                break;
        }
    }
    /**
     * 设置评论
     */
    private void setCommend() {
        // Only an empty comment is refused; spaces alone pass, since the text is not trimmed.
        if (et_commend.getText().toString().length() < 1) {
            TipsToast.showTips(context, 0, R.string.write_commend);
            return;
        }
        // Each rating is multiplied by 20, so 4 becomes 80 and 2.5 becomes 50; they are passed in
        // the order seed, major, manner, results.
        SetCommendInModel mModel = new SetCommendInModel(rb_seed.getRating() * 20, rb_major.getRating() * 20, rb_manner.getRating() * 20, rb_results.getRating() * 20, et_commend.getText().toString());

        volley.quest(MyVolley.POST,
                String.format("/v2/practises/%s/eval/%s", practise_id,class_id),
                mModel.toString(), dataManager.getUser_Token(), true, context, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        OutputBaseModel mModel = MapperUtil.JsonToT(context, response.toString(), OutputBaseModel.class);
                        // On a non-OK reply the dialog stays open with the text kept, so the user
                        // can submit again.
                        if (Tools.isOK(context, mModel, true)) {
                            TipsToast.showTips(context, R.string.commend_success, R.string.commend_success_info);
                            dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network errors are ignored here and the form stays as it was.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        onDestory();
    }

    /**
     * Static and null-checked, so a second call, or a call with no dialog, does nothing.
     */
    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }

}
