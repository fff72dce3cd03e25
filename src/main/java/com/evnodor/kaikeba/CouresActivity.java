/*
 * Builds a course home screen from three server calls made with the user token. initView reads the
 * course id and name from the launching Intent, then getTopic fetches the topic. A good topic
 * response sets buy_type, study_level and the current-position fields. It then requests the price
 * (unless buy_type is 1) and the roadmap, which fills up to twelve stage markers and the
 * expandable list adapter. onClick uses the same buy_type and study_level rules to open a sign-up
 * dialog, a payment screen or the last studied section, logging clicks to Umeng and the local
 * statistics database.
 */
package com.evnodor.kaikeba;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.adapter.CouresInfoAdapter;
import com.evnodor.kaikeba.common.BaseActivity;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.Courseinfo;
import com.evnodor.kaikeba.model.StageInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.MainClicksInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.model.outmodel.GetCouresRoadMapOutModel;
import com.evnodor.kaikeba.model.outmodel.GetCoursePriceOutModel;
import com.evnodor.kaikeba.model.outmodel.GetStudyTopicOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.TimeTools;
import com.evnodor.kaikeba.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

/**
 * 课程主页
 */
public class CouresActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the roadmap groups; it gets a fresh CouresInfoAdapter on every successful roadmap
     * response, not once at startup.
     */
    private ExpandableListView list;
    private TextView title_name;
    LinearLayout ll_bottom;
    /**
     * tv_class_top and tv_class_total show the class rank as "rank" and "/count"; tv_null replaces
     * both when classtop is 0.
     */
    private TextView tv_class_top, tv_class_total, tv_null, tv_actual, tv_actual_total, tv_p_actual, tv_p_actual_total;
    private TextView tv_last_play, tv_class_name, tv_frist_pay, tv_practise, tv_sign_up, tv_view_top;
    TextView tv_add;
    /**
     * The twelve stage slots are laid out as two rows of six; index i of the roadmap list drives
     * slot i + 1.
     */
    private TextView tv_stage_1, tv_stage_2, tv_stage_3, tv_stage_4, tv_stage_5, tv_stage_6, tv_stage_7,
            tv_stage_8, tv_stage_9, tv_stage_10, tv_stage_11, tv_stage_12;
    private ImageView img_1, img_2, img_3, img_4, img_5, img_6, img_7, img_8, img_9, img_10, img_11, img_12;
    /**
     * Connector lines exist only for slots 2–6 and 8–12, so the first slot of each row is drawn
     * without one.
     */
    private View v_line_2, v_line_3, v_line_4, v_line_5, v_line_6, v_line_8, v_line_9, v_line_10, v_line_11, v_line_12;
    TextView tv_price,tv_price_native,tv_job_class;
    private RelativeLayout rl_pay;
    private LinearLayout ll_last_play, ll_img_7_12, ll_stage_7_12;
    private TextView title_add;
    private ImageView title_back;
    /**
     * Built from Intent extras in initView; its courseid goes into every request URL and click
     * event, and its name is overwritten by the topic response.
     */
    private Courseinfo myCoures;
    private DataManager dataManager;
    private MyVolley volley;
    private CouresInfoAdapter adapter;
    /**
     * The curr_* fields stay -1 until a topic response arrives; onClick reads them to resume
     * study. buy_type and study_level start at 0, which the click rules treat as the sign-up case.
     */
    private int curr_sub_id = -1, curr_sub_type = -1, classid, curr_practise_id = -1, curr_nodeid = -1, buy_type = 0, study_level = 0;
    DBStatisticsOpenHepler dbStatisticsOpenHepler;
    /**
     * Extra keys a caller uses to pass the course id and display name into this screen.
     */
    public static final String Coures_ID = "Coures_ID";
    public static final String Coures_Name = "Coures_Name";
    public static final String Coures_URL = "url";
    /**
     * Static flag read in onWindowFocusChanged; setting it true causes exactly one reload the next
     * time this window gains focus.
     */
    public static boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // volley, dataManager and dbStatisticsOpenHepler must be assigned before initView, because
        // initView logs a visit through the database and calls getTopic, which uses the other two.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coures);
        PushAgent.getInstance(this).onAppStart();
        ((MyApplication) getApplication()).addActivity(this);
        volley = MyVolley.getInstance(this);
        dataManager = DataManager.getInstance(this);
        dbStatisticsOpenHepler = new DBStatisticsOpenHepler(this);
        initView();
        initData();

    }

    /**
     * Paints the top spacer white and sizes it to the status bar height, so the layout content
     * starts below the status bar.
     */
    private void initData() {
        tv_view_top.setBackgroundColor(Color.WHITE);
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusTextColor(true, this);
    }

    /**
     * Besides binding views, this reads the Intent, records the visit and starts the first load,
     * so it must run after the helpers are created.
     */
    private void initView() {
        title_name = (TextView) findViewById(R.id.title_content);
        title_add = (TextView) findViewById(R.id.title_add1);
        title_back = (ImageView) findViewById(R.id.title_back);

        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price_native = (TextView) findViewById(R.id.tv_price_nativa);
        tv_job_class = (TextView) findViewById(R.id.tv_job_class);
        ll_bottom=(LinearLayout) findViewById(R.id.ll_bottom);

        // Only these views and rl_pay and tv_go_last_play get this activity as click listener
        // here; onClick dispatches on the view id.
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_add.setOnClickListener(this);
        tv_job_class.setOnClickListener(this);

        tv_class_top = (TextView) findViewById(R.id.tv_class_top);
        tv_class_total = (TextView) findViewById(R.id.tv_class_total);
        tv_null = (TextView) findViewById(R.id.tv_null);

        tv_actual = (TextView) findViewById(R.id.tv_actual);
        tv_actual_total = (TextView) findViewById(R.id.tv_actual_total);

        tv_p_actual = (TextView) findViewById(R.id.tv_p_actual);
        tv_p_actual_total = (TextView) findViewById(R.id.tv_p_actual_total);

        tv_class_name = (TextView) findViewById(R.id.tv_class_name);

        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        rl_pay.setOnClickListener(this);
        tv_sign_up = (TextView) findViewById(R.id.tv_sign_up);
        tv_frist_pay = (TextView) findViewById(R.id.tv_frist_pay);
        tv_practise = (TextView) findViewById(R.id.tv_practise);

        tv_stage_1 = (TextView) findViewById(R.id.tv_stage_1);
        tv_stage_2 = (TextView) findViewById(R.id.tv_stage_2);
        tv_stage_3 = (TextView) findViewById(R.id.tv_stage_3);
        tv_stage_4 = (TextView) findViewById(R.id.tv_stage_4);
        tv_stage_5 = (TextView) findViewById(R.id.tv_stage_5);
        tv_stage_6 = (TextView) findViewById(R.id.tv_stage_6);
        tv_stage_7 = (TextView) findViewById(R.id.tv_stage_7);
        tv_stage_8 = (TextView) findViewById(R.id.tv_stage_8);
        tv_stage_9 = (TextView) findViewById(R.id.tv_stage_9);
        tv_stage_10 = (TextView) findViewById(R.id.tv_stage_10);
        tv_stage_11 = (TextView) findViewById(R.id.tv_stage_11);
        tv_stage_12 = (TextView) findViewById(R.id.tv_stage_12);

        v_line_2 = findViewById(R.id.v_line_2);
        v_line_3 = findViewById(R.id.v_line_3);
        v_line_4 = findViewById(R.id.v_line_4);
        v_line_5 = findViewById(R.id.v_line_5);
        v_line_6 = findViewById(R.id.v_line_6);
        v_line_8 = findViewById(R.id.v_line_8);
        v_line_9 = findViewById(R.id.v_line_9);
        v_line_10 = findViewById(R.id.v_line_10);
        v_line_11 = findViewById(R.id.v_line_11);
        v_line_12 = findViewById(R.id.v_line_12);

        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_3 = (ImageView) findViewById(R.id.img_3);
        img_4 = (ImageView) findViewById(R.id.img_4);
        img_5 = (ImageView) findViewById(R.id.img_5);
        img_6 = (ImageView) findViewById(R.id.img_6);
        img_7 = (ImageView) findViewById(R.id.img_7);
        img_8 = (ImageView) findViewById(R.id.img_8);
        img_9 = (ImageView) findViewById(R.id.img_9);
        img_10 = (ImageView) findViewById(R.id.img_10);
        img_11 = (ImageView) findViewById(R.id.img_11);
        img_12 = (ImageView) findViewById(R.id.img_12);

        ll_img_7_12 = (LinearLayout) findViewById(R.id.ll_img_7_12);
        ll_stage_7_12 = (LinearLayout) findViewById(R.id.ll_stage_7_12);

        tv_last_play = (TextView) findViewById(R.id.tv_last_play);
        findViewById(R.id.tv_go_last_play).setOnClickListener(this);
        ll_last_play = (LinearLayout) findViewById(R.id.ll_last_play);

        list = (ExpandableListView) findViewById(R.id.list);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing Coures_ID extra gives course id 0 and a missing name gives null; the name
            // is replaced once the topic response arrives.
            myCoures = new Courseinfo(intent.getIntExtra(Coures_ID, 0), intent.getStringExtra(Coures_Name), null, 0);
            title_name.setText(intent.getStringExtra(Coures_Name));
        }

        // Visits are stored only for logged-in users, with a Unix time in seconds (milliseconds
        // divided by 1000).
        if(dataManager.getLoginState()){
            MainVisitsInfo mInfo = new MainVisitsInfo(myCoures.courseid, 1, System.currentTimeMillis()/1000);
            dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_4_main_visits_u, mInfo);
        }
        // First load; onResume, which runs after onCreate, calls getTopic again.
        getTopic();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before reloading, so repeated focus changes do not trigger repeated
        // requests.
        if (hasFocus && isRefresh) {
            isRefresh = false;
            getTopic();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng page timer started in onResume and drops the shared image cache while the
        // screen is not visible.
        MobclickAgent.onPageEnd("课程主页");
        MobclickAgent.onPause(this);
        ImageLoader.getInstance().clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("课程主页");
        MobclickAgent.onResume(this);
        // Initialises the Zhuge analytics SDK with the application context on every resume.
        ZhugeSDK.getInstance().init(getApplicationContext());
        // Reloads on every resume, so progress, price and stage states reflect any changes made on
        // screens opened from here.
        getTopic();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reloads before the framework restores view state, since all displayed data comes from
        // the server.
        getTopic();
        super.onRestoreInstanceState(savedInstanceState);
    }

    //获取课程主题
    private void getTopic() {
        // Shows the loading overlay; it is replaced by a success state from the price or roadmap
        // callback, or by a server or network error state.
        Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Loading, this);
        // GET /v2/study/{courseid}/topic with the user token; the response gives buy state, study
        // level, progress counts and the current position.
        volley.quest(MyVolley.GET, String.format("/v2/study/%s/topic",
                myCoures.courseid), null, dataManager.getUser_Token(), false, CouresActivity.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                GetStudyTopicOutModel coures = MapperUtil.JsonToT(CouresActivity.this, jsonObject.toString(), GetStudyTopicOutModel.class);
                if (Tools.isOK(CouresActivity.this, coures, false)) {
                    if (coures.data != null) {
                        // buy_type 1 hides the bottom bar and skips the price request; any other
                        // value shows the bar and fetches the price, which then runs alongside the
                        // roadmap request.
                        buy_type = coures.data.buytype;
                        if(buy_type == 1){
                            ll_bottom.setVisibility(View.GONE);
                        }else {
                            ll_bottom.setVisibility(View.VISIBLE);
                            getCouresPrice();
                        }
                        study_level = coures.data.studylevel;
                        myCoures.name = coures.data.name;
                        title_name.setText(coures.data.name);
                        // Class label rules: buy_type 0, or buy_type 1 with studylevel 1, shows
                        // the "class assigned right after sign-up" text. Other cases show
                        // classname, or a "class being assigned, please wait" text when it is
                        // empty. Example: buy_type 2 with an empty classname gives the waiting
                        // text.
                        String name = "";
                        if(buy_type == 0||(buy_type == 1 && coures.data.studylevel == 1)){
                            name = "报名后立即分班";
                        }else {
                            if (StringTools.isEmpty(coures.data.classname)){
                                name = "正在为您分配班级，请耐心等待";
                            }else{
                                name = coures.data.classname;
                            }
                        }

                        tv_class_name.setText(name);

                        // The pay area shows for buy_type 0 or 2, or buy_type 1 with level 1 or 2.
                        // For any other combination, such as buy_type 1 with level 3, it is
                        // hidden.
                        rl_pay.setVisibility(buy_type == 0 || buy_type == 2 || (buy_type == 1 && coures.data.studylevel == 2) || (buy_type == 1 && coures.data.studylevel == 1) ? View.VISIBLE : View.GONE);
                        // The three conditions are mutually exclusive, so at most one action label
                        // shows: sign-up for 0 or (1, level 1), first pay for 2, practise for (1,
                        // level 2).
                        tv_sign_up.setVisibility(buy_type == 0 || (buy_type == 1 && coures.data.studylevel == 1) ? View.VISIBLE : View.GONE);
                        tv_frist_pay.setVisibility(buy_type == 2 ? View.VISIBLE : View.GONE);
                        tv_practise.setVisibility(buy_type == 1 && coures.data.studylevel == 2 ? View.VISIBLE : View.GONE);

                        tv_class_top.setText("" + coures.data.classtop);
                        tv_class_total.setText("/" + coures.data.count);

                        // Example: classtop 0 hides "0" and "/count" and shows tv_null; classtop 5
                        // with count 40 shows "5" and "/40".
                        tv_class_top.setVisibility(coures.data.classtop == 0 ? View.GONE : View.VISIBLE);
                        tv_class_total.setVisibility(coures.data.classtop == 0 ? View.GONE : View.VISIBLE);
                        tv_null.setVisibility(coures.data.classtop == 0 ? View.VISIBLE : View.GONE);

                        // Each pair shows current over total, e.g. curr_v_hour 3 and video_hour 10
                        // show "3" and "/10".
                        tv_actual.setText("" + coures.data.curr_v_hour);
                        tv_actual_total.setText("/" + coures.data.video_hour);

                        tv_p_actual.setText("" + coures.data.p_actual);
                        tv_p_actual_total.setText("/" + coures.data.p_hour);

                        // These must be set before getCourse_Syllabuses, because its callback
                        // passes classid to the adapter and expands the group for curr_sub_id.
                        classid = coures.data.classid;
                        curr_sub_id = coures.data.curr_secid;
                        curr_sub_type = coures.data.curr_type;
                        curr_practise_id = coures.data.curr_practise_id;
                        curr_nodeid = coures.data.curr_nodeid;
                        getCourse_Syllabuses();
                    } else {
                        // No roadmap request is made in this case, so the screen stays in the
                        // server-error state until a retry.
                        Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresActivity.this);
                    }
                } else {
                    Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures show the no-network state, whose retry restarts from getTopic.
                Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresActivity.this);
            }
        });
    }


    /**
     * GET /v2/accounting/{courseid}/price; only called from getTopic when buy_type is not 1.
     */
    private void getCouresPrice() {
        volley.quest(MyVolley.GET, String.format("/v2/accounting/%s/price",
                myCoures.courseid), null, dataManager.getUser_Token(), false, CouresActivity.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                GetCoursePriceOutModel coures = MapperUtil.JsonToT(CouresActivity.this, jsonObject.toString(), GetCoursePriceOutModel.class);
                if (Tools.isOK(CouresActivity.this, coures, false)) {
                    if (coures.data != null) {
                       // Strikes through the regular price view, which is shown only when the
                       // special price differs.
                       tv_price_native.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        // Equal prices show one price. Otherwise the regular price is struck
                        // through and the special price shown, e.g. occupy_price 2999 and
                        // occupy_price_spec 1999 give "￥2999" crossed out and "￥1999".
                        if(coures.data.occupy_price_spec == coures.data.occupy_price){
                            tv_price_native.setVisibility(View.GONE);
                            tv_price.setText("￥"+coures.data.occupy_price);
                        }else{
                            tv_price_native.setVisibility(View.VISIBLE);
                            tv_price_native.setText("￥"+coures.data.occupy_price);
                            tv_price.setText("￥"+coures.data.occupy_price_spec);
                        }
                        // This can run before or after the roadmap callback, so the success state
                        // may appear while the roadmap is still loading.
                        Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Success, CouresActivity.this);

                    } else {
                        Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresActivity.this);
                    }
                } else {
                    Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresActivity.this);
            }
        });
    }

    //获取课程内容
    private void getCourse_Syllabuses() {
        // GET /v2/study/{courseid}/roadmap; the response data is the list of StageInfo stages.
        volley.quest(MyVolley.GET, String.format("/v2/study/%s/roadmap",
                myCoures.courseid), null, dataManager.getUser_Token(), false, CouresActivity.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                GetCouresRoadMapOutModel coures = MapperUtil.JsonToT(CouresActivity.this, jsonObject.toString(), GetCouresRoadMapOutModel.class);
                if (Tools.isOK(CouresActivity.this, coures, false)) {
                    if (coures.data != null) {
                        // Entries past index 11 get no marker, though all entries still go to the
                        // adapter. Visibility here is only ever raised, never reset, so slots
                        // shown by an earlier load stay visible.
                        if (coures.data.size() > 0) {
                            for (int i = 0; i < coures.data.size(); i++) {
                                StageInfo info = coures.data.get(i);
                                switch (i) {
                                    case 0:
                                        // Slot 1 has no visibility change here, so it relies on
                                        // the layout for being shown. Status 0 and 1 pick their
                                        // own drawables and any other status uses the third.
                                        img_1.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 1:
                                        img_2.setVisibility(View.VISIBLE);
                                        v_line_2.setVisibility(View.VISIBLE);
                                        tv_stage_2.setVisibility(View.VISIBLE);
                                        img_2.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 2:
                                        img_3.setVisibility(View.VISIBLE);
                                        v_line_3.setVisibility(View.VISIBLE);
                                        tv_stage_3.setVisibility(View.VISIBLE);
                                        img_3.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 3:
                                        img_4.setVisibility(View.VISIBLE);
                                        v_line_4.setVisibility(View.VISIBLE);
                                        tv_stage_4.setVisibility(View.VISIBLE);
                                        img_4.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 4:
                                        img_5.setVisibility(View.VISIBLE);
                                        v_line_5.setVisibility(View.VISIBLE);
                                        tv_stage_5.setVisibility(View.VISIBLE);
                                        img_5.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 5:
                                        img_6.setVisibility(View.VISIBLE);
                                        v_line_6.setVisibility(View.VISIBLE);
                                        tv_stage_6.setVisibility(View.VISIBLE);
                                        img_6.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 6:
                                        // The seventh stage reveals both second-row containers.
                                        // Img_7 and tv_stage_7 have no visibility calls of their
                                        // own, so they show once their containers do.
                                        ll_img_7_12.setVisibility(View.VISIBLE);
                                        ll_stage_7_12.setVisibility(View.VISIBLE);
                                        img_7.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 7:
                                        img_8.setVisibility(View.VISIBLE);
                                        v_line_8.setVisibility(View.VISIBLE);
                                        tv_stage_8.setVisibility(View.VISIBLE);
                                        img_8.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 8:
                                        img_9.setVisibility(View.VISIBLE);
                                        v_line_9.setVisibility(View.VISIBLE);
                                        tv_stage_9.setVisibility(View.VISIBLE);
                                        img_9.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 9:
                                        img_10.setVisibility(View.VISIBLE);
                                        v_line_10.setVisibility(View.VISIBLE);
                                        tv_stage_10.setVisibility(View.VISIBLE);
                                        img_10.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 10:
                                        img_11.setVisibility(View.VISIBLE);
                                        v_line_11.setVisibility(View.VISIBLE);
                                        tv_stage_11.setVisibility(View.VISIBLE);
                                        img_11.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                    case 11:
                                        img_12.setVisibility(View.VISIBLE);
                                        v_line_12.setVisibility(View.VISIBLE);
                                        tv_stage_12.setVisibility(View.VISIBLE);
                                        img_12.setImageResource(info.status == 0 ? R.drawable.ic_coursezy_jd_wwc : (info.status == 1 ? R.drawable.ic_coursezy_jd_yb : R.drawable.ic_coursezy_jd_wc));
                                        break;
                                }
                            }
                        }
                        // The adapter receives the full stage list plus classid, buy_type and
                        // study_level from the topic response, so those fields must already be
                        // set.
                        adapter = new CouresInfoAdapter(CouresActivity.this, coures.data, myCoures, classid, buy_type, study_level);
                        list.setAdapter(adapter);
                        // Opens the group that the adapter's getLastGroup returns for the current
                        // section id from the topic response.
                        list.expandGroup(adapter.getLastGroup(curr_sub_id));
                        // Reached even with an empty stage list; then no stage markers change but
                        // the list still gets an adapter.
                        Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Success, CouresActivity.this);
                    } else {
                        Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresActivity.this);
                    }
                } else {
                    Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.setLoading(CouresActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresActivity.this);
            }
        });

    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_pay:
                // Same rule as the sign-up label: buy_type 0, or buy_type 1 at level 1, opens the
                // sign-up dialog rather than a payment screen.
                if(buy_type == 0||(buy_type == 1 && study_level == 1)){
                    MobclickAgent.onEvent(this, "kczy_" + myCoures.courseid + "_baoming");
                    DialogSignUp.show(this, myCoures.courseid, myCoures.name, 1);
                }else if(buy_type == 2){
                    if(dataManager.getLoginState()){
                        MainClicksInfo mInfo = new MainClicksInfo(TimeTools.format6(), myCoures.courseid, 0, 0, 1);
                        dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_1_main_clicks_g, mInfo);
                    }
                    MobclickAgent.onEvent(this, "kczy_" + myCoures.courseid + "_xufei");
                    Intent intent2 = new Intent(this, PayActivity.class);
                    intent2.putExtra("Coures_ID", myCoures.courseid);
                    intent2.putExtra("Coures_Type", 3);
                    startActivity(intent2);
                }else if(buy_type == 1){
                    if(dataManager.getLoginState()){
                        MainClicksInfo mInfo = new MainClicksInfo(TimeTools.format6(), myCoures.courseid, 0, 0, 1);
                        dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_1_main_clicks_g, mInfo);
                    }
                    MobclickAgent.onEvent(this, "kczy_" + myCoures.courseid + "_shengjiuye");
                    Intent intent2 = new Intent(this, PayActivity.class);
                    intent2.putExtra("Coures_ID", myCoures.courseid);
                    intent2.putExtra("Coures_Type", 5);
                    startActivity(intent2);
                }

                break;
            // Resumes the last position from the topic response. Type 0 opens the study screen
            // with the section id, and type 1 opens the practise screen with section, node,
            // practise and class ids. -1 (no topic loaded yet) or any other value does nothing.
            case R.id.tv_go_last_play:
                MobclickAgent.onEvent(this, "kczy_zj");
                if (curr_sub_type == 0) {
                    intent = new Intent(CouresActivity.this, CouresStudyActivity.class);
                    intent.putExtra("Coures_ID", myCoures.courseid);
                    intent.putExtra("Sub_ID", curr_sub_id);
                    startActivity(intent);
                } else if (curr_sub_type == 1) {
                    intent = new Intent(CouresActivity.this, CouresPractiseActivity.class);
                    intent.putExtra("Coures_ID", myCoures.courseid);
                    intent.putExtra("Sub_ID", curr_sub_id);
                    intent.putExtra("Note_ID", curr_nodeid);
                    intent.putExtra("Practise_ID", curr_practise_id);
                    intent.putExtra("Class_ID", classid);
                    startActivity(intent);
                }
                break;
            case R.id.title_back:
                MobclickAgent.onEvent(this, "course_" + myCoures.courseid + "_free_back");
                // Closes this screen after recording the back event.
                finish();
                break;
            case R.id.title_add1:
                // Unlike the payment clicks, this row is stored without a login check, with
                // different flag values.
                MainClicksInfo mInfo = new MainClicksInfo(TimeTools.format6(), myCoures.courseid, 1, 0, 0);
                dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_1_main_clicks_g, mInfo);
                MobclickAgent.onEvent(this, "course_" + myCoures.courseid + "_free_zx");
                intent = new Intent(this, H5ConsultActivity.class);
                intent.putExtra("Location", "kcxx-android");
                intent.putExtra("Coures_ID",myCoures.courseid);
                startActivity(intent);
                break;
            // Both retry ids restart the whole chain from getTopic, which again requests the price
            // and roadmap.
            case R.id.tv_error_refresh:
                getTopic();
                break;
            case R.id.tv_not_net_refresh:
                getTopic();
                break;
            // Same action as the buy_type 2 branch of rl_pay: optional click log, then PayActivity
            // with Coures_Type 3.
            case R.id.tv_frist_pay:
                if(dataManager.getLoginState()){
                    MainClicksInfo mInfo1 = new MainClicksInfo(TimeTools.format6(), myCoures.courseid, 0, 0, 1);
                    dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_1_main_clicks_g, mInfo1);
                }
                MobclickAgent.onEvent(this, "kczy_" + myCoures.courseid + "_xufei");
                Intent intent_payty1 = new Intent(this, PayActivity.class);
                intent_payty1.putExtra("Coures_ID", myCoures.courseid);
                intent_payty1.putExtra("Coures_Type", 3);
                startActivity(intent_payty1);
                break;
            // Same sign-up dialog as the first rl_pay branch, with no buy-state check here.
            case R.id.tv_sign_up:
                MobclickAgent.onEvent(this, "kczy_" + myCoures.courseid + "_baoming");
                DialogSignUp.show(this, myCoures.courseid, myCoures.name, 1);
                break;
            // Same action as the buy_type 1 branch of rl_pay: PayActivity with Coures_Type 5.
            case R.id.tv_practise:
                if(dataManager.getLoginState()){
                    MainClicksInfo mInfo2 = new MainClicksInfo(TimeTools.format6(), myCoures.courseid, 0, 0, 1);
                    dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_1_main_clicks_g, mInfo2);
                }
                MobclickAgent.onEvent(this, "kczy_" + myCoures.courseid + "_shengjiuye");
                Intent intent_payty2 = new Intent(this, PayActivity.class);
                intent_payty2.putExtra("Coures_ID", myCoures.courseid);
                intent_payty2.putExtra("Coures_Type", 5);
                startActivity(intent_payty2);
                break;
            // Opens the same sign-up dialog; this view is in the bottom bar that getTopic hides
            // when buy_type is 1.
            case R.id.tv_job_class:
                MobclickAgent.onEvent(this, "kczy_" + myCoures.courseid + "_baoming");
                DialogSignUp.show(this, myCoures.courseid, myCoures.name, 1);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The adapter is null if no roadmap response ever succeeded, so it is cleared only when
        // one exists.
        if (adapter != null) {
            adapter.clear();
        }
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }
}
