/*
 * Lists the signed-in user's bought courses in two grids inside a pull-to-refresh scroll view: one
 * grid comes from the answer's systemCourses and the other from its singleCourses. onCreateView
 * finds the views and sets the first visibility from the login state. onResume, when logged in,
 * calls getCourses, and each pull also calls it. A successful answer refills both lists and
 * rebuilds the grid adapters. Taps on a grid item read the same two lists to open CouresActivity.
 * onResume also parses the stored last-study string into the curr_* fields.
 */
package com.evnodor.kaikeba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.CouresActivity;
import com.evnodor.kaikeba.LoginActivity;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.adapter.HomeCourseAdapter;
import com.evnodor.kaikeba.adapter.HomeSingleCourseAdapter;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.library.PullToRefreshBase;
import com.evnodor.kaikeba.library.PullToRefreshScrollView;
import com.evnodor.kaikeba.model.MyCourseinfo;
import com.evnodor.kaikeba.model.inmodel.MyCouresnModel;
import com.evnodor.kaikeba.model.outmodel.GetMyCourseOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.utils.CacheData;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is passed as the click listener to Tools.setLoading. onClick handles
 * tv_error_refresh and tv_not_net_refresh, ids never looked up here, alongside tv_login.
 */
public class MyCouresFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshScrollView pullToRefreshScrollView;
    private View view;

    private DataManager dataManager;

    /**
     * Both lists hold only entries whose buyType is 1. They are cleared and refilled on each
     * successful answer, and the item click listeners index into them by grid position.
     */
    private List<MyCourseinfo> my_coures_data = new ArrayList<MyCourseinfo>();
    private List<MyCourseinfo> my_sigle_coures_data = new ArrayList<MyCourseinfo>();
    private CacheData cacheData = CacheData.getInstance();


    private HomeCourseAdapter my_coures_adapter;
    private HomeSingleCourseAdapter my_coures_single_adapter;

    private MyGridView gv_my_course;
    private MyGridView gv_my_sigle_course;

    RelativeLayout rl_pull;
    LinearLayout ll_single;
    LinearLayout ll_system;
    TextView tv_login;
    TextView tv_tip;
    private RelativeLayout rl_no_course;
    private RelativeLayout rl_no_source;
    private ImageLoader imageLoader;
    private MyVolley volley;

    public static final String TAG = "com.cn.MyCouresFragment";
    public static boolean isRefresh = false;

    /**
     * Filled in onResume from the last-study record; curr_sub_type is 0 for a three-field record
     * and 1 for a six-field one.
     */
    private int curr_sub_type;
    private int curr_sub_id;
    private int curr_coures_id;
    private int curr_nodeid;
    private int curr_classid;
    private int curr_practise_id;
    private Handler mHandler;


    /**
     * mHandler is set only here. A fragment made any other way, including one the system rebuilds
     * with the no-argument constructor, has it null.
     */
    public static MyCouresFragment getInstance(Handler mHandler) {
        MyCouresFragment fragment = new MyCouresFragment();
        fragment.mHandler = mHandler;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_coures_view, null);
        imageLoader = ImageLoader.getInstance();
        // dataManager and volley must be set before initView, which reads the login state; later
        // getCourses calls use volley as well.
        dataManager = DataManager.getInstance(getActivity());
        volley = MyVolley.getInstance(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        // this.view and the parameter are the same inflated view, because onCreateView assigns the
        // field before calling initView.
        pullToRefreshScrollView = (PullToRefreshScrollView) this.view.findViewById(R.id.pull);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getCourses();
            }
        });
        gv_my_course = (MyGridView) view.findViewById(R.id.gv_my_course);
        gv_my_sigle_course = (MyGridView) view.findViewById(R.id.gv_my_sigle_course);
        rl_no_source = (RelativeLayout) view.findViewById(R.id.rl_no_source);
        rl_no_course = (RelativeLayout) view.findViewById(R.id.rl_no_course);
        rl_pull = (RelativeLayout) view.findViewById(R.id.rl_pull);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        ll_single = (LinearLayout) view.findViewById(R.id.ll_single);
        ll_system = (LinearLayout) view.findViewById(R.id.ll_system);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        gv_my_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check only guards an empty list. position comes from the grid, whose adapter
                // is built over this list's contents.
                if (my_coures_data != null && my_coures_data.size() > 0) {
                    MobclickAgent.onEvent(getActivity(), "wdkc_kc");
                    Intent intent = new Intent(getActivity(), CouresActivity.class);
                    intent.putExtra("Coures_ID", my_coures_data.get(position).courseId);
                    intent.putExtra("Coures_Name", my_coures_data.get(position).name);
                    getActivity().startActivity(intent);
                }
            }
        });
        gv_my_sigle_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (my_sigle_coures_data != null && my_sigle_coures_data.size() > 0) {
                    MobclickAgent.onEvent(getActivity(), "wdkc_kc");
                    Intent intent = new Intent(getActivity(), CouresActivity.class);
                    intent.putExtra("Coures_ID", my_sigle_coures_data.get(position).courseId);
                    intent.putExtra("Coures_Name", my_sigle_coures_data.get(position).name);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Sets the first visibility before any request. A logged-out user sees the rl_no_source
        // placeholder in place of the pull area, and onResume repeats and extends this.
        if (dataManager.getLoginState() == true) {
            rl_no_source.setVisibility(View.GONE);
            rl_pull.setVisibility(View.VISIBLE);
        } else {
            rl_no_source.setVisibility(View.VISIBLE);
            rl_pull.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dataManager != null) {
            if (dataManager.getLoginState() == true) {
                rl_no_source.setVisibility(View.GONE);
                // A request starts on every resume while logged in, so coming back from
                // CouresActivity or LoginActivity reloads both lists.
                getCourses();
                rl_pull.setVisibility(View.VISIBLE);
            } else {
                rl_no_source.setVisibility(View.VISIBLE);
                // Hides rl_no_course and shows the login link and tip, undoing what an
                // empty-result answer sets, so a user who logs out sees the login prompt.
                rl_no_course.setVisibility(View.GONE);
                tv_login.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                rl_pull.setVisibility(View.GONE);
            }

            // The last-study record is a comma-separated string. Three fields fill course and sub
            // ids with type 0. Six fields fill course, sub, node, practise and class ids from
            // fields 0 to 4, with type 1; the sixth field is not read. For example, "12,34,x"
            // gives curr_coures_id 12, curr_sub_id 34 and curr_sub_type 0. Any other field count
            // leaves all curr_* fields as they were.
            if(!StringTools.isEmpty(dataManager.getLastStudy())){
                String[]fields= dataManager.getLastStudy().split(",");
                if(fields.length==3){
                    try{
                        curr_coures_id = Integer.parseInt(fields[0]);
                        curr_sub_id =Integer.parseInt(fields[1]);
                        curr_sub_type = 0;
                    }catch(Exception e){

                    }
                }else if(fields.length==6){
                    try{
                        curr_coures_id = Integer.parseInt(fields[0]);
                        curr_sub_id =Integer.parseInt(fields[1]);
                        curr_nodeid = Integer.parseInt(fields[2]);
                        curr_practise_id = Integer.parseInt(fields[3]);
                        curr_classid = Integer.parseInt(fields[4]);
                        curr_sub_type = 1;
                    }catch(Exception e){

                    }
                }

            }
        }


    }

    /**
     * Called from onResume, from a pull and from the retry buttons. A request already in flight is
     * not cancelled, so two answers can arrive and each one rebuilds the grids.
     */
    public void getCourses() {

        // The path carries the stored user id and asks for pagesize=99. The token is sent along,
        // and the body is the string form of a MyCouresnModel built with 1 and 200.
        volley.quest(MyVolley.GET, String.format("/v2/students/%s/stuCourses", dataManager.getUser_ID()) + "?pagesize=99", new MyCouresnModel(1, 200).toString(), dataManager.getUser_Token(),
                false, getActivity(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GetMyCourseOutModel model = MapperUtil.JsonToT(getActivity(), response.toString(), GetMyCourseOutModel.class);
                        // Any answer ends a pull, refused ones included.
                        pullToRefreshScrollView.onRefreshComplete();
                        if (Tools.isOKMain(getActivity(), model, false)) {
                            if (model.data != null) {
                                if (model.data != null) {
                                    Log.e(TAG, "onResponse: " + model.data.toString());
                                    // Clearing first keeps repeated refreshes from stacking
                                    // duplicates in the lists.
                                    my_coures_data.clear();
                                    my_sigle_coures_data.clear();
                                    // Keeps only entries with buyType 1. For example,
                                    // systemCourses with buyType values 1, 0, 1 leaves two entries
                                    // in my_coures_data.
                                    for(int i = 0 ;i < model.data.systemCourses.size() ;i++){
                                        if(model.data.systemCourses.get(i).buyType == 1){
                                            my_coures_data.add(model.data.systemCourses.get(i));
                                        }
                                    }
                                    for(int i = 0 ;i < model.data.singleCourses.size() ;i++){
                                        if(model.data.singleCourses.get(i).buyType == 1){
                                            my_sigle_coures_data.add(model.data.singleCourses.get(i));
                                        }
                                    }
                                    // With nothing bought, the placeholder shows rl_no_course. The
                                    // login link and tip are hidden because the user is already
                                    // logged in.
                                    if (my_coures_data.size() == 0 && my_sigle_coures_data.size() == 0) {
                                        rl_no_source.setVisibility(View.VISIBLE);
                                        rl_no_course.setVisibility(View.VISIBLE);
                                        tv_login.setVisibility(View.GONE);
                                        tv_tip.setVisibility(View.GONE);
                                        rl_pull.setVisibility(View.GONE);
                                    } else {
                                        rl_no_source.setVisibility(View.GONE);
                                        rl_pull.setVisibility(View.VISIBLE);
                                        // Each section is shown only when its own list has
                                        // entries, so one empty kind of course hides just its
                                        // heading and grid.
                                        if(my_coures_data.size()==0){
                                            ll_system.setVisibility(View.GONE);
                                        }else{
                                            ll_system.setVisibility(View.VISIBLE);
                                        }
                                        if(my_sigle_coures_data.size()==0){
                                            ll_single.setVisibility(View.GONE);
                                        }else{
                                            ll_single.setVisibility(View.VISIBLE);
                                        }

                                        // New adapters are built on every success rather than
                                        // notifying the old ones.
                                        my_coures_adapter = new HomeCourseAdapter(getActivity(), my_coures_data);
                                        gv_my_course.setAdapter(my_coures_adapter);
                                        my_coures_single_adapter= new HomeSingleCourseAdapter(getActivity(),my_sigle_coures_data);
                                        gv_my_sigle_course.setAdapter(my_coures_single_adapter);


                                    }
                                }

                                handler.postDelayed(mRunnable, 500);

                                // Marks the load as finished so the loading or error state made by
                                // Tools.setLoading gives way to the content.
                                Tools.setLoading(getActivity(), view, Tools.Load_Success, MyCouresFragment.this);
                            } else {
                                // An accepted answer without data is shown as a server error,
                                // whose retry view leads back to onClick.
                                Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, MyCouresFragment.this);
                            }
                        } else {
                            // A refused answer with error_code 50430 shows the rl_no_source
                            // placeholder instead of the error page; any other code shows the
                            // server error state.
                            if (model.error_code == 50430) {
                                rl_no_source.setVisibility(View.VISIBLE);
                                rl_pull.setVisibility(View.GONE);
                            } else {
                                Tools.setLoading(getActivity(), view, Tools.Load_Severce_Error, MyCouresFragment.this);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure also ends the pull, then shows the network error
                        // state, whose retry comes back through onClick.
                        pullToRefreshScrollView.onRefreshComplete();
                        Tools.setLoading(getActivity(), view, Tools.Load_Net_Error, MyCouresFragment.this);
                    }
                });
    }


    private Handler handler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                // Retrying only sends a request while logged in; otherwise it shows the
                // err_login_out_time tip and leaves the screen as it is.
                if (dataManager.getLoginState() == true) {
                    getCourses();
                } else {
                    TipsToast.showTips(getActivity(), 0,
                            R.string.err_login_out_time);
                }
                break;
            case R.id.tv_not_net_refresh:
                if (dataManager.getLoginState() == true) {
                    getCourses();
                } else {
                    TipsToast.showTips(getActivity(), 0,
                            R.string.err_login_out_time);
                }
                break;
            case R.id.tv_login:
                // After login, returning here runs onResume, which reloads the courses.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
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
