/*
 * Shows the settings screen as a full-screen dialog, with at most one copy held in the static
 * mInstance. show() closes any earlier copy and opens a new one; onCreate binds the views, loads
 * each switch from DataManager and fires a silent version check. Each switch writes its preference
 * back to DataManager, and turning on mobile-network downloads or turning off the play tip first
 * asks for confirmation. onClick handles the rows for cache, downloads, calling, about, feedback,
 * version and logout. When the window stops, onStop clears the shared instance so the next show()
 * builds a fresh dialog.
 */
package com.evnodor.kaikeba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.DownLoadManagerActivity;
import com.evnodor.kaikeba.IdeaBackActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.common.DialogUtils;
import com.evnodor.kaikeba.model.outmodel.CheckVersionOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataCleanManager;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.UpdateManager;
import com.evnodor.kaikeba.view.IUserInfoChange;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 设置
 */
public class DialogSetting extends Dialog implements View.OnClickListener {
    public final static String TAG = "com.cn.MoreFragment";
    /**
     * Shared handle to the dialog now on screen; show() replaces it, and onDestory() dismisses it
     * and sets it back to null.
     */
    public static DialogSetting mInstance;
    /**
     * Receives doSetText("", 0) after logout so the caller can clear its user display.
     */
    IUserInfoChange iUserInfoChange;
    private PushAgent mPushAgent;
    private ImageView title_back;
    private TextView tv_cache;
    private TextView tv_tel;
    private CheckBox cb_msg;
    private TextView tv_verson;
    private CheckBox cb_play_vido_tip;
    private CheckBox cb_allow_operator_down_load;
    private TextView tv_logout;
    private DataManager dataManager;
    private MyVolley myVolley;
    private long icTime;
    private TextView tv_title;
    private View v_red;
    private Handler mHandler = new Handler();
    private Context context;

    public DialogSetting(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Dismisses any earlier settings dialog before creating this one. If anything throws while
     * building or showing it, the handle is cleared and null is returned, so callers must handle a
     * null result.
     */
    public static DialogSetting show(final Context context, final IUserInfoChange iUserInfoChange) {
        try {
            Tools.dimissDialog(mInstance);
            mInstance = new DialogSetting(context, R.style.ThemeWHITE);
            mInstance.iUserInfoChange = iUserInfoChange;
            // onCreate runs inside show(), so the views and managers exist before onResume is
            // called on the next line.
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
        setContentView(R.layout.fragment_more);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.RightToLeftAnim);
        // The managers are fetched here rather than in the constructor, and initView depends on
        // them, so they must be set first.
        dataManager = DataManager.getInstance(context);
        myVolley = MyVolley.getInstance(context);
        initView();
        DialogUtils.setDialogStatuBars(this);
    }

    private void initView() {
        // On API 22 and above the layout extends under the status bar, which gets light-style
        // icons on a black background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.BLACK);
        }

        tv_title = (TextView) findViewById(R.id.title_content);
        title_back = (ImageView) findViewById(R.id.title_back);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(this);
        // Logout is offered only while DataManager reports a logged-in user.
        if (!dataManager.getLoginState()) {
            tv_logout.setVisibility(View.GONE);
        }
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(Tools.String(context, R.string.tab_My_Course));
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        try {
            // Computing the cache size can throw; on failure the error is printed and the label
            // keeps its layout text.
            tv_cache.setText(DataCleanManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_tel.setText("010-12345678");
        v_red = findViewById(R.id.v_red);
        tv_verson = (TextView) findViewById(R.id.tv_verson);
        cb_msg = (CheckBox) findViewById(R.id.cb_msg);
        cb_play_vido_tip = (CheckBox) findViewById(R.id.cb_play_vido_tip);
        cb_allow_operator_down_load = (CheckBox) findViewById(R.id.cb_allow_operator_down_load);
        // Shows the version as "V" plus ConnectServer.app_version; for a value of 2.3.1 the label
        // reads V2.3.1.
        tv_verson.setText("V" + ConnectServer.app_version);
        findViewById(R.id.ll_clean_cache).setOnClickListener(this);
        findViewById(R.id.ll_down_load).setOnClickListener(this);
        findViewById(R.id.ll_call_sever).setOnClickListener(this);
        findViewById(R.id.ll_about_we).setOnClickListener(this);
        findViewById(R.id.ll_feed_back).setOnClickListener(this);
        findViewById(R.id.ll_verson).setOnClickListener(this);
        mPushAgent = PushAgent.getInstance(context);
        // The stored state is applied before the listener is attached, so loading it does not
        // trigger the listener, log an event or call the push agent.
        cb_msg.setChecked(dataManager.isPush());
        cb_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                MobclickAgent.onEvent(context, "more_news");
                // The preference is saved first. The push agent then turns push on or off.
                dataManager.setIsPush(checked);
                // Both callback methods are empty, so the outcome of enabling or disabling push is
                // ignored and the saved preference stays as set above.
                IUmengCallback callback = new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String code, String message) {
                    }
                };
                if (checked) {
                    mPushAgent.enable(callback);
                } else {
                    mPushAgent.disable(callback);
                }
            }
        });
        // As with the push switch, the saved value is loaded before the listener is attached so it
        // doesn't fire on open.
        cb_play_vido_tip.setChecked(dataManager.isPlayTip());
        cb_play_vido_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                MobclickAgent.onEvent(context, "more_play_switch");
                // Turning the tip off asks first and only the second listener saves false. The
                // first listener checks the box again, which re-enters this listener with checked
                // true and saves true. Turning it on is saved at once.
                if (!checked) {
                    DialogCustomAlert_Title.getIstance(context,

                            Tools.String(context, R.string.net_tip),
                            Tools.String( context,R.string.play_vido_tip_tip),
                            Tools.String(context, R.string.no),
                            Tools.String( context,R.string.yes),
                            false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                    // Calling setChecked(true) here fires onCheckedChanged again,
                                    // taking the else branch and saving true.
                                    cb_play_vido_tip.setChecked(true);
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                    dataManager.setIsPlayTip(false);
                                }
                            });

                } else {
                    dataManager.setIsPlayTip(checked);
                }
            }
        });
        // Loaded before the listener is attached, for the same reason as the other switches.
        cb_allow_operator_down_load.setChecked(dataManager.isAllowDownLoad());
        cb_allow_operator_down_load.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                MobclickAgent.onEvent(context, "more_download_switch");
                // Allowing downloads over the mobile network needs confirmation: only the second
                // listener saves true, while the first unchecks the box and so re-enters with
                // false and saves false. Turning it off is saved at once.
                if (checked) {
                    DialogCustomAlert_Title.getIstance(context,

                            Tools.String(context, R.string.net_tip),
                            Tools.String( context,R.string.allow_operator_down_load_tip),
                            Tools.String(context, R.string.no),
                            Tools.String( context,R.string.yes),
                            false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                    // Unchecking here calls onCheckedChanged again with false,
                                    // which saves false through the else branch.
                                    cb_allow_operator_down_load.setChecked(false);
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                    dataManager.setIsAllowDownLoad(true);
                                }
                            });

                } else {
                    dataManager.setIsAllowDownLoad(checked);
                }
            }
        });
        // Runs a silent version check every time the dialog is built, so the red dot reflects the
        // server's answer.
        CheckVerson();
    }

    /**
     * Requests /v2/client/check and parses the reply as CheckVersionOutModel. When Tools.isOK
     * accepts it, a missing data or description means no update; otherwise the update flag is
     * saved and the user is prompted. The red dot then shows the stored flag. Network errors are
     * ignored and leave the dot as it was.
     */
    public void CheckVerson() {
        myVolley.quest(MyVolley.GET, "/v2/client/check", null,
                null, false, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        CheckVersionOutModel out = MapperUtil.JsonToT(context, obj
                                .toString(), CheckVersionOutModel.class);
                        if (Tools.isOK(context, out, true)) {
                            // A reply whose data or description is null counts as up to date,
                            // whatever else it holds.
                            if (out.data == null || out.data.description == null) {
                                dataManager.setIs_Update(false);
                            } else {
                                dataManager.setIs_Update(true);
                                // forceUpdate selects the mandatory prompt; otherwise the optional
                                // prompt is shown with the same URL and description.
                                if (out.data.forceUpdate) {
                                    UpdateManager.MustUpdate(context, out.data.downUrl,
                                            out.data.description);
                                } else {
                                    UpdateManager.Update(context,
                                            out.data.downUrl, out.data.description);
                                }
                            }
                        }
                        // Reads the saved flag instead of the reply, so if Tools.isOK rejects the
                        // reply the dot shows the value saved by an earlier check.
                        v_red.setVisibility(dataManager.Is_Update()?View.VISIBLE:View.GONE);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onClick(View v) {
        // Each case is keyed on the clicked view's id. Every row registered in initView, plus the
        // back arrow and logout, has a case here.
        switch (v.getId()) {
            case R.id.title_back:
                DialogSetting.this.dismiss();
                break;
            case R.id.ll_clean_cache:
                // Cache is cleared only after confirmation. The size label is then recomputed, so
                // it shows what is left after clearing.
                DialogCustomAlert.getIstance(context,

                        Tools.String(context, R.string.clean_cache_ok),
                        Tools.String(context, R.string.no),
                        Tools.String( context,R.string.yes),
                        false,
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DataCleanManager.clearAllCache(context);
                                try {
                                    tv_cache.setText(DataCleanManager.getTotalCacheSize(context));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MobclickAgent.onEvent(context, "more_delete");
                                Tools.dimissDialog(DialogCustomAlert.mInstance);
                            }
                        });
                break;
            case R.id.ll_down_load:
                MobclickAgent.onEvent(context, "more_xz");
                Intent download = new Intent(context, DownLoadManagerActivity.class);
                context.startActivity(download);
                break;

            case R.id.ll_call_sever:
                // For display, spaces in the number become dashes; for the dial intent they are
                // removed. ACTION_DIAL opens the dialer with the number filled in and does not
                // place the call.
                final String tel = "010-12345678";
                DialogCustomAlert.getIstance(context,
                        tel.replace(" ", "-"),
                        Tools.String(context, R.string.no),
                        Tools.String(context, R.string.call),
                        false,
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tools.dimissDialog(DialogCustomAlert.mInstance);
                                MobclickAgent.onEvent(context, "more_kfmm");
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel
                                        .replace(" ", "")));
                                context.startActivity(intent);
                            }
                        });

                break;
            case R.id.ll_about_we:
                MobclickAgent.onEvent(context, "more_about");
                DialogAboutUs.show(context);
                break;
            case R.id.ll_feed_back:
                MobclickAgent.onEvent(context, "more_feedback");
                Intent feef_back = new Intent(context, IdeaBackActivity.class);
                context.startActivity(feef_back);
                break;
            // The same request as CheckVerson, except that a progress dialog is shown while it
            // runs and a toast reports when the app is already up to date.
            case R.id.ll_verson:
                DialogProgress dialog = DialogProgress.show(context);
                // DialogProgress.show can return null, so the label is set only when a dialog came
                // back.
                if (dialog != null) {
                    dialog.setText(R.string.checking);
                }
                myVolley.quest(MyVolley.GET, "/v2/client/check", null,
                        null, false, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject obj) {
                                CheckVersionOutModel out = MapperUtil.JsonToT(context, obj
                                        .toString(), CheckVersionOutModel.class);
                                if (Tools.isOK(context, out, true)) {
                                    if (out.data == null || out.data.description == null) {
                                        dataManager.setIs_Update(false);
                                        TipsToast.showTips(context, 0,
                                                R.string.new_verson);
                                    } else {
                                        dataManager.setIs_Update(true);
                                        if (out.data.forceUpdate) {
                                            UpdateManager.MustUpdate(context, out.data.downUrl,
                                                    out.data.description);
                                        } else {
                                            UpdateManager.Update(context,
                                                    out.data.downUrl, out.data.description);
                                        }
                                    }
                                }
                                v_red.setVisibility(dataManager.Is_Update()?View.VISIBLE:View.GONE);
                                // The progress dialog is dismissed on both success and error, so
                                // it never stays open after the request ends.
                                Tools.dimissDialog(DialogProgress.mInstance);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Tools.dimissDialog(DialogProgress.mInstance);
                            }
                        });

                break;
            case R.id.tv_logout:
                MobclickAgent.onEvent(context, "wdkc_grzx_exit");
                DialogCustomAlert.getIstance(context,

                        Tools.String(context, R.string.is_logout),
                        Tools.String(context, R.string.no),
                        Tools.String( context,R.string.yes),
                        true,
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The token is read when this call is made, before CleanUserInfo
                                // below wipes it, so the request still carries it. Both callbacks
                                // are empty, so local logout goes ahead without waiting for the
                                // server.
                                myVolley.quest(MyVolley.POST, "/v2/users/logout", null,
                                        dataManager.getUser_Token(), false, context,
                                        new Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {

                                            }
                                        }, new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                            }
                                        });
                                Tools.dimissDialog(DialogCustomAlert.mInstance);
                                // Local state is cleared at once: the login flag, then the stored
                                // user info, then this dialog is closed and the caller is told to
                                // clear its display.
                                dataManager.setLoginState(false);
                                dataManager.CleanUserInfo();
                                TipsToast.showTips(context, 0, R.string.logout_succes);
                                DialogSetting.this.dismiss();
                                iUserInfoChange.doSetText("",0);
                            }
                        });

                break;

            default:
                break;
        }
    }

    /**
     * Called by show() straight after the dialog appears; its body is empty.
     */
    protected void onResume() {

    }

    /**
     * Once the dialog's window stops, the shared instance is dismissed and released, whatever
     * closed the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onDestory();
    }

    /**
     * Static, so other code can close the current settings dialog without holding a reference to
     * it; nothing happens when no instance exists.
     */
    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }

}
