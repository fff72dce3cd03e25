/*
 * Shows one community page of the app's H5 site inside a WebView, under a title bar with a
 * drop-down list of community sections. On creation it reads a 1-based position from its
 * arguments, then asks the server for the navigation list. The reply fills the list, and the
 * WebView loads the community page at that position. Tapping the title or arrow builds a popup
 * from the list. Choosing an entry marks it checked, updates the title and loads that entry's
 * page. The arrow rotates 180 degrees when the popup opens and rotates back when it is dismissed.
 */
package com.evnodor.kaikeba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.SearchActivity1;
import com.evnodor.kaikeba.model.CourseTagMoudle;
import com.evnodor.kaikeba.model.outmodel.GetCouresTagOutModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.utils.webViewClient;
import com.evnodor.kaikeba.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class H5XueBaFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "com.cn.CouresInfoFragment";

    public static H5XueBaFragment mInstance;
    private int coures_id;
    TextView tv_title;
    MyVolley volley;
    LinearLayout ll_logo;
    ImageView iv_search;
    RelativeLayout rl_search;
    /**
     * Only lazyLoad reads and clears this, so its initView runs at most once.
     */
    boolean isFirst = true;
    protected boolean isVisible;

    private String url;

    private WebView webview;

    private View view;

    /**
     * Each call builds a new fragment and overwrites mInstance, so mInstance is the most recently
     * created one, not a shared singleton. The id goes in the arguments, which a fragment rebuilt
     * by the system gets back.
     */
    public static H5XueBaFragment getInstance(int coures_id) {
        mInstance = new H5XueBaFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("coures_id", coures_id);
        mInstance.setArguments(arguments);
        return mInstance;
    }

    protected void onVisible() {
        lazyLoad();
    }

    /**
     * Builds the views on the first call made while isVisible is true; later calls, and calls
     * while hidden, do nothing.
     */
    protected void lazyLoad() {
        if (!isVisible) {
            return;
        }
        if (isFirst) {
            initView(view);
            isFirst = false;

        }
    }

    /**
     * Tracks whether the drop-down is open, so the arrow rotates only on the opening click;
     * dismissListener resets it.
     */
    boolean isOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by getInstance, since getArguments() is dereferenced directly.
        coures_id = getArguments().getInt("coures_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_info, null);
        volley = MyVolley.getInstance(getActivity());
        initView(view);
        return view;
    }

    ImageView iv_up_down;

    private void initView(View view) {
        this.view = view;
        ll_logo = (LinearLayout) view.findViewById(R.id.ll_logo);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_up_down = (ImageView) view.findViewById(R.id.iv_up_down);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);
        iv_up_down.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        webview = (WebView) view.findViewById(R.id.webview);
        // JavaScript, DOM storage, database and app cache are turned on so the H5 pages can run
        // scripts and keep local data, and LOAD_DEFAULT uses the cache by normal HTTP rules.
        WebSettings setting = webview.getSettings();
        if (setting != null) {
            setting.setJavaScriptEnabled(true);
            setting.setAllowFileAccess(true);
            setting.setBuiltInZoomControls(false);
            setting.setAppCacheEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setDatabaseEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            setting.setAllowFileAccess(true);
        }
        webview.setWebViewClient(new webViewClient(getActivity(), view, webview, this));
        // The loading state shows first and is replaced when getCourse_Syllabuses reports success
        // or an error.
        Tools.setLoading(getActivity(), view, Tools.Loading, this);
        getCourse_Syllabuses();
    }

    List<CourseTagMoudle> list;

    /**
     * Fetches the community navigation and loads the page at position coures_id, also setting the
     * success, server-error or network-error state through Tools.setLoading.
     */
    private void getCourse_Syllabuses() {
        volley.quest(MyVolley.GET, "/v2/community/communityNavigation", null, null, false, getActivity(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GetCouresTagOutModel outModel = MapperUtil.JsonToT(getActivity(), response.toString(),
                                GetCouresTagOutModel.class);
                        // If isOK fails, no loading state is set here, so the screen keeps
                        // whatever state it already shows.
                        if (Tools.isOK(getActivity(), outModel, false)) {
                            if (outModel.data != null) {
                                if (outModel.data.size() > 0) {
                                    list = new ArrayList<CourseTagMoudle>();
                                    for (int i = 0; i < outModel.data.size(); i++) {
                                        // The first entry is always marked checked, even when
                                        // coures_id points to a different entry.
                                        if (i == 0) {
                                            outModel.data.get(i).setChecked(true);
                                        }
                                        list.add(outModel.data.get(i));
                                    }
                                    if (list.size() != 0)
                                        webview.loadUrl(ConnectServer.H5_IP + "/community/" + list.get(coures_id - 1).id);
                                    Tools.setLoading(getActivity(), view, Tools.Load_Success, H5XueBaFragment.this);
                                } else {
                                    // An empty list and a null data field both show the
                                    // server-error state.
                                    Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, H5XueBaFragment.this);
                                }
                            } else {
                                Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, H5XueBaFragment.this);
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, H5XueBaFragment.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.pauseTimers();
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.resumeTimers();
            webview.onResume();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_search:
                Intent search = new Intent(getActivity(), SearchActivity1.class);
                getActivity().startActivity(search);

                break;
            case R.id.tv_error_refresh:
                // Retry fetches the navigation list again, so a reload rebuilds the list and loads
                // the page anew.
                getCourse_Syllabuses();
                Tools.setLoading(getActivity(), view, Tools.Loading, this);
                break;
            case R.id.tv_not_net_refresh:
                getCourse_Syllabuses();
                Tools.setLoading(getActivity(), view, Tools.Loading, this);
                break;
            case R.id.tv_title:
            case R.id.iv_up_down:
                // A click while open clears the flag without rotating, yet still falls through and
                // shows a new popup when the list exists.
                if (isOpen) {
                    isOpen = false;
                } else {
                    rotate();
                    isOpen = true;
                }
                if (list != null) {
                    // A new popup is built on each click, sized to ll_logo's width and dropped
                    // below it. Before the list arrives it is null and nothing opens.
                    mSpinerPopWindow = new SpinerPopWindow(getActivity(), list,
                            itemClickListener);
                    mSpinerPopWindow.setOnDismissListener(dismissListener);
                    mSpinerPopWindow.setWidth(ll_logo.getWidth());
                    mSpinerPopWindow.setAnimationStyle(R.style.AnimTopMiddle);
                    mSpinerPopWindow.showAsDropDown(ll_logo);
                }
                break;

        }

    }

    /**
     * Turns the arrow 0 to 180 degrees around its centre over 300 ms, and fillAfter keeps it
     * flipped once the animation ends.
     */
    public void rotate() {
        RotateAnimation rotate = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        iv_up_down.setAnimation(rotate);

        rotate.setDuration(300);
        rotate.setFillAfter(true);
        rotate.setFillBefore(false);
        iv_up_down.startAnimation(rotate);

    }

    /**
     * The reverse of rotate: it turns the arrow from 180 back to 0 degrees, with the same timing
     * and pivot.
     */
    public void close() {

        RotateAnimation rotate = new RotateAnimation(180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        iv_up_down.setAnimation(rotate);

        rotate.setDuration(300);
        rotate.setFillAfter(true);
        rotate.setFillBefore(false);
        iv_up_down.startAnimation(rotate);
    }

    /**
     * Fires on every dismissal, including the one from an item click, so the arrow always returns
     * and isOpen is cleared.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            close();
            isOpen = false;
        }
    };

    private SpinerPopWindow<String> mSpinerPopWindow;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            mSpinerPopWindow.dismiss();
            list.get(pos).setChecked(true);
            // Only one entry stays checked. For pos 2, entry 2 is checked and every other entry is
            // unchecked.
            for (int i = 0; i < list.size(); i++) {
                if (i != pos) {
                    list.get(i).setChecked(false);
                }
            }
            // The url field is set only here, so it holds the last page the user chose from the
            // list.
            url = ConnectServer.H5_IP + "/community/" + list.get(pos).id;
            tv_title.setText(list.get(pos).title);
            webview.loadUrl(url);
        }
    };

    @Override
    public void onStop() {
        if (webview != null) {
            webview.stopLoading();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and it must not be used afterwards.
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    protected void onInvisible() {

    }
}
