/*
 * Presents the course-center layout as a full-screen dialog whose pull-to-refresh scroll view
 * drives an ads request. A pull to refresh calls getBanner(), and every pull state change shows a
 * login-timeout tip when the user is logged out. CheckVerson() asks the server about a newer
 * client version, records the answer through DataManager and opens the forced or optional update
 * prompt. As in the other dialogs, the static mInstance tracks the current dialog, replaced in
 * show() and cleared when it stops.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.library.PullToRefreshBase;
import com.evnodor.kaikeba.library.PullToRefreshScrollView;
import com.evnodor.kaikeba.model.outmodel.CheckVersionOutModel;
import com.evnodor.kaikeba.model.outmodel.GetBannerOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.UpdateManager;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class DialogCollected extends Dialog implements View.OnClickListener {
    /**
     * Current dialog; show() passes the old one to Tools.dimissDialog first, and onDestory nulls
     * it.
     */
    public static DialogCollected mInstance;
    private Context context;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private DataManager dataManager;
    private CheckBox cb_msg, cb_allow_operator_down_load, cb_play_vido_tip;
    private TextView tv_view_top,tv_tel, tv_cache, tv_logout, tv_verson, tv_title;
    private ImageView title_back;
    private View v_red;
    private long icTime;
    private MyVolley myVolley;
    public static final String TAG = "com.cn.MoreFragment";
    private Handler mHandler = new Handler();
    private PushAgent mPushAgent;

    public DialogCollected(Context context, int theme) {
        super(context, theme);
        this.context = context;

    }

    public static DialogCollected show(Context context) {
        try {
            Tools.dimissDialog(mInstance);
            // The show() call below runs onCreate before the empty onResume() is called.
            mInstance = new DialogCollected(context, R.style.FullScreenDialog);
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
        setContentView(R.layout.fragment_coures_center);
        setCanceledOnTouchOutside(true);
        this.getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        dataManager = DataManager.getInstance(context);
        myVolley = MyVolley.getInstance(context);
        // initView must run first: it assigns tv_view_top, which initData resizes.
        initView();
        initData();
    }

    private void initData(){
        tv_view_top.setBackgroundColor(Color.WHITE);
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(getContext()));
        StatusBarUtil.setDialogStatusTextColorDark(this);
    }

    private void initView() {
        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        // Both this view and tv_view_top come from fragment_coures_center, so these lookups depend
        // on setContentView having run.
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //获取广告
                getBanner();
            }
        });
        // This fires on every pull state change; the err_login_out_time tip shows only while no
        // one is logged in.
        pullToRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (!dataManager.getLoginState())
                    TipsToast.showTips(getContext(), 0, R.string.err_login_out_time);
            }
        });
    }

    //获取广告
    public void getBanner() {
        // GET with no body and no token. Every reply and error ends the refresh. An OK response
        // with data only reads its size.
        myVolley.quest(MyVolley.GET,
                "/v2/content/ads?tag=app",
                null, null, false, getContext(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GetBannerOutModel mModel = MapperUtil.JsonToT(getContext(), response.toString(), GetBannerOutModel.class);
                        if (Tools.isOK(getContext(), mModel, false)) {
                            if (mModel.data != null) {
                                mModel.data.size();
                            }
                        }
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                });
    }

    //是否有版本更新
    public void CheckVerson() {
        // Sent without a token and with a null context argument, where getBanner passes
        // getContext().
        myVolley.quest(MyVolley.GET,
                "/v2/client/check",
                null, null, false, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CheckVersionOutModel mModel = MapperUtil.JsonToT(context, response.toString(), CheckVersionOutModel.class);
                        if (Tools.isOK(context, mModel, true)) {
                            if (mModel.data != null) {
                                // Non-null data means an update exists: the flag is stored true,
                                // and forceUpdate chooses UpdateManager.MustUpdate over Update,
                                // both given the download URL and description. Null data in an OK
                                // reply stores false.
                                dataManager.setIs_Update(true);
                                if (mModel.data.forceUpdate)
                                    UpdateManager.MustUpdate(context, mModel.data.downUrl, mModel.data.description);
                                else
                                    UpdateManager.Update(context, mModel.data.downUrl, mModel.data.description);
                            } else
                                dataManager.setIs_Update(false);
                        }
                        // The red dot follows the stored flag even when the response was not OK,
                        // in which case the flag keeps its previous value. This layout has no dot.
                        if (v_red != null)
                            v_red.setVisibility(dataManager.Is_Update() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
                    // A failed request changes nothing: the stored flag and the dot keep their
                    // state.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                });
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

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, dismiss() included, clears the static reference.
        onDestory();
    }

    /**
     * Static so it can be called without a reference; the null check makes repeated calls do
     * nothing after the first.
     */
    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }

}
