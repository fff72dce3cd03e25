/*
 * Drives the account tab from two sources: DataManager's stored login state, token and avatar, and
 * the user details fetched into CacheData. onCreateView sets up the helpers and widgets. onResume
 * then redraws through showUser and, while logged in, requests the profile. A good profile answer
 * stores both avatars and chains a second request for the extra info. The header widgets and every
 * entry row go to onClick, which opens activities or dialogs. The settings dialog calls back
 * through doSetText, so the header is redrawn after a logout.
 */
package com.evnodor.kaikeba.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CollectedSwipeDeleteActivity;
import com.evnodor.kaikeba.DownLoadManagerActivity;
import com.evnodor.kaikeba.LoginActivity;
import com.evnodor.kaikeba.MessegeActivity;
import com.evnodor.kaikeba.MyOrderActivity;
import com.evnodor.kaikeba.OrderListActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.UserInfoActivity;
import com.evnodor.kaikeba.dialog.DialogBigHeader;
import com.evnodor.kaikeba.dialog.DialogChangePass;
import com.evnodor.kaikeba.dialog.DialogQianDao;
import com.evnodor.kaikeba.dialog.DialogSetting;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.outmodel.UserInfoOutModel;
import com.evnodor.kaikeba.model.outmodel.UserMoreInfoOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.IUserInfoChange;
import com.evnodor.kaikeba.view.RoundImageView;

import org.json.JSONObject;

/**
 * 我的: logged out it offers login; logged in it shows the avatar and name, fills CacheData with
 * the user's info from the server and opens the account screens.
 */
public class MyUserFragment extends Fragment implements View.OnClickListener, IUserInfoChange {
    public static final String TAG = "com.cn.MyUserFragment";
    private View view;
    /**
     * MainActivity's handler: any message switches to the courses tab.
     */
    private Handler mHandler;
    /**
     * These three are set in onCreateView, and onResume checks dataManager for null so it does
     * nothing before the view exists.
     */
    private DataManager dataManager;
    private MyVolley volley;
    private ImageLoader imageLoader;
    /**
     * showUser reads the nickname from this instance and clears both stored models when logged
     * out, and the two requests fill it.
     */
    private CacheData cacheData = CacheData.getInstance();
    private RoundImageView img_header;
    private TextView tv_name;
    private TextView tv_login;
    private LinearLayout ll_user_entries;

    /**
     * Only instances made here carry the handler. A fragment built any other way has mHandler
     * null, which the my-course entry checks before sending.
     */
    public static MyUserFragment getInstance(Handler mHandler) {
        MyUserFragment fragment = new MyUserFragment();
        fragment.mHandler = mHandler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the XML root are not applied.
        view = inflater.inflate(R.layout.fragment_my_user, null);
        dataManager = DataManager.getInstance(getActivity());
        volley = MyVolley.getInstance(getActivity());
        imageLoader = ImageLoader.getInstance();
        initView(view);
        return view;
    }

    private void initView(View view) {
        img_header = (RoundImageView) view.findViewById(R.id.img_header);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        ll_user_entries = (LinearLayout) view.findViewById(R.id.ll_user_entries);
        img_header.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        // Each id must exist in fragment_my_user, or findViewById gives null and
        // setOnClickListener throws. Each one also needs a case in onClick, or its tap does
        // nothing.
        int[] entries = {R.id.tv_user_info, R.id.tv_my_course, R.id.tv_messege, R.id.tv_collect,
                R.id.tv_qiandao, R.id.tv_order_list, R.id.tv_wish_list, R.id.tv_change_pass,
                R.id.tv_down_load_manager, R.id.tv_setting};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when MainActivity comes back from a screen opened here, so edits and a new
        // login show at once.
        if (dataManager != null) {
            // showUser runs first so the stored state shows at once, and the profile answer
            // redraws it when it arrives.
            showUser();
            if (dataManager.getLoginState()) {
                getUserInfo();
            }
        }
    }

    /**
     * Shows the logged-in or logged-out state from what is stored now.
     */
    private void showUser() {
        // One flag sets three visibilities together: the login link shows exactly when the name
        // and the entries are hidden.
        boolean login = dataManager.getLoginState();
        tv_login.setVisibility(login ? View.GONE : View.VISIBLE);
        tv_name.setVisibility(login ? View.VISIBLE : View.GONE);
        ll_user_entries.setVisibility(login ? View.VISIBLE : View.GONE);
        if (login) {
            UserInfoOutModel info = cacheData.getUserInfo();
            // The cached nickname wins. Before the first answer, or when it is empty, the stored
            // user name is shown instead.
            tv_name.setText(info != null && info.data != null && !StringTools.isEmpty(info.data.nickname)
                    ? info.data.nickname : dataManager.getUser_Name());
            // An empty stored avatar leaves whatever image the header already holds.
            if (!StringTools.isEmpty(dataManager.getUser_Avatar())) {
                imageLoader.loadImage(dataManager.getUser_Avatar(), img_header, true);
            }
        } else {
            // The next user must not see this one's details.
            cacheData.setUserInfo(null);
            cacheData.setUserMoreInfo(null);
            img_header.setImageDrawable(null);
        }
    }

    private void getUserInfo() {
        // The path carries the stored user id, so id 42 gives /v2/students/42. No body is sent,
        // and the stored token goes with it.
        volley.quest(MyVolley.GET, String.format("/v2/students/%s", dataManager.getUser_ID()), null,
                dataManager.getUser_Token(), false, getActivity(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The answer can come after the fragment has left its activity, when
                        // getActivity gives null, so nothing below runs then.
                        if (!isAdded()) {
                            return;
                        }
                        UserInfoOutModel model = MapperUtil.JsonToT(getActivity(), response.toString(), UserInfoOutModel.class);
                        if (Tools.isOKMain(getActivity(), model, false) && model.data != null) {
                            cacheData.setUserInfo(model);
                            // The small avatar becomes the stored avatar that showUser loads, and
                            // the full-size one is stored separately.
                            dataManager.setUser_Avatar(model.data.avatar_small);
                            dataManager.setUser_Big_Avatar(model.data.avatar);
                            // The extra info is requested only after a good profile answer, so a
                            // refused or empty profile skips the second request.
                            getUserMoreInfo();
                        }
                        // A lapsed session has been cleared by isOKMain: show it logged out.
                        showUser();
                    }
                }, new Response.ErrorListener() {
                    // Network errors are ignored, and the header keeps what showUser drew from
                    // stored state.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void getUserMoreInfo() {
        // Same student path with /moreinfo appended and the same token.
        volley.quest(MyVolley.GET, String.format("/v2/students/%s/moreinfo", dataManager.getUser_ID()), null,
                dataManager.getUser_Token(), false, getActivity(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        UserMoreInfoOutModel model = MapperUtil.JsonToT(getActivity(), response.toString(), UserMoreInfoOutModel.class);
                        // A refused answer leaves the extra info cached earlier in place.
                        if (Tools.isOKMain(getActivity(), model, false) && model.data != null) {
                            cacheData.setUserMoreInfo(model);
                        }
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
            case R.id.img_header:
                // Logged in, the header opens the large avatar dialog. Logged out, it acts as a
                // login link.
                if (dataManager.getLoginState()) {
                    DialogBigHeader.show(getActivity());
                } else {
                    start(LoginActivity.class);
                }
                break;
            case R.id.tv_login:
                start(LoginActivity.class);
                break;
            case R.id.tv_name:
            case R.id.tv_user_info:
                start(UserInfoActivity.class);
                break;
            case R.id.tv_my_course:
                if (mHandler != null) {
                    // The courses screen is a tab of MainActivity, so this sends a message instead
                    // of starting an activity.
                    mHandler.sendEmptyMessage(0);
                }
                break;
            case R.id.tv_messege:
                start(MessegeActivity.class);
                break;
            case R.id.tv_collect:
                start(CollectedSwipeDeleteActivity.class);
                break;
            case R.id.tv_qiandao:
                DialogQianDao.show(getActivity());
                break;
            case R.id.tv_order_list:
                start(OrderListActivity.class);
                break;
            case R.id.tv_wish_list:
                start(MyOrderActivity.class);
                break;
            case R.id.tv_change_pass:
                DialogChangePass.show(getActivity());
                break;
            case R.id.tv_down_load_manager:
                start(DownLoadManagerActivity.class);
                break;
            case R.id.tv_setting:
                // this is passed so the dialog can report back through doSetText.
                DialogSetting.show(getActivity(), this);
                break;
        }
    }

    private void start(Class<?> cls) {
        // Uses getActivity, so it must run only while the fragment is attached.
        getActivity().startActivity(new Intent(getActivity(), cls));
    }

    /**
     * DialogSetting reports a logout as ("", 0); every report redraws the header.
     */
    @Override
    public void doSetText(String str, int type) {
        // The arguments are not read: the current login state alone decides what is drawn.
        showUser();
    }
}
