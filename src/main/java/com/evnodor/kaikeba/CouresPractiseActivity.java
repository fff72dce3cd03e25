/*
 * Shows one course practice: its title and description, a pager of task slide images, practice
 * videos played in an embedded Ijk-based player, course resource names, and the learner's
 * submission and review status. Data arrives through three chained GET requests (practice content,
 * then resources, then practice detail); only the last success switches the loading overlay to
 * success, while a failure at any step shows a server or network error whose refresh buttons
 * restart the chain. The ids from the launching Intent are used to build each request URL and are
 * saved and restored across state loss. The player box `rl` is resized between a 16:9 portrait box
 * and full-screen landscape, and `stopPosition` carries the playback point across pauses and
 * orientation changes. A screen wake lock, a call-state listener and analytics hooks follow the
 * activity lifecycle.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.adapter.PPtAdapter;
import com.evnodor.kaikeba.dialog.DialogCommend;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.SectionVisitsInfo;
import com.evnodor.kaikeba.model.outmodel.GetCoursePractiseOutModel;
import com.evnodor.kaikeba.model.outmodel.GetCourseResourceOutModel;
import com.evnodor.kaikeba.model.outmodel.GetPractiseDetailOutModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.polyv.MediaController;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.MyRatingBar;
import com.evnodor.kaikeba.view.MyViewPager;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the single click handler for its own views, the loading overlay's refresh buttons, the
 * media controller's back button and the slide images, dispatching on view id in onClick.
 */
public class CouresPractiseActivity extends Activity implements View.OnClickListener {


    private static final String TAG = "CouresPractiseActivity";
    /**
     * Intent extra keys read in onCreate; a missing extra leaves the id at 0, and that 0 goes
     * straight into the request URLs.
     */
    public static final String Coures_ID = "Coures_ID";
    public static final String Sub_ID = "Sub_ID";
    public static final String Note_ID = "Note_ID";
    public static final String Practise_ID = "Practise_ID";
    public static final String Class_ID = "Class_ID";
    private ImageView img_full;
    private TextView tv_title, tv_description, tv_wait_up_work, tv_not_work, tv_wait_commend, tv_commend, tv_go_commend;
    private LinearLayout ll_tip, ll_resource, ll_commend, ll_my_commend;
    private MyViewPager vp_ppt;                                                  //老师布置的任务ViewPager
    private TextView tv_index;                                                   // 任务图片的索引
    private RelativeLayout rl_ppt;
    private MyRatingBar rb_seed, rb_major, rb_manner, rb_results;
    private TextView tv_point;
    private EditText et_commend;

    private List<String> ppt_imgs;                            //老师布置的任务图片集合
    private ArrayList<View> mAdViews;                                        //循环加入图片页面的集合
    private PPtAdapter adapter;                                              //图片适配器

    private MyVolley volley;
    private DataManager dataManager;
    private ImageLoader imageLoader;
    /**
     * Filled from the Intent in onCreate and overwritten in onRestoreInstanceState; every request
     * reads these fields at call time.
     */
    private int courseid, sub_id, note_id, practise_id, class_id;

    /**
     * 播放器
     */
    private IjkVideoView videoview = null;
    private MediaController mediaController = null;
    private ProgressBar progressBar = null;
    /**
     * Display width and height measured once in initPolyv; changeToLandscape reuses them swapped
     * as the landscape box size.
     */
    int w = 0;
    int h = 0;
    /**
     * Height of the portrait player box for a 16:9 picture at full display width.
     */
    int adjusted_h = 0;
    private RelativeLayout rl = null;
    /**
     * Playback position saved in onPause and on each orientation change; the next onPrepared seeks
     * to it when it is above 0.
     */
    private int stopPosition = 0;
    private DBStatisticsOpenHepler dbStatisticsOpenHepler;

    //播放器
    private RelativeLayout loadingprogress;

    // 锁屏参数
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Set in onPause and consumed by the next onPrepared, which then pauses instead of letting
     * playback start by itself.
     */
    private boolean isOnresume = false;
    private MyPhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practise);
        // 清除window背景图片，避免过渡绘制
        getWindow().setBackgroundDrawable(null);
        //开始统计
        PushAgent.getInstance(this).onAppStart();
        ((MyApplication) getApplication()).addActivity(this);

        // Shared helpers: MyVolley sends the requests, DataManager holds login state, token and
        // preferences, ImageLoader fills the slide images.
        volley = MyVolley.getInstance(this);
        dataManager = DataManager.getInstance(this);
        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        // getIntExtra returns 0 for any key the caller did not supply.
        courseid = intent.getIntExtra(Coures_ID, 0);
        sub_id = intent.getIntExtra(Sub_ID, 0);
        note_id = intent.getIntExtra(Note_ID, 0);
        practise_id = intent.getIntExtra(Practise_ID, 0);
        class_id = intent.getIntExtra(Class_ID, 0);

        // initView also queues the first data request, so the fetch starts before the statistics
        // rows below are written.
        initView();


        // 子项统计用户访问和点击数（练习，子节目）
        dbStatisticsOpenHepler = new DBStatisticsOpenHepler(this);
        // Counts one visit of this section each time the activity is created.
        dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_3_section_visits_g, new SectionVisitsInfo(courseid, sub_id, 1));
        if (dataManager.getLoginState()) {    //登录用户访问次数和最后访问时间
            // The last visit time is stored in seconds, e.g. 1700000000123 ms becomes 1700000000.
            MainVisitsInfo mainVisitsInfo = new MainVisitsInfo(courseid, 1, System.currentTimeMillis() / 1000);
            dbStatisticsOpenHepler.addStatistic(DBStatisticsOpenHepler.TYPE_4_learn_visits_u, mainVisitsInfo);
        }

        try {
            //锁屏
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // The screen is kept bright while the activity is in front. onPause releases the
            // lock and onResume takes it again.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "my walk");
            // Without reference counting, a single release frees the lock no matter how many
            // times it was acquired.
            wakeLock.setReferenceCounted(false);
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            // A null lock marks that acquiring failed, and the lifecycle methods then skip it.
            wakeLock = null;
        }

        // 获取TelephonyManager对象
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // 创建一个MyPhoneStateListener对象
        phoneStateListener = new MyPhoneStateListener();
        // 注册侦听器，监听电话呼叫状态变化（onDestroy 中注销）
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initView() {

        // Looks up the views, routes their clicks to onClick, sets up the player and starts the
        // data chain.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_description = (TextView) findViewById(R.id.tv_description);
        img_full = (ImageView) findViewById(R.id.img_full);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        ll_resource = (LinearLayout) findViewById(R.id.ll_resource);
        rl_ppt = (RelativeLayout) findViewById(R.id.rl_ppt);
        // tv_ppt switches from video to the slide pager, and img_back leaves landscape or
        // finishes.
        findViewById(R.id.tv_ppt).setOnClickListener(this);
        findViewById(R.id.loading_back).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        tv_wait_up_work = (TextView) findViewById(R.id.tv_wait_up_work);
        tv_not_work = (TextView) findViewById(R.id.tv_not_work);
        tv_wait_commend = (TextView) findViewById(R.id.tv_wait_commend);
        ll_commend = (LinearLayout) findViewById(R.id.ll_commend);
        tv_commend = (TextView) findViewById(R.id.tv_commend);
        tv_point = (TextView) findViewById(R.id.tv_point);
        et_commend = (EditText) findViewById(R.id.et_commend);
        rb_seed = (MyRatingBar) findViewById(R.id.rb_seed);
        rb_major = (MyRatingBar) findViewById(R.id.rb_major);
        rb_manner = (MyRatingBar) findViewById(R.id.rb_manner);
        rb_results = (MyRatingBar) findViewById(R.id.rb_results);
        tv_go_commend = (TextView) findViewById(R.id.tv_go_commend);
        ll_my_commend = (LinearLayout) findViewById(R.id.ll_my_commend);
        tv_go_commend.setOnClickListener(this);
        initPolyv();    //初始化播放器
        // The response handler of this request uses vp_ppt and tv_index, so both must be assigned
        // before a response is handled.
        getCouresPracties();
        vp_ppt = (MyViewPager) findViewById(R.id.vp_ppt);
        tv_index = (TextView) findViewById(R.id.tv_index);
        vp_ppt.setOnClickListener(this);
        vp_ppt.setScanScroll(true);
        vp_ppt.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (null != ppt_imgs) {
                    // Pages are 0-based, so on a list of 5 images the second page shows "2/5".
                    tv_index.setText(position + 1 + "/" + ppt_imgs.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private void initPolyv() {

        // Sizes the player box from the display, binds the buffering view and controller, and
        // wires the player and controller listeners.
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        w = outSize.x;
        h = outSize.y;

        // 视频的宽高比为 16 : 9
        adjusted_h = (int) Math.ceil(w / (16f / 9));
        // For a 1080-pixel-wide display the box height is ceil(1080 / 1.777...) = ceil(607.5) =
        // 608.
        rl = (RelativeLayout) findViewById(R.id.rl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, adjusted_h);
        rl.setLayoutParams(params);

        videoview = (IjkVideoView) findViewById(R.id.videoview);
        loadingprogress = (RelativeLayout) findViewById(R.id.loadingprogress);

        progressBar = (ProgressBar) findViewById(R.id.loadingp1);
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        // The first loading frame is decoded only to read its pixel size, which the progress bar
        // then takes.
        Bitmap srcbmp = BitmapFactory.decodeResource(getResources(), R.drawable.loding_00000);
        layoutParams.width = srcbmp.getWidth();
        layoutParams.height = srcbmp.getHeight();
        progressBar.setLayoutParams(layoutParams);
        // The bitmap is no longer needed once its width and height are copied, so its memory is
        // freed at once.
        srcbmp.recycle();

        //绑定加载中和点击中的动画视图
        videoview.setMediaBufferingIndicator(loadingprogress);

        videoview.setVideoLayout(1);
        //设置播放器事件监听
        videoview.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {

                // Layout mode 1 is applied again once a video is prepared, and also on every
                // configuration change.
                videoview.setVideoLayout(1);
                //播放准备成功后，播放器默认是开始播放的
                if (isOnresume) {
                    isOnresume = false;
                    videoview.pause();  //onResume后恢复播放时不自动播放
                }
                // Resumes from the position saved in onPause or on an orientation change; at 0 the
                // video starts from the beginning.
                if (stopPosition > 0) {
                    Log.d(TAG, "seek to stopPosition:" + stopPosition);
                    videoview.seekTo(stopPosition);
                }
            }
        });
        videoview.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                //视频播放结束
            }
        });

        videoview.setOnVideoStatusListener(new PolyvVideoView.OnVideoStatusListener() {
            @Override
            public void onStatus(int statusCode) {
            }
        });

        videoview.setOnVideoPlayErrorLisener(new PolyvVideoView.OnVideoPlayErrorLisener() {
            @Override
            public boolean onVideoPlayError(IjkVideoView.ErrorReason reason) {
                return false;
            }
        });

        // 创建MediaController对象
        mediaController = new MediaController(this, false);

        // 绑定mediaController到videoView
        mediaController.setIjkVideoView(videoview);

        //设置一个View，控制Controller的显示和隐藏
        mediaController.setAnchorView(videoview);

        //控制栏按钮的点击由本Activity处理
        mediaController.setBackShareListener(this);

        //设置播放器皮肤
        videoview.setMediaController(mediaController);

        //设置横竖屏切换的事件监听
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {
            // The controller's onPortrait callback switches to landscape and onLandscape switches
            // to portrait, so each callback moves to the other orientation.
            @Override
            public void onPortrait() {
                changeToLandscape();
            }

            @Override
            public void onLandscape() {
                changeToPortrait();
            }
        });

        //设置视频画面比例切换的事件监听
        mediaController.setOnVideoChangeListener(new MediaController.OnVideoChangeListener() {
            @Override
            public void onVideoChange(int layout) {
                // The layout chosen in the controller is passed straight to the player.
                videoview.setVideoLayout(layout);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks that the next completed preparation should not start playback on its own.
        isOnresume = true;

        if (videoview != null) {
            // The position is read before pausing so onPrepared can seek back to it later.
            stopPosition = videoview.getCurrentPosition();
            videoview.pause();
        }
        if (wakeLock != null) {
            // The lock is not reference counted, so this single release frees it even though
            // onCreate and onResume both acquired it.
            wakeLock.release();
        }
        MobclickAgent.onPageEnd("课程实训");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            // Acquiring again after the release in onPause keeps the screen on while the activity
            // is in front.
            wakeLock.acquire();
        }
        MobclickAgent.onPageStart("课程实训");
        MobclickAgent.onResume(this);
        // The analytics SDK is initialised on every resume, not only once.
        ZhugeSDK.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the five ids so the restored activity can rebuild its request URLs.
        outState.putInt("courseid", courseid);
        outState.putInt("class_id", class_id);
        outState.putInt("sub_id", sub_id);
        outState.putInt("note_id", note_id);
        outState.putInt("practise_id", practise_id);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt returns 0 for any key missing from the bundle.
        courseid = savedInstanceState.getInt("courseid");
        class_id = savedInstanceState.getInt("class_id");
        sub_id = savedInstanceState.getInt("sub_id");
        note_id = savedInstanceState.getInt("note_id");
        practise_id = savedInstanceState.getInt("practise_id");
        // Starts the request chain again with the restored ids.
        getCouresPracties();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-fetches only the practice detail each time the window regains focus, for example
        // after a dialog on top of it closes, so the status block shows the latest server state.
        if (hasFocus) {
            getPractiseDetail();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies layout mode 1 and hides the control bar whenever this callback is delivered
        // for a change.
        videoview.setVideoLayout(1);
        mediaController.hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The control bar gets the key first; only keys it does not consume reach the default
        // handling.
        if (mediaController.dispatchKeyEvent(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The player is released after the default back handling, in addition to the release in
        // onDestroy.
        super.onBackPressed();
        if (videoview != null) {
            videoview.release(true);
        }
    }

    private void getCouresPracties() {
        // Shows the loading overlay; passing this as listener lets the overlay's refresh buttons
        // reach onClick.
        Tools.setLoading(this, getWindow().getDecorView(), Tools.Loading, this);
        // With courseid 12 and note_id 34 the path is "/v2/courses/12/practise/34"; the user token
        // is sent with the request.
        volley.quest(MyVolley.GET, String.format("/v2/courses/%s/practise/%s", courseid, note_id), null, dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that fails to map or is not OK shows the server error overlay, while
                // a transport failure shows the network error overlay.
                GetCoursePractiseOutModel getCoursePractiseOutModel = MapperUtil.JsonToT(CouresPractiseActivity.this, response.toString(), GetCoursePractiseOutModel.class);
                if (Tools.isOK(CouresPractiseActivity.this, getCoursePractiseOutModel, false)) {
                    if (null != getCoursePractiseOutModel.data) {
                        // 赋值标题
                        tv_title.setText(getCoursePractiseOutModel.data.title);
                        // 赋值描述
                        tv_description.setText(getCoursePractiseOutModel.data.description);

                        // 赋值老师布置的任务
                        ppt_imgs = getCoursePractiseOutModel.data.ppt_pages;
                        // With no slide images the pager gets no adapter and tv_index keeps
                        // whatever visibility the layout gave it.
                        if (null != ppt_imgs && ppt_imgs.size() > 0) {    // 判断是否有老师布置的任务
                            tv_index.setVisibility(View.VISIBLE);
                            tv_index.setText("1/" + ppt_imgs.size());
                            // Builds one inflated page per image URL; each image view routes its
                            // click to onClick, where R.id.img switches to landscape.
                            mAdViews = new ArrayList<View>();
                            for (int i = 0; i < ppt_imgs.size(); i++) {
                                View inflate = getLayoutInflater().inflate(R.layout.item_ppt_view, null);
                                ImageView img = (ImageView) inflate.findViewById(R.id.img);
                                imageLoader.loadImage(ppt_imgs.get(i), img,true);
                                img.setOnClickListener(CouresPractiseActivity.this);
                                mAdViews.add(inflate);
                            }
                            adapter = new PPtAdapter(mAdViews);
                            vp_ppt.setAdapter(adapter);
                        }

                        // 赋值 练习视频
                        if (null != getCoursePractiseOutModel.data.vids) {
                            for (int i = 0; i < getCoursePractiseOutModel.data.vids.size(); i++) {
                                TextView textView = (TextView) LayoutInflater.from(CouresPractiseActivity.this).inflate(R.layout.item_practise_tip, null);
                                // With more than one video each row is prefixed by its 1-based
                                // number converted through Tools.toDecimal; a single video gets
                                // the plain tip text.
                                if (getCoursePractiseOutModel.data.vids.size() > 1) {
                                    textView.setText(Tools.toDecimal(i + 1) + Tools.String(CouresPractiseActivity.this, R.string.practise_task_tip));
                                } else {
                                    textView.setText(Tools.String(CouresPractiseActivity.this, R.string.practise_task_tip));
                                }
                                // The video id travels on the row's tag, and the click handler
                                // reads it back from the clicked view.
                                textView.setTag(getCoursePractiseOutModel.data.vids.get(i));
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // The mobile-data warning appears only when Wi-Fi is not
                                        // connected and both play-tip preferences are on;
                                        // otherwise the video starts at once.
                                        if (!NetworkUtils.isWifiConnected(CouresPractiseActivity.this) && dataManager.isPlayTip() && dataManager.isPlayTipFirst()) {
                                            DialogCustomAlert_Title.getIstance(CouresPractiseActivity.this, Tools.String(CouresPractiseActivity.this, R.string.wenxin_tip), Tools.String(CouresPractiseActivity.this, R.string.is_3G_play), Tools.String(CouresPractiseActivity.this, R.string.no), Tools.String(CouresPractiseActivity.this, R.string.play), false, null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View dialogView) {
                                                    Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                                    // Confirming clears the first-time preference, so
                                                    // later clicks skip this dialog.
                                                    dataManager.setIsPlayTipFrist(false);
                                                    MobclickAgent.onEvent(CouresPractiseActivity.this, "kcsx_sp");
                                                    // Shows the player and hides the slide pager before
                                                    // loading the new video id.
                                                    videoview.setVisibility(View.VISIBLE);
                                                    rl_ppt.setVisibility(View.GONE);
                                                    if (videoview != null) {
                                                        videoview.pause(true);
                                                        videoview.setVid((String) v.getTag());
                                                    }
                                                }
                                            });
                                        } else {
                                            MobclickAgent.onEvent(CouresPractiseActivity.this, "kcsx_sp");
                                            videoview.setVisibility(View.VISIBLE);
                                            rl_ppt.setVisibility(View.GONE);
                                            if (videoview != null) {
                                                videoview.pause(true);
                                                videoview.setVid((String) v.getTag());
                                            }
                                        }
                                    }
                                });
                                ll_tip.addView(textView);
                            }
                        }
                        // 调用课程资源
                        getCouresResource();
                    } else {
                        // A successful response with no data is treated the same as a server
                        // error.
                        Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresPractiseActivity.this);
                    }
                } else {
                    Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresPractiseActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresPractiseActivity.this);
            }
        });
    }

    private void getCouresResource() {
        // With courseid 12 and sub_id 5 the path is "/v2/courses/12/resource/5".
        volley.quest(MyVolley.GET, String.format("/v2/courses/%s/resource/%s", courseid, sub_id), null, dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetCourseResourceOutModel getCourseResourceOutModel = MapperUtil.JsonToT(CouresPractiseActivity.this, response.toString(), GetCourseResourceOutModel.class);
                if (Tools.isOK(CouresPractiseActivity.this, getCourseResourceOutModel, false)) {
                    if (null != getCourseResourceOutModel.data) {
                        // One row per resource is appended to ll_resource; only rows of type 1 get
                        // a name, other types keep the layout's default text.
                        for (int i = 0; i < getCourseResourceOutModel.data.size(); i++) {
                            LinearLayout inflate = (LinearLayout) LayoutInflater.from(CouresPractiseActivity.this).inflate(R.layout.item_practise_resource, null);
                            TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
                            if (getCourseResourceOutModel.data.get(i).type == 1) {
                                tv_name.setText(getCourseResourceOutModel.data.get(i).name);
                            }
                            ll_resource.addView(inflate);
                        }
                    }
                    // The detail request runs on any OK response, even when the resource data is
                    // null.
                    getPractiseDetail();
                } else {
                    Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresPractiseActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresPractiseActivity.this);
            }
        });
    }

    private void getPractiseDetail() {
        // The path puts practise_id before courseid, e.g. practise 7 in course 12 gives
        // "/v2/practises/7/detail/12".
        volley.quest(MyVolley.GET, String.format("/v2/practises/%s/detail/%s", practise_id, courseid), null, dataManager.getUser_Token(), false, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GetPractiseDetailOutModel getPractiseDetailOutModel = MapperUtil.JsonToT(CouresPractiseActivity.this, response.toString(), GetPractiseDetailOutModel.class);
                if (Tools.isOK(CouresPractiseActivity.this, getPractiseDetailOutModel, false)) {
                    if (null != getPractiseDetailOutModel.data) {
                        // A redo flag of 1 overrides status: only the waiting-for-upload line
                        // shows, with the redo text, and the other status views are hidden.
                        if (getPractiseDetailOutModel.data.isRedo == 1) {   //重做状态
                            tv_wait_up_work.setVisibility(View.VISIBLE);
                            tv_wait_up_work.setText(R.string.re_make);
                            tv_wait_commend.setVisibility(View.GONE);
                            tv_not_work.setVisibility(View.GONE);
                            ll_commend.setVisibility(View.GONE);
                            ll_my_commend.setVisibility(View.GONE);
                            tv_go_commend.setVisibility(View.GONE);
                        } else {

                            // Status 0 shows either the upload prompt (when hasJob is 1) or the
                            // no-work line, and hides every review view.
                            if (getPractiseDetailOutModel.data.status == 0) {
                                if (getPractiseDetailOutModel.data.hasJob == 1) {
                                    tv_wait_up_work.setVisibility(View.VISIBLE);
                                    tv_wait_up_work.setText(R.string.web_up_work);
                                    tv_not_work.setVisibility(View.GONE);
                                } else {
                                    tv_wait_up_work.setVisibility(View.GONE);
                                    tv_not_work.setVisibility(View.VISIBLE);
                                }
                                tv_wait_commend.setVisibility(View.GONE);
                                ll_commend.setVisibility(View.GONE);
                                ll_my_commend.setVisibility(View.GONE);
                                tv_go_commend.setVisibility(View.GONE);
                            } else if (getPractiseDetailOutModel.data.status == 1) {   //待点评
                                tv_wait_up_work.setVisibility(View.GONE);
                                tv_wait_commend.setVisibility(View.VISIBLE);
                                tv_not_work.setVisibility(View.GONE);
                                ll_commend.setVisibility(View.GONE);
                                ll_my_commend.setVisibility(View.GONE);
                                tv_go_commend.setVisibility(View.GONE);
                            } else if (getPractiseDetailOutModel.data.status == 2) {
                                tv_wait_up_work.setVisibility(View.GONE);
                                tv_wait_commend.setVisibility(View.GONE);
                                if (getPractiseDetailOutModel.data.hasJob == 1) {
                                    ll_commend.setVisibility(View.VISIBLE);
                                    tv_not_work.setVisibility(View.GONE);
                                    // Concatenating with "" turns the score into its text form,
                                    // e.g. 85 shows "85".
                                    tv_point.setText(getPractiseDetailOutModel.data.score + "");
                                    tv_commend.setText(getPractiseDetailOutModel.data.remark);
                                } else {
                                    ll_commend.setVisibility(View.GONE);
                                    tv_not_work.setVisibility(View.VISIBLE);
                                }
                                tv_go_commend.setVisibility(View.VISIBLE);
                                ll_my_commend.setVisibility(View.GONE);
                            } else if (getPractiseDetailOutModel.data.status == 3) {
                                tv_wait_up_work.setVisibility(View.GONE);
                                tv_wait_commend.setVisibility(View.GONE);
                                if (getPractiseDetailOutModel.data.hasJob == 1) {
                                    ll_commend.setVisibility(View.VISIBLE);
                                    tv_not_work.setVisibility(View.GONE);
                                    tv_point.setText(getPractiseDetailOutModel.data.score + "");
                                    tv_commend.setText(getPractiseDetailOutModel.data.remark);
                                    // Ratings arrive on a 100-point scale and are shown as stars
                                    // by dividing by 20, e.g. 80 gives 4.
                                    rb_seed.setRating(getPractiseDetailOutModel.data.feedback / 20);
                                    rb_major.setRating(getPractiseDetailOutModel.data.professional / 20);
                                    rb_manner.setRating(getPractiseDetailOutModel.data.answer / 20);
                                    rb_results.setRating(getPractiseDetailOutModel.data.result / 20);
                                    et_commend.setText(getPractiseDetailOutModel.data.content);
                                    // The learner's earlier comment is shown but cannot be edited.
                                    et_commend.setEnabled(false);
                                } else {
                                    ll_commend.setVisibility(View.GONE);
                                    tv_not_work.setVisibility(View.VISIBLE);
                                }
                                ll_my_commend.setVisibility(View.VISIBLE);
                                tv_go_commend.setVisibility(View.GONE);
                            }
                        }
                        //设置学习痕迹
                        dataManager.setLastStudy(courseid + "," + sub_id + "," + note_id + "," + practise_id + "," + class_id + "," + tv_title.getText().toString().trim());

                        // Only this step of the chain marks the whole page as loaded.
                        Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Success, CouresPractiseActivity.this);
                    } else {
                        Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresPractiseActivity.this);
                    }
                } else {
                    Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresPractiseActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Tools.setLoading(CouresPractiseActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresPractiseActivity.this);
            }
        });
    }

    //横屏
    public void changeToLandscape() {
        // Swaps the measured sizes for the box, e.g. a 1080x1920 measurement gives a 1920-wide,
        // 1080-high box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(h, w);
        rl.setLayoutParams(params);
        // Saves the position before the orientation request so onPrepared can return to it if the
        // player is prepared again.
        stopPosition = videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        img_full.setVisibility(View.GONE);
    }

    //竖屏
    public void changeToPortrait() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, adjusted_h);
        rl.setLayoutParams(params);
        // Restores the 16:9 portrait box computed in initPolyv.
        stopPosition = videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        img_full.setVisibility(View.VISIBLE);
    }

    //判断是否竖屏
    private boolean isScreenPortrait() {
        // Reads the current configuration rather than the requested orientation used elsewhere in
        // onClick.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:   //播放器控制栏的返回按钮
                // In landscape the control bar's back button goes to the controller instead of
                // closing the page.
                if (!isScreenPortrait()) {
                    mediaController.setLandscape();
                } else {
                    finish();
                }
                break;


            case R.id.img:  //任务图片
                // getRequestedOrientation returns the value last set, so a tap on a slide switches
                // only after changeToPortrait has requested portrait.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    changeToLandscape();
                }
                break;


            case R.id.img_back:
                // img_back first leaves a requested landscape and only finishes the activity when
                // landscape was not requested.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    changeToPortrait();
                } else {
                    this.finish();
                }
                break;
            // Both refresh buttons of the error overlay restart the full three-request chain.
            case R.id.tv_error_refresh:   //有网络 刷新
                getCouresPracties();
                break;

            case R.id.tv_not_net_refresh:   //无网络 刷新
                getCouresPracties();
                break;

            case R.id.tv_ppt:   //点击PPT 切换按钮
                // 暂停播放器
                MobclickAgent.onEvent(this, "kcsx_rw");
                // Pauses and hides the player before showing the slide pager full-screen in
                // landscape.
                videoview.pause();
                mediaController.hide();
                // 设置不可见
                videoview.setVisibility(View.GONE);
                rl_ppt.setVisibility(View.VISIBLE);
                //PPT横屏播放
                changeToLandscape();
                break;

            case R.id.tv_go_commend:   // 弹出评价框
                // Opens the rating dialog for this practice and class; the focus-change handler
                // refreshes the status once the dialog is gone.
                DialogCommend.show(CouresPractiseActivity.this,practise_id,class_id);
                break;

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MyApplication) getApplication()).removeActivity(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        //解锁
        if (wakeLock != null) {
            // The lock may already be released by onPause; without reference counting a second
            // release is allowed.
            wakeLock.release();
        }
        if (videoview != null) {
            // Frees the player's resources when the activity ends.
            videoview.release(true);
        }
    }

    /**
     * Pauses a playing video when a call rings or is answered; returning to idle does not resume
     * playback.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 通话中状态
                    if (videoview != null && videoview.isPlaying()) {
                        videoview.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 电话铃声响起状态
                    if (videoview != null && videoview.isPlaying()) {
                        videoview.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 无任何状态
                    break;
            }
        }
    }
}
