/*
 * Builds the settings tab: cache size, support phone, app version with an update dot, three
 * switches kept in DataManager, and rows that open other screens or dialogs. initView binds the
 * views, sets each CheckBox from DataManager before attaching its listener so that first
 * setChecked triggers no handler, and ends with CheckVerson for a quiet update check. The version
 * row repeats that check with a progress dialog and an up-to-date tip. The play-tip and
 * operator-download switches confirm one direction through a dialog and put the box back if the
 * user declines. onResume refreshes the cache size each time the tab becomes visible.
 */
package com.evnodor.kaikeba.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.DownLoadManagerActivity;
import com.evnodor.kaikeba.H5AboutActivity;
import com.evnodor.kaikeba.IdeaBackActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.dialog.DialogCustomAlert;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.model.outmodel.CheckVersionOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataCleanManager;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * TAG（用于标识Fragment）
     */
    public static final String TAG = "com.cn.MoreFragment";
    private DataManager dataManager;// 数据管理类
    private TextView tv_title, tv_cache, tv_tel, tv_verson;
    private CheckBox cb_msg, cb_play_vido_tip, cb_allow_operator_down_load;
    /**
     * Obtained in initView before the message switch's listener is attached, which is the only
     * place it is used.
     */
    private PushAgent mPushAgent;
    /**
     * Each call returns a new fragment; unlike LoginFragment no static reference is kept.
     */
    public static MoreFragment getInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    private TextView tv_view_top;
    private MyVolley myVolley;
    /**
     * Red dot next to the version row, visible only while DataManager.Is_Update() is true; set
     * after each check reply.
     */
    private View v_red;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, null);
        dataManager = DataManager.getInstance(this.getActivity());
        myVolley = MyVolley.getInstance(getActivity());
        initView(view);
        return view;
    }

    private void initView(View v) {
        tv_title = (TextView) v.findViewById(R.id.title_content);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(Tools.String(getActivity(), R.string.tab_More));
        tv_cache = (TextView) v.findViewById(R.id.tv_cache);
        tv_tel = (TextView) v.findViewById(R.id.tv_tel);
        // Hard-coded, and must match the number used by the ll_call_sever dialog in onClick.
        tv_tel.setText("010-55550123");
        v_red = v.findViewById(R.id.v_red);
        tv_verson = (TextView) v.findViewById(R.id.tv_verson);
        cb_msg = (CheckBox) v.findViewById(R.id.cb_msg);
        cb_play_vido_tip = (CheckBox) v.findViewById(R.id.cb_play_vido_tip);
        cb_allow_operator_down_load = (CheckBox) v
                .findViewById(R.id.cb_allow_operator_down_load);
        // The version text comes from ConnectServer.app_version, not from the package info.
        tv_verson.setText("当前版本V" + ConnectServer.app_version);
        v.findViewById(R.id.ll_clean_cache).setOnClickListener(this);
        v.findViewById(R.id.ll_down_load).setOnClickListener(this);
        v.findViewById(R.id.ll_call_sever).setOnClickListener(this);
        v.findViewById(R.id.ll_about_we).setOnClickListener(this);
        v.findViewById(R.id.ll_feed_back).setOnClickListener(this);
        v.findViewById(R.id.ll_verson).setOnClickListener(this);
        mPushAgent = PushAgent.getInstance(getActivity());
        // Set before the listener is attached, so loading the stored value neither logs an event
        // nor touches the push agent.
        cb_msg.setChecked(dataManager.isPush());
        cb_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                MobclickAgent
                        .onEvent(getActivity(), "more_news");
                // The preference is stored before push is enabled or disabled, and the callback
                // ignores both success and failure, so the stored flag follows the box even if the
                // push call fails.
                dataManager.setIsPush(isChecked);
                IUmengCallback callback = new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String code, String message) {
                    }
                };
                if (isChecked) {
                    mPushAgent.enable(callback);
                } else {
                    mPushAgent.disable(callback);
                }
            }
        });
        cb_play_vido_tip.setChecked(dataManager.isPlayTip());
        cb_play_vido_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                MobclickAgent.onEvent(getActivity(),
                        "more_play_switch");
                // Unchecking leaves the stored value alone until the dialog is answered. The first
                // listener re-checks the box, which calls this handler again with true and stores
                // true; the second stores false, leaving the box unchecked. Checking stores true
                // at once.
                if (!isChecked) {
                    DialogCustomAlert_Title.getIstance(getActivity(),
                            Tools.String(getActivity(), R.string.net_tip),
                            Tools.String(getActivity(), R.string.play_vido_tip_tip),
                            Tools.String(getActivity(), R.string.no),
                            Tools.String(getActivity(), R.string.yes), false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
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
                    dataManager.setIsPlayTip(isChecked);
                }
            }
        });
        cb_allow_operator_down_load.setChecked(dataManager
                .isAllowDownLoad());
        cb_allow_operator_down_load
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        MobclickAgent.onEvent(getActivity(),
                                "more_download_switch");
                        // Mirror of the play-tip switch, with the dialog on checking instead. The
                        // first listener unchecks the box, which re-enters this handler with false
                        // and stores false; the second stores true. Unchecking stores false at
                        // once.
                        if (isChecked) {
                            DialogCustomAlert_Title.getIstance(
                                    getActivity(),
                                    Tools.String(getActivity(),
                                            R.string.net_tip),
                                    Tools.String(getActivity(),
                                            R.string.allow_operator_down_load_tip),
                                    Tools.String(getActivity(), R.string.no),
                                    Tools.String(getActivity(), R.string.yes),
                                    false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                            cb_allow_operator_down_load
                                                    .setChecked(false);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                            dataManager
                                                    .setIsAllowDownLoad(true);
                                        }
                                    });
                        } else {
                            dataManager.setIsAllowDownLoad(isChecked);
                        }
                    }
                });
        // Called last, after v_red and dataManager are set, because the reply handler writes to
        // both.
        CheckVerson();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Recomputed on every resume so the label follows downloads or clears done elsewhere;
            // if the size lookup throws, the label keeps its previous text.
            tv_cache.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查版本
    public void CheckVerson() {
        // Quiet check with no progress dialog. An OK reply with data means an update exists and
        // forceUpdate picks MustUpdate over Update; an OK reply with null data clears the flag. A
        // reply failing isOK changes nothing, and errors are ignored.
        myVolley.quest(MyVolley.GET, "/v2/client/check", null, null, false,
                null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CheckVersionOutModel out = MapperUtil.JsonToT(
                                getActivity(), response.toString(),
                                CheckVersionOutModel.class);
                        if (Tools.isOK(getActivity(), out, true)) {
                            if (out.data != null) {
                                dataManager.setIs_Update(true);
                                if (out.data.forceUpdate) {
                                    UpdateManager.MustUpdate(getActivity(),
                                            out.data.downUrl,
                                            out.data.description);
                                } else {
                                    UpdateManager.Update(getActivity(),
                                            out.data.downUrl,
                                            out.data.description);
                                }
                            } else {
                                dataManager.setIs_Update(false);
                            }
                        }
                        // Runs even when isOK fails, so the dot then reflects the flag stored by
                        // an earlier check.
                        v_red.setVisibility(dataManager.Is_Update() ? View.VISIBLE
                                : View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clean_cache:
                // Only the second button has a listener; it clears the cache and at once
                // recomputes the size, so the label drops without waiting for onResume.
                DialogCustomAlert.getIstance(getActivity(),
                        Tools.String(getActivity(), R.string.clean_cache_ok),
                        Tools.String(getActivity(), R.string.no),
                        Tools.String(getActivity(), R.string.yes), false,
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DataCleanManager.clearAllCache(getActivity());
                                try {
                                    tv_cache.setText(DataCleanManager
                                            .getTotalCacheSize(getActivity()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MobclickAgent.onEvent(getActivity(),
                                        "more_delete");
                                Tools.dimissDialog(DialogCustomAlert.mInstance);
                            }
                        });
                break;
            case R.id.ll_down_load:
                MobclickAgent.onEvent(getActivity(),
                        "more_xz");
                Intent intent_down_load = new Intent(getActivity(),
                        DownLoadManagerActivity.class);
                getActivity().startActivity(intent_down_load);
                break;
            case R.id.ll_call_sever:
                // The dialog shows the number; confirming opens the dialer through ACTION_DIAL
                // with a tel: URI, which fills in the number but does not place the call.
                DialogCustomAlert.getIstance(getActivity(), "010-55550123".replace(" ", "-"),
                        Tools.String(getActivity(), R.string.no),
                        Tools.String(getActivity(), R.string.call), false,
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tools.dimissDialog(DialogCustomAlert.mInstance);
                                MobclickAgent.onEvent(getActivity(),
                                        "more_kfmm");
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + "010-55550123".replace(" ", "")));
                                getActivity().startActivity(intent);
                            }
                        });
                break;
            case R.id.ll_about_we:
                MobclickAgent.onEvent(getActivity(),
                        "more_about");
                Intent intent_about_we = new Intent(getActivity(),
                        H5AboutActivity.class);
                getActivity().startActivity(intent_about_we);
                break;
            case R.id.ll_feed_back:
                MobclickAgent.onEvent(getActivity(),
                        "more_feedback");
                Intent intent_feed_back = new Intent(getActivity(),
                        IdeaBackActivity.class);
                getActivity().startActivity(intent_feed_back);
                break;
            case R.id.ll_verson:
                // Same check as CheckVerson, but with a progress dialog and a tip when no update
                // is found; show may return null, so the label is set only on a real dialog.
                DialogProgress dialog = DialogProgress.show(getActivity());
                if (dialog != null) {
                    dialog.setText(R.string.checking);
                }
                myVolley.quest(MyVolley.GET, "/v2/client/check", null, null, false,
                        null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                CheckVersionOutModel out = MapperUtil.JsonToT(
                                        getActivity(), response.toString(),
                                        CheckVersionOutModel.class);
                                if (Tools.isOK(getActivity(), out, true)) {
                                    if (out.data != null) {
                                        dataManager.setIs_Update(true);
                                        if (out.data.forceUpdate) {
                                            UpdateManager.MustUpdate(getActivity(),
                                                    out.data.downUrl,
                                                    out.data.description);
                                        } else {
                                            UpdateManager.Update(getActivity(),
                                                    out.data.downUrl,
                                                    out.data.description);
                                        }
                                    } else {
                                        // The tip appears only here, after a manual check; the
                                        // quiet check in CheckVerson stays silent.
                                        dataManager.setIs_Update(false);
                                        TipsToast.showTips(getActivity(), 0,
                                                R.string.new_verson);
                                    }
                                }
                                v_red.setVisibility(dataManager.Is_Update() ? View.VISIBLE
                                        : View.GONE);
                                // The progress dialog is closed on every reply, whether or not it
                                // passes isOK, and the error listener below closes it too.
                                Tools.dimissDialog(DialogProgress.mInstance);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Tools.dimissDialog(DialogProgress.mInstance);
                            }
                        });
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
