/*
 * Shows a phone-and-password login form, checks it on tap, posts it to the login endpoint and, on
 * a successful reply, saves the credentials and user profile and closes the hosting activity.
 * onCreateView fetches the shared DataManager and MyVolley objects before initView wires the
 * clickable views to onClick, so both are set before any click can arrive. A password TextWatcher
 * swaps between the two login buttons tv_login and tv_login1, which onClick handles the same way.
 * The third-party sign-in rows pass umAuthListener to the UMShareAPI instance created in onCreate.
 */
package com.evnodor.kaikeba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.dialog.DialogEnterPhone;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.model.inmodel.LoginInModel;
import com.evnodor.kaikeba.model.outmodel.LoginRegistOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.sqlite.DBNoteStateOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.PasswordHelp;
import com.evnodor.kaikeba.utils.RegularUtils;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Points at the fragment most recently built by getInstance, and is cleared in onDestroy.
     */
    public static LoginFragment mInstance;// 登录界面的实例对象
    /**
     * TAG（用于标识Fragment）
     */
    public static final String TAG = "com.cn.LoginFragment";
    private EditText et_tel;
    private EditText et_pass;
    private DataManager dataManager;
    private MyVolley volley;
    ImageView iv_hid_pwd;
    RelativeLayout rl_hidpwd;
    RelativeLayout rl_wx_login, rl_qq_login, rl_wb_login;
    TextView tv_login, tv_login1;
    /**
     * True while the password is masked; each tap on rl_hidpwd flips it and swaps the
     * transformation and icon together.
     */
    boolean hid = true;

    /**
     * Every call builds a new fragment and overwrites mInstance, so only the latest one stays
     * reachable through it.
     */
    public static LoginFragment getInstance() {
        mInstance = new LoginFragment();
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here in onCreate, which runs before onCreateView, so the third-party rows wired
        // in initView always find mShareAPI set.
        mShareAPI = UMShareAPI.get(getActivity());// 分享实例
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        dataManager = DataManager.getInstance(getActivity());
        volley = MyVolley.getInstance(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        et_tel = (EditText) view.findViewById(R.id.et_tel);
        et_pass = (EditText) view.findViewById(R.id.et_pass);
        iv_hid_pwd = (ImageView) view.findViewById(R.id.iv_hidpwd);
        rl_hidpwd = (RelativeLayout) view.findViewById(R.id.rl_hidpwd);
        rl_hidpwd.setOnClickListener(this);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_login1 = (TextView) view.findViewById(R.id.tv_login1);
        view.findViewById(R.id.tv_find_pass).setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.tv_login1).setOnClickListener(this);
        view.findViewById(R.id.tv_regist).setOnClickListener(this);
        view.findViewById(R.id.rl_wx_login).setOnClickListener(this);
        view.findViewById(R.id.rl_qq_login).setOnClickListener(this);
        view.findViewById(R.id.rl_wb_login).setOnClickListener(this);
        et_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The eye icon shows only while the password has text, e.g. length 1 shows it and
                // deleting the last character hides it again.
                if (s.length() > 0) {
                    iv_hid_pwd.setVisibility(View.VISIBLE);
                } else {
                    iv_hid_pwd.setVisibility(View.GONE);
                }
                // The buttons swap only when the phone field is non-empty, e.g. phone filled and
                // first password character typed leaves tv_login gone and tv_login1 visible; edits
                // to et_tel alone never re-run this check.
                if (et_tel.getText().toString().length() > 0) {
                    if (s.length() > 0) {// 可点击登录
                        tv_login.setVisibility(View.GONE);
                        tv_login1.setVisibility(View.VISIBLE);
                    } else {
                        tv_login.setVisibility(View.VISIBLE);
                        tv_login1.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The phone is filled before the password because setting et_pass fires the watcher above,
        // which then already sees a non-empty phone and shows tv_login1. Fewer than two saved
        // entries leaves both fields empty.
        String[] savedLogin = PasswordHelp.readPassword(getContext());
        if (savedLogin.length > 1) {
            et_tel.setText(savedLogin[0]);
            et_pass.setText(savedLogin[1]);
        }
    }

    /*******************************
     * 三方登录**************************************
     ********/
    private UMShareAPI mShareAPI;

    @Override
    public void onResume() {
        super.onResume();
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_regist:
                DialogEnterPhone.show(getActivity(), et_tel.getText()
                        .toString().trim(), "regist");
                break;
            case R.id.tv_find_pass:
                DialogEnterPhone.show(getActivity(), et_tel.getText()
                        .toString().trim(), "findpass");
                break;
            case R.id.rl_hidpwd:
                // Showing uses HideReturnsTransformationMethod and hiding uses
                // PasswordTransformationMethod, so the field toggles between plain and masked
                // text.
                if (hid) {
                    hid = false;
                    et_pass.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());// 显示密码
                    iv_hid_pwd.setImageResource(R.drawable.icon_open);
                } else {
                    hid = true;
                    et_pass.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    iv_hid_pwd.setImageResource(R.drawable.icon_close);
                }
                break;
            case R.id.tv_login:
            case R.id.tv_login1:
                // The phone is checked first and stops the login with its own tip, so a bad phone
                // never reaches the password check.
                if (!RegularUtils.isPhoneNumber(et_tel.getText().toString()
                        .trim())) {
                    TipsToast.showTips(getActivity(), 0,
                            R.string.write_right_mobile_phone);
                    return;
                }
                // Length is measured after trimming, so "12345" or "  12345  " is rejected and
                // "123456" passes.
                if (et_pass.getText().toString().trim().length() < 6) {
                    // 提示输入密码
                    TipsToast.showTips(getActivity(), 0,
                            R.string.hint_input_pass);
                    return;
                }
                // show may return null, so the label is set only on a real dialog; both callbacks
                // close it through DialogProgress.mInstance, not through this local.
                DialogProgress dialog = DialogProgress.show(getActivity());
                if (dialog != null) {
                    dialog.setText(R.string.logining);
                }
                // Final so the response listener can read inmodel.username; phone and password are
                // trimmed exactly as in the checks above.
                final LoginInModel inmodel = new LoginInModel(et_tel.getText()
                        .toString().trim(), et_pass.getText().toString().trim(),
                        dataManager.getToken(), 7);
                volley.quest(MyVolley.POST, "/v2/users/login", inmodel.toString(),
                        null, true, getActivity(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LoginRegistOutModel out = MapperUtil.JsonToT(
                                        getActivity(), response.toString(),
                                        LoginRegistOutModel.class);
                                Tools.dimissDialog(DialogProgress.mInstance);
                                // A screen left before the answer (no activity any more) takes no login.
                                if (getActivity() != null && Tools.isOK(getActivity(), out, true)) {
                                    if (out.data != null) {
                                        // These are the values initView restores through
                                        // readPassword the next time the form opens.
                                        PasswordHelp.savePassword(getContext(), et_tel
                                                        .getText().toString().trim(), et_pass
                                                        .getText().toString().trim(),
                                                true);
                                        ZhugeSDK.getInstance().onEvent(getActivity().getApplicationContext(), "登录成功");
                                        // The username comes from the request model, while name,
                                        // id, token and avatar come from the reply.
                                        dataManager.saveUserInfo(
                                                inmodel.username, out.data.name,
                                                out.data.id, out.data.token,
                                                out.data.avatar);
                                        DBNoteStateOpenHepler.getInstance(
                                                getActivity())
                                                .UpdateAll();
                                        CouresStudyActivity.isRefresh = true;
                                        // Runs after the profile is stored and the flag set, so
                                        // the activity closes with the login already recorded.
                                        getActivity().finish();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure only closes the progress dialog; no tip is
                                // shown and the fields stay as typed.
                                Tools.dimissDialog(DialogProgress.mInstance);
                            }
                        });
                break;
            case R.id.rl_wx_login:
                // Only WEIXIN checks for an installed client first; the QQ and SINA rows call
                // getPlatformInfo directly.
                if (mShareAPI.isInstall(getActivity(),
                        SHARE_MEDIA.WEIXIN)) {
                    mShareAPI.getPlatformInfo(getActivity(),
                            SHARE_MEDIA.WEIXIN, umAuthListener);
                } else {
                    TipsToast.showTips(getActivity(), 0,
                            R.string.install_wx);
                }
                break;
            case R.id.rl_qq_login:
                mShareAPI.getPlatformInfo(getActivity(),
                        SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.rl_wb_login:
                mShareAPI.getPlatformInfo(getActivity(),
                        SHARE_MEDIA.SINA, umAuthListener);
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
        // Clears the static reference so it no longer points at a destroyed fragment.
        mInstance = null;
    }
}
