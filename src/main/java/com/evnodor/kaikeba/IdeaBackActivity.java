/*
 * Feedback screen. It checks that the content is not empty, shows a progress dialog and posts the
 * content and contact through MyVolley with the user's token. It closes only when the server's
 * answer is accepted. Analytics page tracking starts in onResume and ends in onPause under the
 * same page name. The activity registers with MyApplication in onCreate and removes itself in
 * onDestroy.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.model.inmodel.FeedBackInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 意见反馈: the content and an optional contact are posted to /v2/feedback.
 */
public class IdeaBackActivity extends Activity implements View.OnClickListener {

    private EditText et_content;
    private EditText et_contact;
    private DataManager dataManager;
    private MyVolley volley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_back);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        dataManager = DataManager.getInstance(this);
        volley = MyVolley.getInstance(this);

        TextView tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        tv_view_top.setBackgroundColor(Color.WHITE);
        // The top view is given the status bar's height and painted white, so the layout starts
        // below the status bar.
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusTextColor(true, this);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        et_contact = (EditText) findViewById(R.id.et_contact);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart for the analytics to pair the two
        // calls.
        MobclickAgent.onPageEnd("意见反馈页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("意见反馈页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The text is trimmed, so content that is only whitespace counts as empty and no request
        // is sent.
        String content = et_content.getText().toString().trim();
        if (StringTools.isEmpty(content)) {
            TipsToast.showTips(this, "", "请输入您的意见或建议");
            return;
        }
        // show can return null, so the progress text is set only when a dialog exists.
        DialogProgress progress = DialogProgress.show(this);
        if (progress != null) {
            progress.setText(R.string.submiting);
        }
        // The token goes along when logged in, so the server can tell who wrote.
        volley.quest(MyVolley.POST, "/v2/feedback",
                new FeedBackInModel(content, et_contact.getText().toString().trim()).toString(),
                dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed through the static mInstance, not the local
                        // progress, because the callback runs later.
                        Tools.dimissDialog(DialogProgress.mInstance);
                        OutputBaseModel out = MapperUtil.JsonToT(IdeaBackActivity.this, response.toString(), OutputBaseModel.class);
                        // Only a reply that Tools.isOK accepts shows the thanks and closes the
                        // screen. Otherwise the screen stays open with its text, so the user can
                        // submit again.
                        if (Tools.isOK(IdeaBackActivity.this, out, true)) {
                            TipsToast.showTips(IdeaBackActivity.this, "", "提交成功，感谢您的反馈");
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Tools.dimissDialog(DialogProgress.mInstance);
                        // Every Volley error, whatever its cause, is reported with the no-network
                        // message.
                        TipsToast.showTips(IdeaBackActivity.this, 0, R.string.no_net);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
