/*
 * Shows community pages in a WebView under a title bar whose drop-down lists the community
 * sections. initView configures the WebView, shows the loading state and requests the section
 * list. The answer fills list, checks its first entry and loads the page of the entry at index
 * coures_id - 1. Tapping the title or arrow turns the arrow and opens a SpinerPopWindow over list.
 * Picking an entry checks only it, sets the title and loads its page, and dismissing turns the
 * arrow back. The lifecycle callbacks pause, resume, stop and destroy the WebView along with the
 * fragment.
 */
package com.evnodor.kaikeba.fragment.main;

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

/**
 * The fragment is passed as the click listener to Tools.setLoading and to webViewClient. onClick
 * handles the retry ids tv_not_net_refresh and tv_error_refresh besides the title bar's own views.
 */
public class Product100Fragment extends Fragment implements View.OnClickListener {
    private View view;


    public static final String TAG = "com.cn.CouresInfoFragment";

    private WebView webview;
    private String url;
    private int coures_id;
    TextView tv_title;
    LinearLayout ll_logo;
    List<CourseTagMoudle> list;

    ImageView iv_up_down;
    ImageView iv_search;
    RelativeLayout rl_search;
    /**
     * isFirst lets lazyLoad run initView once; isOpen records whether the drop-down arrow is
     * turned.
     */
    boolean isFirst =true;
    boolean isOpen = false;
    MyVolley volley;
    public  static Product100Fragment mInstance;

    protected boolean isVisible;
    protected void onInvisible() {}
    public static Product100Fragment getInstance(int coures_id) {
         // Every call replaces the static mInstance, so it refers to the fragment made last. The id
         // goes in the arguments, which a fragment rebuilt by the system (screen turned, process
         // restarted) gets back.
         mInstance = new Product100Fragment();
        Bundle arguments = new Bundle();
        arguments.putInt("coures_id", coures_id);
        mInstance.setArguments(arguments);
        return mInstance;
    }

    /** The third tab: the first community page. */
    public static Product100Fragment newInstance() {
        return getInstance(1);
    }

    /** Goes back in the page's history while this is the tab in view; false otherwise or when it has none. */
    public boolean onBackPressed() {
        if (getUserVisibleHint() && webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }

    protected void onVisible() {
        lazyLoad();
    }
    /**
     * Runs initView through this path only while isVisible is true, and only the first time, since
     * isFirst is then cleared.
     */
    protected void lazyLoad() {
        if (!isVisible)
            return;
        if (isFirst) {
            initView(view);
            isFirst = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by getInstance; coures_id is 1-based, and newInstance passes 1.
        coures_id = getArguments().getInt("coures_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_info, null);
        // volley must exist before initView, which sends the navigation request straight away.
        volley = MyVolley.getInstance(getActivity());
        initView(view);

        return view;
    }

    private void initView(View view) {
        // Stores the view so that a later lazyLoad, which passes this.view, works on the same
        // layout.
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
        WebSettings settings = webview.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setBuiltInZoomControls(false);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAllowFileAccess(true);
        }

        webview.setWebViewClient(new webViewClient(getActivity(), view, webview,this));
        // The loading state shows first; the answer or error callback later replaces it with
        // success or an error view.
        Tools.setLoading(getActivity(), view, Tools.Loading, this);
        getCourse_Syllabuses();


    }

    private void getCourse_Syllabuses() {
        // The navigation request is sent with no body and no token.
        volley.quest(MyVolley.GET, "/v2/community/communityNavigation", null, null,
                false, getActivity(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GetCouresTagOutModel model = MapperUtil.JsonToT(
                                getActivity(), response.toString(),
                                GetCouresTagOutModel.class);
                        if (Tools.isOK(getActivity(), model, false)) {
                            if (model.data != null) {
                                if (model.data != null && model.data.size() > 0) {
                                    list = new ArrayList<>();
                                    for(int i= 0;i<model.data.size();i++){
                                        // Only index 0 is checked here, whatever coures_id is, so
                                        // the drop-down first marks the first section.
                                        if(i == 0){
                                            model.data.get(i).setChecked(true);
                                        }
                                        list.add(model.data.get(i));
                                    }
                                    if(list.size()!=0){
                                        // The index is coures_id - 1. For example, with coures_id
                                        // 1 and entries whose ids are 7 and 9, the page is H5_IP +
                                        // "/community/7". coures_id must lie between 1 and the
                                        // list size.
                                        webview.loadUrl(ConnectServer.H5_IP+ "/community/"+ list.get(coures_id-1).id);
                                    }
                                    Tools.setLoading(getActivity(), view, Tools.Load_Success, Product100Fragment.this);
                                } else {
                                    Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, Product100Fragment.this);
                                }
                            } else {
                                Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, Product100Fragment.this);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, Product100Fragment.this);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            // pauseTimers acts on every WebView in the app, not only this one; onResume's
            // resumeTimers undoes it.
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
            case R.id.tv_not_net_refresh:
                // The request goes out before the loading state is set. Its answer is delivered
                // later on the main thread, so it still replaces the loading view.
                getCourse_Syllabuses();
                Tools.setLoading(getActivity(), view, Tools.Loading, this);
                break;
            case R.id.tv_error_refresh:
                getCourse_Syllabuses();
                Tools.setLoading(getActivity(), view, Tools.Loading, this);
                break;
            case R.id.iv_up_down:
            case R.id.tv_title:
                // If isOpen is already true it is only cleared; otherwise the arrow turns and the
                // flag is set. In both cases a new pop-up is built, but only once list has been
                // filled by an answer.
                if(isOpen){
                    isOpen =false;
                }else{
                    rotate();
                    isOpen = true;
                }
                if(list != null){
                    // The pop-up is as wide as ll_logo and drops down from it, and it reports
                    // picks to itemClickListener.
                    mSpinerPopWindow = new SpinerPopWindow<String>(getActivity(), list, itemClickListener);
                    mSpinerPopWindow.setOnDismissListener(dismissListener);
                    mSpinerPopWindow.setWidth(ll_logo.getWidth());
                    mSpinerPopWindow.setAnimationStyle(R.style.AnimTopMiddle);
                    mSpinerPopWindow.showAsDropDown(ll_logo);
                }

                break;
            case R.id.rl_search:
                Intent intent = new Intent(getActivity(),SearchActivity1.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Turns the arrow half a turn about its own centre, at 0.5 of its width and height, so it
     * points the other way. close runs the same turn from 180 back to 0.
     */
    public void rotate(){
        RotateAnimation animation = new RotateAnimation(
                0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        iv_up_down.setAnimation(animation);
        animation.setDuration(300);  // 设置动画持续时间
        animation.setFillAfter(true);  // 动画执行完后是否停留在执行完的状态
        animation.setFillBefore(false);
        iv_up_down.startAnimation(animation);}

        public void close(){
            RotateAnimation animation = new RotateAnimation(
                    180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            iv_up_down.setAnimation(animation);
            animation.setDuration(300);  // 设置动画持续时间
            animation.setFillAfter(true);  // 动画执行完后是否停留在执行完的状态
            animation.setFillBefore(false);
            iv_up_down.startAnimation(animation);}

    /**
     * Replaced on every title tap; itemClickListener dismisses whichever pop-up is held here.
     */
    private SpinerPopWindow<String> mSpinerPopWindow;
    /** 关闭泡泡时的动画 */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // PopupWindow calls this after any dismiss, whether the user made a pick or tapped
            // outside, so the arrow always turns back and isOpen is cleared.
            close();
            isOpen = false;

        }
    };
    /** 选择条目时的事件处理 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            mSpinerPopWindow.dismiss();
            // Only the picked entry stays checked. For example, picking position 2 of 4 checks
            // index 2 and unchecks 0, 1 and 3.
            list.get(position).setChecked(true);
            for(int i = 0;i<list.size();i++){
                if(i!=position){
                    list.get(i).setChecked(false);
                }
            }
            // The URL uses the picked entry's id, and the title bar shows its title, so later
            // drop-downs open on the same list with the new check.
            url = ConnectServer.H5_IP + "/community/"+ list.get(position).id;
            tv_title.setText(list.get(position).title);
            webview.loadUrl(url);
        }
    };


    @Override
    public void onStop() {
        if (webview != null) {
            // Stops any page still loading once the fragment is no longer visible.
            webview.stopLoading();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // destroy releases the WebView. It runs in onDestroy, after onStop's stopLoading, and
            // nothing here uses webview after it.
            webview.destroy();
        }
        super.onDestroy();
    }
}
