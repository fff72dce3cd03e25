/*
 * A home screen that loads three sections one after another: a banner image, a course list split
 * into system and single courses, and a short activity list. getBanner starts the chain from
 * onCreateView, from pull-to-refresh and from the retry taps. When its response parses well it
 * calls getCourceList, which calls getActivitys on success, so a failure at any step leaves the
 * later sections with their old contents. Load state is shown with Tools.setLoading on the root
 * view, and the parsed banner response is kept in a field so onClick can open its link. ToUrl
 * routes a slash-separated link to a screen by its third path segment.
 */
package com.evnodor.kaikeba.fragment.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CouresActivity;
import com.evnodor.kaikeba.H5ConsultActivity;
import com.evnodor.kaikeba.H5CouresInfoActivity;
import com.evnodor.kaikeba.H5PlayActivity;
import com.evnodor.kaikeba.H5WZActivity;
import com.evnodor.kaikeba.LoginActivity;
import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.ActivityListMenuAdapter;
import com.evnodor.kaikeba.adapter.CourseListMenuAdapter;
import com.evnodor.kaikeba.adapter.CourseListSignalAdapter;
import com.evnodor.kaikeba.adapter.HomeHotCourseAdapter;
import com.evnodor.kaikeba.adapter.HomeRecommendCourseAdapter;
import com.evnodor.kaikeba.adapter.PPtAdapter;
import com.evnodor.kaikeba.CouresStudyActivity;
import com.evnodor.kaikeba.common.BaseFragment;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.library.PullToRefreshBase;
import com.evnodor.kaikeba.library.PullToRefreshScrollView;
import com.evnodor.kaikeba.model.BannerInfo;
import com.evnodor.kaikeba.model.inmodel.CourseListInModel;
import com.evnodor.kaikeba.model.outmodel.GetBannerHeadOutModel;
import com.evnodor.kaikeba.model.outmodel.GetHomeCouresOutModel;
import com.evnodor.kaikeba.model.outmodel.GetSearchWZOutModel1;
import com.evnodor.kaikeba.model.outmodel.GetStudyOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class CouresCenterFragment extends BaseFragment implements
        View.OnClickListener {
    public static final String TAG = "com.cn.CouresCenterFragment";
    private DataManager dataManager;
    private View view;
    private List<View> mAdViews;
    /**
     * Its handleMessage does nothing, so the handler serves only as the queue that banner_runnable
     * is posted to in onResume and removed from in onStop.
     */
    private Handler banner_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The body is empty. onResume posts it with a 3000 ms delay, and onStop removes it.
     */
    private Runnable banner_runnable = new Runnable() {

        @Override
        public void run() {
        }
    };
    private MyVolley volley;
    private ImageLoader imageLoader;
    private PPtAdapter banner_adapter;
    private HomeRecommendCourseAdapter recommend_adapter;
    private HomeHotCourseAdapter hot_adapter;
    private List<RadioButton> banner_btns;
    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Each adapter is created once in initView and refilled on every successful response, using
     * clear followed by addAll.
     */
    private CourseListMenuAdapter mDataAdapter = null;
    private CourseListSignalAdapter mSingleDataAdapter = null;
    private ActivityListMenuAdapter mActivityDataAdapter = null;
    /**
     * gridview shows system courses, listView shows single courses and list_activity shows
     * activities. On success all three get a vertical LinearLayoutManager.
     */
    private RecyclerView gridview, listView, list_activity;
    private ImageView vp_banner;
    /**
     * onResume reposts the banner runnable only when this list is non-null and has at least one
     * item.
     */
    private List<BannerInfo> banner_data;

    /**
     * Returns a new instance on every call, with no arguments bundle set.
     */
    public static CouresCenterFragment getInstance() {
        CouresCenterFragment fragment = new CouresCenterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initView must run before getBanner, because the response callbacks use
     * pullToRefreshScrollView and vp_banner, which initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout_ attributes on the layout's
        // root are not resolved against the container.
        view = inflater.inflate(R.layout.fragment_coures_center, null);
        dataManager = DataManager.getInstance(getActivity());
        volley = MyVolley.getInstance(getActivity());
        imageLoader = ImageLoader.getInstance();
        initView(view);
        SystemBarTintManager tintManager = new SystemBarTintManager(
                getActivity());
        // Tinting is switched off, so the transparent tint resource set next does not take effect
        // while tinting stays disabled.
        tintManager.setStatusBarTintEnabled(false);
        tintManager.setStatusBarTintResource(R.color.transparent);
        // Shows the loading state before the first request. Passing this fragment lets its onClick
        // receive the retry ids tv_not_net_refresh and tv_error_refresh.
        Tools.setLoading(getActivity(), view, Tools.Loading, this);
        getBanner();
        return view;
    }

    private void initView(View view) {

        pullToRefreshScrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.pull);
        // A pull gesture reruns the whole chain from the banner, so the course and activity lists
        // are also reloaded.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                getBanner();
            }
        });

        banner_btns = new ArrayList<>();
        vp_banner = (ImageView) view.findViewById(R.id.vp_banner);
        // The banner takes focus so the outer scroll view starts at the top. The lists below are
        // made unfocusable so they do not pull focus when their data arrives.
        vp_banner.setFocusable(true);
        vp_banner.setFocusableInTouchMode(true);
        vp_banner.requestFocus();
        Point outSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay()
                .getSize(outSize);
        // The banner height is half the screen width, giving a 2:1 frame. A width of 1080 gives
        // 540.0f and a 540 px height. A width of 1081 gives 540.5f, which the int cast truncates
        // to 540.
        int width = MyApplication.width;
        float height = width / 2.0f;
        Math.ceil(height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, (int) height);
        vp_banner.setLayoutParams(params);
        // The click goes to onClick, which opens the first banner's url.
        vp_banner.setOnClickListener(this);

        gridview = (RecyclerView) view.findViewById(R.id.gridview);
        listView = (RecyclerView) view.findViewById(R.id.list);
        list_activity = (RecyclerView) view.findViewById(R.id.list_actvity);
        mDataAdapter = new CourseListMenuAdapter(getActivity());
        mSingleDataAdapter = new CourseListSignalAdapter(getActivity());
        mActivityDataAdapter = new ActivityListMenuAdapter(getActivity());
        // With nested scrolling off, the outer PullToRefreshScrollView handles every scroll. The
        // lists then lay out all their rows inside it.
        gridview.setNestedScrollingEnabled(false);
        gridview.setFocusable(false);
        gridview.setFocusableInTouchMode(false);
        // requestFocus on a view that is not focusable returns false and changes nothing, so focus
        // stays on the banner.
        gridview.requestFocus();
        listView.setNestedScrollingEnabled(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.requestFocus();
        // Only nested scrolling is turned off here; list_activity keeps its default focus
        // settings.
        list_activity.setNestedScrollingEnabled(false);
    }

    /**
     * 获取banner图
     */
    public void getBanner() {
        // A GET with no body and no user token. Both callbacks end the pull-to-refresh indicator.
        volley.quest(MyVolley.GET,
                "/api/content/ads?tag=new_h5_banner", null, null, false,
                getActivity(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        // The result goes into the field out, not a local, so onClick can read the
                        // first banner's url later. Each response replaces it, even one that fails
                        // the isOK check.
                        out = MapperUtil.JsonToT(getActivity(),
                                jsonObj.toString(),
                                GetBannerHeadOutModel.class);
                        if (Tools.isOK(getActivity(), out, false)) {
                            // With an empty list the ImageView keeps whatever it showed before,
                            // but the chain still goes on to the courses.
                            if (out.data.size() != 0) {
                                imageLoader.loadImage(out.data.get(0).pic, vp_banner, true);
                            }
                            // Courses are requested only after the banner response passes isOK.
                            getCourceList();
                        } else {
                            pullToRefreshScrollView.onRefreshComplete();
                            Tools.setLoading(getActivity(), view,
                                    Tools.Load_Severce_Error, CouresCenterFragment.this);
                        }
                        // Ends the refresh indicator whichever branch ran above.
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure stops the chain here. The course and activity lists
                        // keep their previous contents while the net-error state is shown.
                        pullToRefreshScrollView.onRefreshComplete();
                        Tools.setLoading(getActivity(), view,
                                Tools.Load_Net_Error, CouresCenterFragment.this);
                    }
                });

    }

    GetBannerHeadOutModel out;

    /**
     * The request body is CourseListInModel's toString, and the user token is sent. On success it
     * rebuilds both course lists and then requests activities.
     */
    public void getCourceList() {
        volley.quest(MyVolley.GET,
                "/v2/courses/query", new CourseListInModel("1", 1, 10, 1).toString(), dataManager.getUser_Token(), false, getActivity(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        GetStudyOutModel out = MapperUtil.JsonToT(
                                getActivity(), jsonObj.toString(),
                                GetStudyOutModel.class);
                        if (Tools.isOK(getActivity(), out, true)) {
                            // If isOK passes but data is null, nothing changes: the load state
                            // stays as it was and getActivitys is not called.
                            if (out.data != null) {
                                // Both adapters are cleared before any addAll, so a refresh
                                // replaces the rows instead of adding to them.
                                mDataAdapter.clear();
                                mSingleDataAdapter.clear();
                                mDataAdapter.addAll(out.data.getSystem());
                                // The layout manager and adapter are set again on every success,
                                // not once in initView.
                                gridview.setLayoutManager(new LinearLayoutManager(getActivity()));
                                gridview.setAdapter(mDataAdapter);
                                mDataAdapter.notifyDataSetChanged();

                                mSingleDataAdapter.addAll(out.data.getSingle());
                                listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                listView.setAdapter(mSingleDataAdapter);
                                mSingleDataAdapter.notifyDataSetChanged();

                                // Success is shown here, before activities arrive. If getActivitys
                                // then fails, it sets an error state over this one.
                                Tools.setLoading(getActivity(), view,
                                        Tools.Load_Success, CouresCenterFragment.this);

                                getActivitys();
                            }
                        } else {
                            Tools.setLoading(getActivity(), view,
                                    Tools.Load_Severce_Error, CouresCenterFragment.this);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed course request shows the net-error state, and activities are
                        // not requested.
                        Tools.setLoading(getActivity(), view,
                                Tools.Load_Net_Error, CouresCenterFragment.this);
                    }
                });

    }

    /**
     * 获取活动
     */
    public void getActivitys() {
        // Asks for pageSize=3 with the user token. On success it does not call setLoading, because
        // getCourceList already showed the success state.
        volley.quest(MyVolley.GET,
                "/v2/activity/list/0?pageSize=3", null, dataManager.getUser_Token(), false, getActivity(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        GetSearchWZOutModel1 out = MapperUtil.JsonToT(
                                getActivity(), jsonObj.toString(),
                                GetSearchWZOutModel1.class);
                        if (Tools.isOK(getActivity(), out, true)) {
                            if (out.data != null) {
                                mActivityDataAdapter.clear();
                                // The activity list's contents are replaced by out.data.result.
                                mActivityDataAdapter.addAll(out.data.result);
                                list_activity.setLayoutManager(new LinearLayoutManager(getActivity()));
                                list_activity.setAdapter(mActivityDataAdapter);
                                mActivityDataAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A rejected response switches the whole view to the server-error
                            // state, even though the course lists have already loaded.
                            Tools.setLoading(getActivity(), view,
                                    Tools.Load_Severce_Error, CouresCenterFragment.this);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Tools.setLoading(getActivity(), view,
                                Tools.Load_Net_Error, CouresCenterFragment.this);
                    }
                });

    }

    /**
     * 课程
     */
    public void getCoures() {
        // Fetches up to 200 courses in one page, without a token. Success requires more than one
        // course.
        volley.quest(MyVolley.GET,
                "/v2/courses?page=1&pagesize=200", null, null, false,
                getActivity(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        GetHomeCouresOutModel out = MapperUtil.JsonToT(
                                getActivity(), jsonObj.toString(),
                                GetHomeCouresOutModel.class);
                        if (Tools.isOK(getActivity(), out, false)) {
                            // Two courses update only the hot adapter and show success. Three or
                            // more also update the recommend adapter. One course, or none, shows
                            // the server-error state.
                            if (out.data != null
                                    && out.data.courses != null
                                    && out.data.courses.size() > 1) {
                                // Each adapter is built on first use and later given new data with
                                // setData, so the same instance is kept across refreshes.
                                if (hot_adapter == null) {
                                    hot_adapter = new HomeHotCourseAdapter(
                                            getActivity(), out.data.courses);
                                } else {
                                    hot_adapter.setData(out.data.courses);
                                }
                                if (out.data.courses.size() > 2) {
                                    if (recommend_adapter == null) {
                                        recommend_adapter = new HomeRecommendCourseAdapter(
                                                getActivity(), out.data.courses);
                                    } else {
                                        recommend_adapter
                                                .setData(out.data.courses);
                                    }
                                }
                                pullToRefreshScrollView.onRefreshComplete();
                                Tools.setLoading(getActivity(), view,
                                        Tools.Load_Success, CouresCenterFragment.this);
                            } else {
                                pullToRefreshScrollView.onRefreshComplete();
                                Tools.setLoading(getActivity(), view,
                                        Tools.Load_Severce_Error, CouresCenterFragment.this);
                            }
                        } else {
                            pullToRefreshScrollView.onRefreshComplete();
                            Tools.setLoading(getActivity(), view,
                                    Tools.Load_Severce_Error, CouresCenterFragment.this);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pullToRefreshScrollView.onRefreshComplete();
                        Tools.setLoading(getActivity(), view,
                                Tools.Load_Net_Error, CouresCenterFragment.this);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // removeCallbacks runs first so repeated resumes never leave two copies of the runnable
        // queued.
        if (banner_data != null && banner_data.size() > 0) {
            banner_handler.removeCallbacks(banner_runnable);
            banner_handler.postDelayed(banner_runnable, 3 * 1000);
        }

        // Applies the list focus settings again each time the fragment resumes.
        setTop();
    }

    /**
     * The null checks cover calls made before initView has assigned the lists. list_activity is
     * not touched here.
     */
    public void setTop() {
        if (gridview != null) {
            gridview.setFocusable(false);
            gridview.setFocusableInTouchMode(false);
            gridview.requestFocus();
        }
        if (listView != null) {
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            listView.requestFocus();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void ToUrl(String url) {
        if (StringTools.isEmpty(url)) {
            return;
        }
        String str[] = url.split("/");
        if (str != null && str.length > 2) {
            if ("courseintro".equals(str[2])) {
                // A non-numeric id makes parseInt throw, and the catch ignores the link with no
                // feedback.
                try {
                    if (str.length == 5) {
                        Intent intent = new Intent(getActivity(),
                                H5CouresInfoActivity.class);
                        intent.putExtra(H5CouresInfoActivity.Coures_ID,
                                Integer.parseInt(str[3]));
                        intent.putExtra(H5CouresInfoActivity.Coures_Name, str[4]);
                        startActivity(intent);
                    }
                } catch (NumberFormatException e) {

                }
            } else if ("coursestudy".equals(str[2])) {
                try {
                    if (str.length == 5) {
                        MyCouresFragment.isRefresh = true;
                        Intent intent = new Intent(getActivity(),
                                CouresStudyActivity.class);
                        intent.putExtra("videoId",
                                Integer.parseInt(str[3]));
                        intent.putExtra("Sub_ID",
                                Integer.parseInt(str[4]));
                        startActivity(intent);
                    }
                } catch (NumberFormatException e) {

                }
            } else if ("coursepractise".equals(str[2])) {
                // The login check comes before the length check, so a logged-out user is sent to
                // login even when the link is malformed. Seven segments are required, but only
                // str[3] is read.
                if (dataManager.getLoginState()) {
                    try {
                        if (str.length == 7) {
                            MyCouresFragment.isRefresh = true;
                            Intent intent = new Intent(getActivity(),
                                    CouresActivity.class);
                            intent.putExtra("Coures_ID",
                                    Integer.parseInt(str[3]));
                            startActivity(intent);
                        }
                    } catch (NumberFormatException e) {

                    }
                } else {
                    Intent loginIntent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(loginIntent);
                }
            } else if ("coursepractise".equals(str[2])) {
                if (dataManager.getLoginState()) {
                    try {
                        if (str.length == 7) {
                            MyCouresFragment.isRefresh = true;
                            Intent intent = new Intent(getActivity(),
                                    CouresActivity.class);
                            intent.putExtra("Coures_ID",
                                    Integer.parseInt(str[3]));
                            startActivity(intent);
                        }
                    } catch (NumberFormatException e) {

                    }
                } else {
                    Intent loginIntent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(loginIntent);
                }
            } else if ("zixun".equals(str[2])) {
                try {
                    String urlParts[] = url.split("//zixun/");
                    if (urlParts != null && urlParts.length > 1) {
                        Intent intent = new Intent(getActivity(),
                                H5ConsultActivity.class);
                        intent.putExtra("Consult_URL", urlParts[1]);
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }
            } else if ("coursesignup".equals(str[2])) {
                try {
                    // Here the length check comes before the login check, so a malformed link does
                    // nothing even when the user is logged out.
                    if (str.length == 5) {
                        if (dataManager.getLoginState()) {
                            DialogSignUp.show(getActivity(),
                                    Integer.parseInt(str[3]), str[4], 1);
                        } else {
                            Intent loginIntent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }
                } catch (Exception e) {

                }
            } else if ("coursemain".equals(str[2])) {
                try {
                    if (str.length == 4) {
                        if (dataManager.getLoginState()) {
                            MyCouresFragment.isRefresh = true;
                            Intent intent = new Intent(getActivity(),
                                    CouresActivity.class);
                            intent.putExtra("Coures_ID",
                                    Integer.parseInt(str[3]));
                            startActivity(intent);
                        } else {
                            Intent loginIntent = new Intent(getActivity(),
                                    LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }
                } catch (Exception e) {

                }
            } else if ("video".equals(str[2])) {
                try {
                    // Works like the zixun route: the text after "//video/" becomes the
                    // H5PlayActivity.URL extra.
                    String urlParts[] = url.split("//video/");
                    if (urlParts != null && urlParts.length > 1) {
                        Intent intent = new Intent(getActivity(),
                                H5PlayActivity.class);
                        intent.putExtra(H5PlayActivity.URL, urlParts[1]);
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                break;
            case R.id.vp_banner:
                // The activity is started even when no banner has loaded yet; the "url" extra is
                // then simply left out.
                Intent intent = new Intent(getActivity(), H5WZActivity.class);
                if (out != null && out.data != null && out.data.size() != 0) {
                    intent.putExtra("url", out.data.get(0).url);
                }
                startActivity(intent);
                break;
            // Both retry ids reset the view to loading and rerun the chain from getBanner.
            case R.id.tv_not_net_refresh:
                Tools.setLoading(getActivity(), view, Tools.Loading, this);
                getBanner();
                break;
            case R.id.tv_error_refresh:
                Tools.setLoading(getActivity(), view, Tools.Loading, this);
                getBanner();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending runnable keeps it from running while the fragment is stopped.
        // onResume posts it again.
        banner_handler.removeCallbacks(banner_runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
