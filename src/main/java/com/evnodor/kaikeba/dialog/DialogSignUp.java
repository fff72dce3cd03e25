/*
 * Full-screen sign-up form for a course: it collects a name, a QQ number and two picked values
 * (target and basis), posts them, and once the server accepts, asks for the sign-up course record
 * before opening payment. The static show() keeps one instance in mInstance and calls
 * Dialog.show() so that onCreate inflates and binds the views. Only then does it call onResume()
 * to fill those views from the cached user info. A tap on tv_sign_up runs setSignUp(), whose
 * success handler chains into getSign_Up_Coures(). Target and basis are written back through
 * choiceHandler when a DialogChooes pick arrives.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CouresActivity;
import com.evnodor.kaikeba.H5ConsultActivity;
import com.evnodor.kaikeba.PayActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.SignUpFailActivity;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.model.EorrCode;
import com.evnodor.kaikeba.model.inmodel.SignUpInModel;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.model.outmodel.GetCourseInfoOutModel;
import com.evnodor.kaikeba.model.outmodel.GetSignUpCouresOutModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.model.outmodel.UserInfoOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSignUp extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView title_add, tv_name, tv_target, tv_basis, tv_sign_up;

    private TextView title_name;

    private ImageView title_back;

    private EditText et_name, et_qq;

    /**
     * Shared cache of the user's profile; onResume reads it to prefill the form, and a successful
     * sign-up writes the submitted values back into it.
     */
    private CacheData cacheData = CacheData.getInstance();
    /**
     * coures_type defaults to 1 but show() overwrites it; it selects the c_type query value and
     * the analytics event in getSign_Up_Coures.
     */
    private int coures_id, coures_type = 1;

    private DataManager dataManager;
    private MyVolley volley;

    /**
     * Only assigned in setSignUp; the response handlers close the progress dialog through
     * DialogProgress.mInstance instead of this field.
     */
    private DialogProgress dialog;
    private String coures_name;
    /**
     * Snapshot taken in onResume; when it or its data is null the form starts empty and nothing is
     * written back to the cache after sign-up.
     */
    private UserInfoOutModel info;

    private DBStatisticsOpenHepler dbStatisticsOpenHepler;


    public DialogSignUp(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    public static DialogSignUp mInstance;


    /**
     * Returns null, with mInstance cleared, if construction or showing throws. An empty
     * coures_name makes onResume fetch the course name from the server.
     */
    public static DialogSignUp show(Context context, int coures_id, String coures_name, int coures_type) {
        try {
            Tools.dimissDialog(mInstance);
            mInstance = new DialogSignUp(context, R.style.FullScreenDialog);
            mInstance.coures_id = coures_id;
            mInstance.coures_type = coures_type;
            mInstance.coures_name = coures_name;
            mInstance.show();
            // Must follow show(): show() triggers onCreate, which binds tv_name, et_name and the
            // other views that onResume writes to.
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
        setContentView(R.layout.dialog_sign_up);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.BottomToTopAnim);

        title_name = (TextView) findViewById(R.id.title_content);
        title_add = (TextView) findViewById(R.id.title_add1);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);

        title_back.setOnClickListener(this);
        title_add.setOnClickListener(this);

        title_name.setText(R.string.coures_sign_up);

        tv_name = (TextView) findViewById(R.id.tv_name);
        et_name = (EditText) findViewById(R.id.et_name);
        et_qq = (EditText) findViewById(R.id.et_qq);

        tv_target = (TextView) findViewById(R.id.tv_target);
        tv_basis = (TextView) findViewById(R.id.tv_basis);
        tv_sign_up = (TextView) findViewById(R.id.tv_sign_up);

        tv_target.setOnClickListener(this);
        tv_basis.setOnClickListener(this);
        tv_sign_up.setOnClickListener(this);

        // Helpers are created here and not in the constructor, so they exist only once show() has
        // run onCreate; onResume and the click handlers rely on that order.
        dataManager = DataManager.getInstance(context);
        volley = MyVolley.getInstance(context);
        dbStatisticsOpenHepler = new DBStatisticsOpenHepler(context);
        DialogUtils.setDialogStatuBars(DialogSignUp.this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    public void onResume() {
        info = cacheData.getUserInfo();
        // Example: coures_name "Java" sets the heading to the fixed prefix, "Java" and the fixed
        // suffix with no network call; a name StringTools.isEmpty rejects triggers
        // getCouresInfo(), which sets the same heading when the reply arrives.
        if (!StringTools.isEmpty(coures_name)) {
            tv_name.setText("报名" + coures_name + "就业班");
        } else {
            getCouresInfo();
        }
        if (info != null && info.data != null) {
            et_qq.setText(info.data.qq);
            et_name.setText(info.data.truename);
            tv_basis.setText(info.data.basis);
            tv_target.setText(info.data.target);
        }
        if (dataManager.getLoginState()) {
            // Visits are only recorded for logged-in users; the timestamp is in whole seconds,
            // e.g. 5432 ms becomes 5.
            dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_4_signup_visits_u, new MainVisitsInfo(coures_id, 1, System.currentTimeMillis() / 1000));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_add1:
                // Event ids embed the course id, e.g. course 7 gives "course_7_bm_zx".
                MobclickAgent.onEvent(context, "course_" + coures_id + "_bm_zx");
                intent = new Intent(context, H5ConsultActivity.class);
                intent.putExtra("Location", "baoming-android");
                intent.putExtra("Coures_ID", coures_id);
                context.startActivity(intent);
                break;
            case R.id.tv_sign_up:
                setSignUp();
                break;
            case R.id.tv_target:
                // The current trimmed text is passed along with choiceHandler, which accepts a
                // reply under DialogChooes.Target or DialogChooes.Basis.
                DialogChooes.show(context, DialogChooes.Target, tv_target.getText().toString().trim(), choiceHandler);
                break;
            case R.id.tv_basis:
                DialogChooes.show(context, DialogChooes.Basis, tv_basis.getText().toString().trim(), choiceHandler);
                break;
            case R.id.title_back:
                MobclickAgent.onEvent(context, "course_" + coures_id + "_bm_back");
                // Dismissing runs onStop, which clears mInstance.
                this.dismiss();
                break;
            default:
                break;
        }

    }

    private void getCouresInfo() {
        // Example: coures_id 12 requests "/v2/courses/12"; only the heading is updated from the
        // reply.
        volley.quest(MyVolley.GET, String.format("/v2/courses/%d", coures_id), null,
                dataManager.getUser_Token(), false, context,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GetCourseInfoOutModel model = MapperUtil.JsonToT(context, response.toString(),
                                GetCourseInfoOutModel.class);
                        if (Tools.isOK(context, model, true)) {
                            if (model.data != null) {
                                tv_name.setText("报名" + model.data.name + "就业班");
                            }
                        } else {
                            Tools.dimissDialog(DialogProgress.mInstance);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Tools.dimissDialog(DialogProgress.mInstance);
                        TipsToast.showTips(context, 0, R.string.not_net);
                    }

                });
    }

    private void setSignUp() {
        // Checks run in order and stop at the first failure, each with its own toast, and lengths
        // are measured before trimming. Example: a one-character name gets write_right_name, and a
        // four-digit QQ number gets write_right_qq.
        if (et_name.getText().toString().length() < 1) {
            TipsToast.showTips(context, 0, R.string.hint_input_your_name);
        } else if (et_name.getText().toString().length() < 2) {
            TipsToast.showTips(context, 0, R.string.write_right_name);
        } else if (et_qq.getText().toString().length() < 1) {
            TipsToast.showTips(context, 0, R.string.hint_input_your_qq);
        } else if (et_qq.getText().toString().length() < 5) {
            TipsToast.showTips(context, 0, R.string.write_right_qq);
        } else if (tv_target.getText().toString().length() < 1) {
            TipsToast.showTips(context, 0, R.string.choose_target);
        } else if (tv_basis.getText().toString().length() < 1) {
            TipsToast.showTips(context, 0, R.string.choose_basis);
        } else {
            MobclickAgent.onEvent(context, "course_" + coures_id + "_bm_commit");
            // Stays disabled until one of the response handlers runs, so a second tap cannot send
            // another POST while this one is pending.
            tv_sign_up.setEnabled(false);
            // DialogProgress.show can return null, hence the check before setting its text.
            dialog = DialogProgress.show(context);
            if (dialog != null) {
                dialog.setText(R.string.sign_uping);
            }
            SignUpInModel model = new SignUpInModel(et_name.getText().toString().trim(), et_qq.getText().toString()
                    .trim(), tv_target.getText().toString().trim(), tv_basis.getText().toString().trim());
            // Both path parts use %s, so the int course id is written as decimal digits, e.g. user
            // id "u1" and course 12 give "/v2/students/u1/signup/12".
            volley.quest(MyVolley.POST,
                    String.format("/v2/students/%s/signup/%s", dataManager.getUser_ID(), coures_id), model.toString(),
                    dataManager.getUser_Token(), false, context, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            OutputBaseModel model = MapperUtil.JsonToT(context, response.toString(),
                                    OutputBaseModel.class);
                            Tools.dimissDialog(DialogProgress.mInstance);
                            // On success the cached profile takes the submitted values, so the
                            // next opening of the form is prefilled with them; getSign_Up_Coures()
                            // then decides which screen follows.
                            if (Tools.isOK(context, model, true)) {
                                if (info != null && info.data != null) {
                                    info.data.truename = et_name.getText().toString().trim();
                                    info.data.qq = et_qq.getText().toString().trim();
                                    info.data.basis = tv_basis.getText().toString().trim();
                                    info.data.target = tv_target.getText().toString().trim();
                                    cacheData.setUserInfo(info);
                                }
                                getSign_Up_Coures();
                            } else {
                                Tools.dimissDialog(DialogProgress.mInstance);
                            }
                            // Re-enabled on every parsed response, accepted or not, so the user
                            // can submit again.
                            tv_sign_up.setEnabled(true);

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Tools.dimissDialog(DialogProgress.mInstance);
                            TipsToast.showTips(context, 0, R.string.not_net);
                            tv_sign_up.setEnabled(true);
                        }

                    });
        }
    }

    /**
     * Ignores messages with no payload; a what other than Target or Basis changes nothing.
     */
    private Handler choiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.obj == null)
                return;
            if (msg.what == DialogChooes.Target) {
                tv_target.setText(msg.obj.toString());
            } else if (msg.what == DialogChooes.Basis) {
                tv_basis.setText(msg.obj.toString());
            }
        }
    };

    private void getSign_Up_Coures() {
        // Example: course 12 of type 2 requests "/v2/students/signupCourse?c_id=12&c_type=2".
        volley.quest(MyVolley.GET, "/v2/students/signupCourse?c_id=" + coures_id + "&c_type=" + coures_type, null,
                dataManager.getUser_Token(), false, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GetSignUpCouresOutModel model = MapperUtil.JsonToT(context, response.toString(),
                                GetSignUpCouresOutModel.class);
                        if (Tools.isOK(context, model, false)) {
                            // With data present it records the analytics events, starts
                            // PayActivity with the course id and type, and sets the static
                            // isRefresh flags on CouresActivity and MyCouresFragment.
                            if (model.data != null) {
                                if (coures_type == 1) {
                                    MobclickAgent.onEvent(context, "course_" + coures_id + "_kcjs_qk");
                                } else {
                                    MobclickAgent.onEvent(context, "course_" + coures_id + "_kcjs_sf");
                                }
                                // The event payload carries the course id under a fixed key; the
                                // catch only logs, so a failed put skips the event but not the
                                // navigation.
                                JSONObject map = new JSONObject();
                                try {
                                    map.put("课程ID", coures_id);
                                    ZhugeSDK.getInstance().onEvent(context.getApplicationContext(),"报名成功",map);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(context, PayActivity.class);
                                intent.putExtra("Coures_ID", coures_id);
                                intent.putExtra("Coures_Type", coures_type);
                                context.startActivity(intent);
                                CouresActivity.isRefresh = true;
                                MyCouresFragment.isRefresh = true;
                            }
                        } else if (model.error_code == 54005) {
                            Intent intent = new Intent(context, SignUpFailActivity.class);
                            intent.putExtra("Coures_ID", coures_id);
                            context.startActivity(intent);
                            DialogSignUp.this.dismiss();
                        } else {
                            TipsToast.showTips(context, "", EorrCode.getEorrCode(model.error_code));
                        }
                        // Every parsed response, including both failure branches, closes the form
                        // and the progress dialog.
                        DialogSignUp.this.dismiss();
                        Tools.dimissDialog(DialogProgress.mInstance);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the progress dialog; the form stays open,
                        // and tv_sign_up was already re-enabled by setSignUp's handler.
                        Tools.dimissDialog(DialogProgress.mInstance);
                    }

                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissal runs onStop, so the static reference is cleared and a later show() builds a
        // fresh form.
        onDestory();
    }

    /**
     * Clears mInstance only when it is set, so a repeated stop has nothing left to do.
     */
    private void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }

}
