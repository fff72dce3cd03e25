/*
 * Shows one course module: it loads the module's node list, then the user's study state, and
 * drives a video view and a tip overlay from that state. onCreate runs initView, which builds the
 * player in initPolyv and calls getCourseModule. That response builds a NotesAdapter and chains
 * into getNoteState, which picks nowNode and nextNode and calls setTip. List rows and overlay
 * buttons go through onItemClick and onClick, which move nowNode and nextNode and then call play
 * or open the exercise dialog. onPrepared sends a study-start record, completion sends a finish
 * record whose success reloads state, and stopPosition carries the resume point across pauses and
 * rotations.
 */
package com.evnodor.kaikeba;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.evnodor.kaikeba.adapter.NotesAdapter;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogDownLoad;
import com.evnodor.kaikeba.dialog.DialogH5Exercise;
import com.evnodor.kaikeba.dialog.DialogShare;
import com.evnodor.kaikeba.dialog.DialogSignUp;
import com.evnodor.kaikeba.fragment.MyCouresFragment;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.NodeInfo;
import com.evnodor.kaikeba.model.NoteStateInfo;
import com.evnodor.kaikeba.model.NoteStudyStateInfo;
import com.evnodor.kaikeba.model.inmodel.SetStudyStateInModel;
import com.evnodor.kaikeba.model.inmodel.statistics.MainVisitsInfo;
import com.evnodor.kaikeba.model.inmodel.statistics.SectionVisitsInfo;
import com.evnodor.kaikeba.model.outmodel.GetCouresModuleOutModel;
import com.evnodor.kaikeba.model.outmodel.GetNoteStateOutModel;
import com.evnodor.kaikeba.model.outmodel.GetShareContentOutModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.polyv.MediaController;
import com.evnodor.kaikeba.sqlite.DBStatisticsOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.StringTools;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.MyListView;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays the videos and exercises of one course module, identified by courseid and subid. It tracks
 * the user's progress through the module's nodes and shows a tip overlay. The overlay's tv_play
 * button starts, resumes or advances playback, or sends the user to sign-up or login.
 */
public class CouresStudyActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Both come from the launching intent, defaulting to 0, and are formatted into the request
     * paths. onSaveInstanceState stores them so a recreated activity asks for the same module.
     */
    private int courseid;
    private int subid;
    /**
     * Primary overlay button. Its label and its action in onClick both follow the last setTip
     * call: the sign-up dialog when btn_type is 1, the login screen when it is 2, otherwise start,
     * continue or advance.
     */
    private TextView tv_play;
    /**
     * setTip makes this button visible only for tips 3 and 5. Every other tip hides it, including
     * tip 4, which still sets its text.
     */
    private TextView tv_again_play;
    /**
     * Holds the module title from the module response. setStudyState reads it back, trimmed, for
     * the last-study strings and the finish event, so it must be filled before a finish is
     * reported.
     */
    private TextView tv_title;
    private TextView tv_description;
    /**
     * Shows one lecturer name: the first one after each module load, then the one at the clicked
     * row's index in onItemClick.
     */
    private TextView tv_lecture;
    /**
     * Row clicks go to onItemClick. The adapter behind the list is swapped on every successful
     * load.
     */
    private MyListView listView;
    /**
     * Wraps out.data.nodes and supplies node lookups (getItem, getNextNode), the play highlight
     * and the downloadable-video checks. It is replaced, not updated, on each successful load, and
     * onDestroy clears it and sets it to null.
     */
    private NotesAdapter adapter;
    /**
     * Shared store for login state, user token, the mobile-data play-tip flags and the last-study
     * strings. It is read on the click, request and playback paths, so a login change counts at
     * the next check without a reload.
     */
    private DataManager dataManager;
    /**
     * Local statistics store. initView writes the visit records into it once per creation.
     */
    private DBStatisticsOpenHepler dbStatisticsOpenHepler;
    /**
     * Intent extra keys. onCreate reads int extras under them, and Coures_ID is reused when
     * starting H5ConsultActivity.
     */
    public final static String Coures_ID = "Coures_ID";
    public final static String Sub_ID = "Sub_ID";
    private static final String TAG = "CouresStudyActivity";
    private MyVolley volley;
    /**
     * Download button. It starts disabled and is enabled only from
     * adapter.isNoFinishVidData(buy_type): after each load and when focus returns.
     */
    ImageView tv_down_load;
    private ExecutorService threadPool = Executors.newFixedThreadPool(1);
    private DWMediaPlayer player;
    int position;
    boolean isPrepared;

    /**
     * Tip overlay over the video. Its click listener sends taps to onClick, where no case matches
     * its id, so a tap on the overlay does nothing and the clickable view consumes it.
     */
    private RelativeLayout ll_tip;
    /**
     * Tip text. Tips 2 and 3 build it from nowNode.title and nextNode.title, and the other visible
     * tips use string resources.
     */
    private TextView tv_tip;
    public static boolean isRefresh;
    /**
     * Application object. onCreate uses it to reset the DRM server and to register this activity,
     * and onDestroy removes the activity again.
     */
    private MyApplication myApplication;

    /**
     * Set only by getNoteState when nowNode is unfinished (tip 2). onItemClick and the tv_play
     * continue paths clear it. The setStudyState parameter with the same name is a separate value.
     */
    private boolean isStart = false;
    /**
     * Written only by setTip and read only by the tv_play and tv_again_play cases of onClick.
     */
    private int btn_type = 0; // 0 正常播放，1 报名，2 登录

    // PolyvVideoView
    private IjkVideoView videoview = null;
    /**
     * Created in initPolyv and bound to videoview. onKeyDown, onConfigurationChanged and onClick
     * use it without a null check, so they rely on initPolyv having run in onCreate.
     */
    private MediaController mediaController = null;
    /**
     * Handed to videoview as its buffering indicator. The progress bar inside it is sized in
     * initPolyv.
     */
    private RelativeLayout loadingprogress = null;
    private ProgressBar progressBar = null;
    /**
     * Screen width and height in pixels from the first measurement. changeToLandscape uses them
     * swapped, h by w, for the video container.
     */
    int w = 0;
    int h = 0;
    /**
     * Portrait video height: w at 16:9, rounded up. changeToPortrait reuses it.
     */
    int adjusted_h = 0;
    /**
     * Video container. initPolyv, changeToLandscape and changeToPortrait set its size.
     */
    private RelativeLayout rl = null;

    /**
     * Resume point taken from videoview.getCurrentPosition. onPause, both orientation changes, the
     * download button and the network receiver write it. play() resets it to 0, and onPrepared
     * reads it to choose between seeking and a start record.
     */
    private int stopPosition = 0;
    PowerManager powerManager = null;
    /**
     * Null when creation in onCreate failed, so every use checks for null first.
     */
    PowerManager.WakeLock wakeLock = null;

    /**
     * onResume never clears this flag. It stays true from an onPause with nothing playing until
     * the next onPrepared consumes it.
     */
    private boolean isOnresume = false;
    private boolean isStop = false;

    private int studylevel = 0; // 用户学习状态
    /**
     * Purchase state from getNoteState, 0 until that sets it. While it is 0, nodes with free 0
     * other than the first give the sign-up tip, and the adapter also uses it to pick downloadable
     * videos.
     */
    private int buy_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        getWindow().setBackgroundDrawable(null);

        myApplication = (MyApplication) getApplication();
        myApplication.getDRMServer().reset();
        // Reports the app start to the push SDK each time this screen is created.
        PushAgent.getInstance(this).onAppStart();
        ((MyApplication) getApplication()).addActivity(this);

        ImageLoader.getInstance().clearCache();
        volley = MyVolley.getInstance(this);
        dataManager = DataManager.getInstance(this);

        Intent intent = getIntent();
        // A missing extra gives 0 and the requests still run with it: courseid 0 and subid 0 ask
        // for /v2/courses/0/node/0.
        courseid = intent.getIntExtra(Coures_ID, 0);
        subid = intent.getIntExtra(Sub_ID, 0);
        // subids is a "/"-separated list. When the extra is absent, subs stays null.
        subids = intent.getStringExtra("subids");
        if (subids != null) {
            subs = subids.split("/");
        }
        // initView already starts the module request, so the wake lock and the receiver below are
        // set up while that request is pending.
        initView();
        try {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Keeps the screen bright while studying: onPause releases the lock and onResume
            // takes it again. The lock is not reference-counted, so a single release frees it. If
            // creation throws, wakeLock stays null and the lifecycle methods skip it.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "my walk");
            wakeLock.setReferenceCounted(false);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            wakeLock = null;
        }

        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        receiver = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

    }

    /**
     * Binds the views and routes their clicks to this activity, builds the player, then starts the
     * module request and records the visits. initPolyv runs before the request starts, so
     * videoview and mediaController exist before any response calls setTip.
     */
    private void initView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_down_load = (ImageView) findViewById(R.id.tv_down_load);
        tv_lecture = (TextView) findViewById(R.id.tv_lecture);
        listView = (MyListView) findViewById(R.id.list);
        ll_tip = (RelativeLayout) findViewById(R.id.ll_tip);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_play = (TextView) findViewById(R.id.tv_play);
        tv_again_play = (TextView) findViewById(R.id.tv_again_play);

        // tv_again_play, tv_play, tv_down_load, ll_tip and the header buttons all share onClick,
        // whose switch tells them apart by view id.
        tv_again_play.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        tv_down_load.setOnClickListener(this);
        tv_play.setOnClickListener(this);

        ll_tip.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        // loading_back shares the img_back case in onClick: the player is released and the
        // activity finishes.
        findViewById(R.id.loading_back).setOnClickListener(this);

        initPolyv();

        // Kept disabled until an adapter exists, because the tv_down_load case in onClick calls
        // adapter.getVidoData for logged-in users without a null check.
        tv_down_load.setEnabled(false);
        getCourseModule();
        dbStatisticsOpenHepler = new DBStatisticsOpenHepler(this);
        // A section visit is logged for every user. A course visit with a Unix-second timestamp is
        // logged only when logged in.
        dbStatisticsOpenHepler.addStatistic(
                DBStatisticsOpenHepler.TYPE_3_section_visits_g, new SectionVisitsInfo(
                        courseid, subid, 1));
        if (dataManager.getLoginState()) {
            MainVisitsInfo mainVisitsInfo = new MainVisitsInfo(courseid, 1,
                    System.currentTimeMillis() / 1000);
            dbStatisticsOpenHepler.addStatistic(
                    DBStatisticsOpenHepler.TYPE_4_learn_visits_u, mainVisitsInfo);
        }

    }

    // PolyvVideoView
    private void initPolyv() {
        // Sizes the portrait video area and the loading spinner, then wires the player listeners
        // and the media controller. These listeners share stopPosition, isOnresume, nowNode and
        // nextNode with the click paths, so a change to how those fields are set affects both.
        Point point = new Point();

        getWindowManager().getDefaultDisplay().getSize(point);
        // w and h are read once at startup. The layouts built from them assume the activity starts
        // in portrait.
        w = point.x;
        h = point.y;
        // Gives the video area a 16:9 height, rounded up. A 1080 px wide screen gives ceil(607.5)
        // = 608.
        adjusted_h = (int) Math.ceil(w / 1.7777778F);
        rl = (RelativeLayout) findViewById(R.id.rl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, adjusted_h);
        rl.setLayoutParams(layoutParams);
        videoview = (IjkVideoView) findViewById(R.id.videoview);
        loadingprogress = (RelativeLayout) findViewById(R.id.loadingprogress);

        progressBar = (ProgressBar) findViewById(R.id.loadingp1);
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        // The bitmap is decoded only to size the progress bar to the drawable, then recycled.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loding_00000);
        lp.width = bitmap.getWidth();
        lp.height = bitmap.getHeight();
        progressBar.setLayoutParams(lp);
        bitmap.recycle();

        // videoview shows loadingprogress while buffering. The progressBar inside it is sized just
        // below.
        videoview.setMediaBufferingIndicator(loadingprogress);
        // Layout mode 1 is applied here, again on each prepare and after each configuration
        // change. The controller's scale choice therefore lasts only until the next of those
        // events.
        videoview.setVideoLayout(1);

        videoview.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoview.setVideoLayout(1);
                // onPause sets isOnresume when nothing was playing. A video that finishes
                // preparing after that is paused at once instead of starting on its own. The flag
                // is consumed here.
                if (isOnresume) {
                    isOnresume = false;
                    videoview.pause();
                }
                ConnectServer.Print("开始播放");
                // stopPosition is above zero only when playback is being resumed after a pause, a
                // rotation or the download dialog. play() sets it back to 0. So the study-start
                // record is sent only when a node begins from the start, not on every re-prepare.
                if (stopPosition > 0) {
                    Log.d(TAG, "seek to stopPosition:" + stopPosition);
                    ConnectServer.Print("播放到：" + stopPosition);
                    videoview.seekTo(stopPosition);
                } else {
                    //开始播放
                    setStudyState(true);
                }

            }

        });

        videoview.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                ConnectServer.Print("播放完毕");
                // changeToPortrait also stores the end position in stopPosition. play() clears it
                // before the next node loads, so that node still gets a start record.
                if (!isScreenPortrait()) {
                    changeToPortrait();
                }
                if (dataManager.getLoginState()) {
                    // Logged-in users get the next-node tip (3) or the end-of-module tip (4), plus
                    // a finish record. Guests get the login tip (6) and no record; setStudyState
                    // would send nothing for them anyway.
                    setTip(nextNode != null ? 3 : 4);
                    //下课
                    setStudyState(false);
                } else {
                    setTip(6);
                }
            }
        });

        // 设置播放状态监听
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
        videoview.setOnPlayPauseListener(new PolyvVideoView.OnPlayPauseListener() {

            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            // This completion only pins the controller's progress bar at its maximum. Tips and
            // finish records come from the completion listener above.
            @Override
            public void onCompletion() {
                //结束播放
                mediaController.setProgressMax();
            }
        });

        mediaController = new MediaController(this, false);
        mediaController.setIjkVideoView(videoview);
        mediaController.setAnchorView(videoview);
        // The R.id.back and R.id.share cases in onClick are not wired in initView. Clicks with
        // those ids reach onClick through this listener.
        mediaController.setBackShareListener(this);
        videoview.setMediaController(mediaController);

        // 切换横屏竖屏监听
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {

            @Override
            public void onPortrait() {
                changeToLandscape();

            }

            @Override
            public void onLandscape() {
                changeToPortrait();
            }
        });

        // 缩放比例切换监听
        mediaController
                .setOnVideoChangeListener(new MediaController.OnVideoChangeListener() {
                    @Override
                    public void onVideoChange(int which) {
                        videoview.setVideoLayout(which);
                        switch (which) {
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoview != null && videoview.isPlaying()) {
            // The position is saved only when a video is actually playing. Otherwise isOnresume is
            // set, so a video still preparing is paused when ready.
            stopPosition = videoview.getCurrentPosition();
            videoview.pause();

        } else {
            isOnresume = true;
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        // The page name must match the onPageStart call in onResume, so the analytics SDK can pair
        // the two.
        MobclickAgent.onPageEnd("课程(自学)");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        MobclickAgent.onPageStart("课程(自学)");
        MobclickAgent.onResume(this);
        // The tracking SDK is initialised on every resume, so it is ready before any finish event
        // is sent from this screen.
        ZhugeSDK.getInstance().init(getApplicationContext());
        // isRefresh is static and set from outside. It is consumed here, so each request causes
        // one reload.
        if (isRefresh) {
            isRefresh = false;
            getCourseModule();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the ids survive recreation. onRestoreInstanceState reloads everything else from the
        // server.
        outState.putInt("courseid", courseid);
        outState.putInt("subid", subid);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate has already requested the module with the intent's ids, so a restored activity
        // sends a second module request with the saved ids.
        courseid = savedInstanceState.getInt("courseid");
        subid = savedInstanceState.getInt("subid");
        getCourseModule();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // Focus also returns when a dialog shown over this screen closes, so the delayed adapter
        // refresh runs after each such dialog as well.
        if (hasFocus) {
            if (adapter != null) {
                // Adapter state and the download button are refreshed 500 ms after focus returns,
                // for example after the download dialog closes.
                mHander.postDelayed(refreshStateRunnable, 500);
            }
            // isStop comes only from the download button. When focus returns, the current vid is
            // set again between pause and resume.
            if (isStop) {
                isStop = false;
                if (videoview != null) {
                    videoview.pause();
                    // nowNode is set here: isStop is raised only while a video plays, and a vid is
                    // loaded by play() only after a node has been chosen.
                    videoview.setVid(nowNode.vid);
                    videoview.resume();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when the activity handles configuration changes itself instead of being
        // recreated. The container size was already set before the rotation was requested.
        videoview.setVideoLayout(1);
        mediaController.hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The media controller gets each key first. If it consumes the key, the activity never
        // sees it.
        if (mediaController.dispatchKeyEvent(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super starts finishing the activity. The player is released at once, before onPause and
        // onDestroy run.
        super.onBackPressed();
        if (videoview != null) {
            videoview.release(true);
        }
    }

    /**
     * Created with the activity on the main thread, so posted runnables may touch views.
     */
    private Handler mHander = new Handler();
    /**
     * Posted by onWindowFocusChanged. It uses whichever adapter exists when it runs, so a reload
     * during the 500 ms delay is picked up, and it does nothing once onDestroy has set adapter to
     * null.
     */
    private Runnable refreshStateRunnable = new Runnable() {

        @Override
        public void run() {
            if (adapter != null && tv_down_load != null) {
                adapter.refreshState();
                // The download button is enabled only when the adapter reports video data for the
                // current buy_type.
                boolean isVid = adapter.isNoFinishVidData(buy_type);
                tv_down_load.setEnabled(isVid);
            }
        }
    };

    /**
     * Names in lectures_mini order. onItemClick shows the entry at the clicked row's index, so
     * names are matched to rows by position.
     */
    List<String> lecturerNames = new ArrayList<String>();
    String subids;
    String[] subs ;

    /**
     * Last parsed module response. getNoteState writes statuses into out.data.nodes and rebuilds
     * the adapter from it, so state can only be applied after a successful module load.
     */
    GetCouresModuleOutModel out;

    /**
     * Requests the module, fills title, description and lecturer, builds a first adapter, then
     * chains into getNoteState. This activity is passed to Tools.setLoading as click listener, and
     * the two refresh cases in onClick call this method again.
     */
    private void getCourseModule() {
        Tools.setLoading(this, getWindow().getDecorView(), Tools.Loading, this);
        // For example, courseid 12 and subid 34 request "/v2/courses/12/node/34".
        volley.quest(MyVolley.GET, String.format("/v2/courses/%s/node/%s", courseid, subid),
                null, dataManager.getUser_Token(), false, this,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        out = MapperUtil.JsonToT(CouresStudyActivity.this
                                , response.toString(), GetCouresModuleOutModel.class);
                        // A failed check and a missing data object both show the server-error
                        // state. Request failures show the network-error state.
                        if (Tools.isOK(CouresStudyActivity.this, out, false)) {
                            if (out.data != null) {
                                tv_title.setText(out.data.title);

                                tv_description.setText(out.data.description);

                                // The description row is removed from the layout when
                                // StringTools.isEmpty reports no text.
                                tv_description.setVisibility(StringTools.isEmpty(out.data.description) ? View.GONE : View.VISIBLE);
                                if (out.data.lectures_mini != null) {
                                    String name = "";
                                    for (int i = 0; i < out.data.lectures_mini.size(); i++) {
                                        name += out.data.lectures_mini.get(i) + "   ";
                                        lecturerNames.add(out.data.lectures_mini.get(i));
                                    }

                                    if (lecturerNames.size() != 0) {
                                        // Only the first lecturer is shown at load. Other names
                                        // appear only through onItemClick.
                                        tv_lecture.setText(lecturerNames.get(0));
                                    }
                                }
                                // This first adapter is built before study state is known, and
                                // getNoteState replaces it. The loading overlay is only cleared by
                                // getNoteState.
                                adapter = new NotesAdapter(CouresStudyActivity.this, out.data.nodes, subid);
                                listView.setAdapter(adapter);
                                // The download button is set from this first adapter too, so it
                                // reflects the module even if the state request fails.
                                boolean isVid = adapter.isNoFinishVidData(buy_type);
                                tv_down_load.setEnabled(isVid);
                                getNoteState();
                            } else {
                                Tools.setLoading(CouresStudyActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresStudyActivity.this);
                            }
                        } else {
                            Tools.setLoading(CouresStudyActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresStudyActivity.this);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Tools.setLoading(CouresStudyActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresStudyActivity.this);
                    }
                });
    }

    /**
     * Applies the user's study state to the list and the overlay. For logged-in users the server
     * statuses set nowNode, nextNode, buy_type and the tip. It also runs after each finish record
     * and when the advancing exercise dialog closes.
     */
    private void getNoteState() {
        if (!dataManager.getLoginState()) {
            // Guest path: no request is made. The first node becomes nextNode and the start tip
            // (1) is shown. The adapter must hold at least one node.
            nextNode = adapter.getItem(0);
            setTip(1);
            adapter.refreshState();
            boolean isVid = adapter.isNoFinishVidData(buy_type);
            tv_down_load.setEnabled(isVid);
            Tools.setLoading(this, getWindow().getDecorView(), Tools.Load_Success, CouresStudyActivity.this);
            return;
        }
        // For example, courseid 12 and subid 34 request /v2/study/12/node/34 with the user token.
        volley.quest(MyVolley.GET,
                String.format("/v2/study/%s/node/%s", courseid, subid), null,
                dataManager.getUser_Token(), false, this,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GetNoteStateOutModel out = MapperUtil.JsonToT(
                                CouresStudyActivity.this, response.toString(),
                                GetNoteStateOutModel.class);
                        if (Tools.isOK(CouresStudyActivity.this, out, false)) {
                            // All three must be present. Otherwise the server-error state is
                            // shown, and nowNode, nextNode and buy_type keep their previous
                            // values.
                            if (out.data != null
                                    && out.data.statuss != null 
                                    && adapter != null) {
                                // 设置学习状态

                                studylevel = out.data.studylevel;
                                buy_type = out.data.buytype;
                                statuss = out.data.statuss;

                                // nowNode is the node the adapter picks from the statuses. When it
                                // is null, no node has been started: the start tip is shown and
                                // tv_play will start nextNode.
                                nowNode = adapter.setState(out.data.statuss);
                                if (adapter != null) {
                                    adapter.refreshState();
                                }
                                nextNode = adapter.getNextNode(nowNode);
                                if (nowNode == null) {
                                    setTip(1);
                                } else {
                                    // 如果当前状态结束
                                    if (nowNode.status == 2) {
                                        if (nextNode != null) {
                                            setTip(3);
                                        } else {
                                            setTip(4);
                                        }
                                    } else {
                                        isStart = true;
                                        setTip(2);
                                    }
                                }

                                // Each returned status is copied onto the node at the same index.
                                // So statuss must be in node order and no longer than
                                // out.data.nodes. The adapter is then rebuilt so the list is drawn
                                // from the updated nodes.
                                for (int i = 0; i < out.data.statuss.size(); i++) {
                                    CouresStudyActivity.this.out.data.nodes
                                            .get(i).nodeStatus = out.data.statuss
                                            .get(i).status;
                                    ConnectServer.Print("每个节点的观看状态=====" + out.data.statuss.get(i).status);
                                }
                                adapter = new NotesAdapter(
                                        CouresStudyActivity.this,
                                        CouresStudyActivity.this.out.data.nodes,
                                        subid);
                                listView.setAdapter(adapter);
                                boolean isVid = adapter
                                        .isNoFinishVidData(buy_type);
                                tv_down_load.setEnabled(isVid);
                                Tools.setLoading(CouresStudyActivity.this, getWindow().getDecorView(), Tools.Load_Success, CouresStudyActivity.this);
                            } else {
                                Tools.setLoading(CouresStudyActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresStudyActivity.this);
                            }
                        } else {
                            Tools.setLoading(CouresStudyActivity.this, getWindow().getDecorView(), Tools.Load_Severce_Error, CouresStudyActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Tools.setLoading(CouresStudyActivity.this, getWindow().getDecorView(), Tools.Load_Net_Error, CouresStudyActivity.this);
                    }
                });
    }

    /**
     * The parameter shadows the isStart field. Here true means a start record and false a finish
     * record, and the field is neither read nor changed.
     */
    private void setStudyState(final boolean isStart) {
        List<NoteStudyStateInfo> list = new ArrayList<NoteStudyStateInfo>();
        // Nothing is sent for guests or when no node is selected. Times are Unix seconds: a start
        // record has 0 as its end, a finish record has 0 as its start. For example, a clock of
        // 1234567 ms is sent as 1234.
        if (nowNode != null && dataManager.getLoginState()) {
            if (isStart) {
                //添加上课
                list.add(new NoteStudyStateInfo(nowNode.nodeid, System.currentTimeMillis() / 1000, 0L));
            } else {
                //添加下课
                list.add(new NoteStudyStateInfo(nowNode.nodeid, 0L, System.currentTimeMillis() / 1000));

                //下课时要跟踪课时时长，课时id，课程id，模块名称
                JSONObject properties = new JSONObject();
                try {
                    properties.put("课时时长", nowNode.duration);
                    properties.put("课时序号", nowNode.nodeid);
                    properties.put("课程id", courseid);
                    properties.put("模块名称", tv_title.getText().toString().trim());
                    ZhugeSDK.getInstance().onEvent(getApplicationContext(), "看完课时", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // The single record is wrapped and posted as the request body. For example, courseid
            // 12 posts to /v2/study/12/video.
            SetStudyStateInModel in = new SetStudyStateInModel(list);
            volley.quest(MyVolley.POST,
                    String.format("/v2/study/%s/video", courseid),
                    in.toString(), dataManager.getUser_Token(), false, this,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            OutputBaseModel out = MapperUtil.JsonToT(
                                    CouresStudyActivity.this, response.toString(),
                                    OutputBaseModel.class);
                            if (Tools.isOK(CouresStudyActivity.this, out, false)) {
                                // Raises the static refresh flag on MyCouresFragment, the same
                                // pattern as this class's own isRefresh.
                                MyCouresFragment.isRefresh = true;
                                // Both values use the form "courseid,subid,title". For example,
                                // course 12, section 34 and title "Intro" give "12,34,Intro".
                                dataManager.setLastStudyVideo(courseid + "," + subid + "," + tv_title.getText().toString().trim());
                                dataManager.setLastStudy(courseid + "," + subid + ","  + tv_title.getText().toString().trim());
                                // Only a finish reloads node state, so the list and tip pick up
                                // the node's new status. A start changes nothing on screen.
                                if (!isStart) {
                                    getNoteState();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {

                        // A failed report is dropped, with no retry and no message.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        }
    }

    /**
     * 分享
     */
    private void getShareContent() {
        // No user token is sent. The dialog opens only when data is present, and errors are
        // silent.
        volley.quest(MyVolley.GET, "/v2/content/cshare?sectionid=" + subid,
                null, null, true, this, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GetShareContentOutModel out = MapperUtil.JsonToT(
                                CouresStudyActivity.this, response.toString(),
                                GetShareContentOutModel.class);
                        // For example, subid 34 requests /v2/content/cshare?sectionid=34.
                        // DialogShare receives the whole parsed response, not only its data.
                        if (Tools.isOK(CouresStudyActivity.this, out, false)) {
                            if (out.data != null) {
                                DialogShare.show(CouresStudyActivity.this, out);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    public void changeToLandscape() {
        // The swapped size fills the screen after rotating. The position is saved so onPrepared
        // can seek back to it if the video prepares again.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, w);
        rl.setLayoutParams(layoutParams);
        stopPosition = videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Restores the portrait container size computed in initPolyv and stores the position,
     * mirroring changeToLandscape. Completion in landscape also comes through here.
     */
    public void changeToPortrait() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, adjusted_h);
        rl.setLayoutParams(layoutParams);
        stopPosition = videoview.getCurrentPosition();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Reads the current resource configuration, so a requested rotation shows here only after the
     * configuration has changed.
     */
    private boolean isScreenPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
     * minimum size.
     */
    public void setDrawable(TextView v, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // Only the right-hand drawable is set. Passing null clears the left, top and bottom ones.
        v.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Handles a list row: it pauses the player and updates the lecturer label, then chooses by
     * login, purchase and node type. The outcome is the login tip, the sign-up tip, playing the
     * row's video or opening its exercise. Each path that plays or opens a node assigns nowNode,
     * recomputes nextNode from it, clears isStart and highlights the row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int index,
                            long id) {
        MobclickAgent.onEvent(this, "kslist");
        if (videoview != null) {
            // Paused before any branch, so a click that ends in a tip or a cancelled dialog still
            // leaves playback paused.
            videoview.pause(true);
        }

        // The lecturer label follows the item index, but only when lectures_mini has an entry at
        // that index.
        if (lecturerNames.size() >= index + 1) {
            tv_lecture.setText(lecturerNames.get(index));
        }

        if (adapter != null) {

            // Guests may open only the first item. Any other item is highlighted and the login tip
            // is shown.
            if (!dataManager.getLoginState() && index != 0) {
                // A guest's nowNode and nextNode stay as they were, so only the highlight moves.
                // After tip 6, tv_play is in login mode.
                adapter.setPlay(adapter.getItem(index).nodeid);
                setTip(6);
            } else {
                // Without a purchase (buy_type 0), items not marked free, except the first, show
                // the sign-up tip. nowNode and nextNode still move, so advancing continues from
                // that item.
                if (buy_type == 0 && adapter.getItem(index).free == 0 && index != 0) {
                    nowNode = adapter.getItem(index);
                    nextNode = adapter.getNextNode(nowNode);
                    isStart = false;
                    adapter.setPlay(nowNode.nodeid);
                    setTip(5);
                } else {
                    // Only type "video" plays in the player. Any other type is opened as an
                    // exercise.
                    if ("video".equals(adapter.getItem(index).type)) {
                        // Off Wi-Fi, with the play tip enabled and the item's state not 2, a
                        // confirm dialog is shown while isPlayTipFirst holds. Confirming clears
                        // that flag, so later mobile-network plays start without asking. The
                        // cancel side has no listener, so cancelling leaves the selection
                        // unchanged.
                        if (!NetworkUtils.isWifiConnected(this) && dataManager.isPlayTip() && adapter.getItem(index).state != 2) {
                            // When isPlayTipFirst is already false, the same off-Wi-Fi case plays
                            // at once without a dialog.
                            if (dataManager.isPlayTipFirst()) {
                                DialogCustomAlert_Title
                                        .getIstance(
                                                this,
                                                Tools.String(this,
                                                        R.string.wenxin_tip),
                                                Tools.String(this,
                                                        R.string.is_3G_play),
                                                Tools.String(this,
                                                        R.string.no),
                                                Tools.String(this,
                                                        R.string.play),
                                                false,
                                                null, new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        // The dialog is dismissed first, and the selection
                                                        // changes only on confirm.
                                                        Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                                        dataManager
                                                                .setIsPlayTipFrist(false);
                                                        nowNode = adapter
                                                                .getItem(index);
                                                        nextNode = adapter
                                                                .getNextNode(nowNode);
                                                        isStart = false;

                                                        adapter.setPlay(nowNode.nodeid);

                                                        // Tip 0 is the only tip that hides the overlay
                                                        // without pausing, so playback can start once the
                                                        // vid loads.
                                                        setTip(0);
                                                        play(nowNode);

                                                    }

                                                });
                            } else {
                                nowNode = adapter.getItem(index);
                                nextNode = adapter.getNextNode(nowNode);
                                isStart = false;

                                adapter.setPlay(nowNode.nodeid);

                                setTip(0);
                                play(nowNode);

                            }

                        } else {
                            // Reached on Wi-Fi, with the play tip turned off, or for a row whose
                            // state is 2.
                            nowNode = adapter.getItem(index);
                            nextNode = adapter.getNextNode(nowNode);
                            isStart = false;

                            adapter.setPlay(nowNode.nodeid);

                            setTip(0);
                            play(nowNode);
                        }
                    } else {
                        // Non-video items open the exercise dialog instead of the player. The tip
                        // is set 500 ms later.
                        nowNode = adapter.getItem(index);
                        nextNode = adapter.getNextNode(nowNode);
                        isStart = false;

                        adapter.setPlay(nowNode.nodeid);

                        DialogH5Exercise.show(this, courseid, nowNode.nodeid,
                                nowNode.title);
                        // The delayed tip reads nextNode when it runs 500 ms later, so a selection
                        // made in between decides which tip appears.
                        mHander.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setTip(nextNode == null ? 4 : 3);
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so share callbacks complete.
        UMShareAPI.get(CouresStudyActivity.this).onActivityResult(
                requestCode, resultCode, data);

    }

    /**
     * Dispatches clicks by view id: header and controller back and share, the overlay buttons,
     * download and the loading-screen retries. The tv_play case acts on btn_type, nowNode,
     * nextNode and isStart, and its video branches repeat the off-Wi-Fi confirm pattern from
     * onItemClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:// 分享
                MobclickAgent.onEvent(this, "kcbf_fx");
                // In landscape the controller's setLandscape runs before the share request. The
                // back case uses the same call instead of leaving.
                if (!isScreenPortrait()) {
                    mediaController.setLandscape();
                }
                getShareContent();
                break;
            // The header share icon records the same event but skips the orientation check.
            case R.id.img_share:// 分享

                MobclickAgent.onEvent(this, "kcbf_fx");
                getShareContent();
                break;
            case R.id.back:// 横屏时切回竖屏，否则退出
                if (!isScreenPortrait()) {
                    mediaController.setLandscape();
                } else {
                    // In portrait, back records its event, releases the player and finishes, as
                    // the header arrow does.
                    MobclickAgent.onEvent(this, "kcbf_back");
                    if (videoview != null) {
                        videoview.release(true);
                    }
                    finish();
                }
                break;
            case R.id.img_back:// 退出
            case R.id.loading_back:// 退出
                if (videoview != null) {
                    videoview.release(true);
                }
                finish();
                break;
            case R.id.tv_again_play://重播
                // In normal mode (tip 3) tv_again_play replays nowNode. In sign-up mode (tip 5) it
                // opens the consult page instead.
                if (btn_type == 0) {
                    // With no nowNode, the button does nothing.
                    if (nowNode != null) {
                        if ("video".equals(nowNode.type)) {
                            // Same off-Wi-Fi check as a row click, applied to nowNode. A replay
                            // starts from 0 because play resets stopPosition.
                            if (!NetworkUtils.isWifiConnected(this) && dataManager.isPlayTip() && nowNode.state != 2) {
                                if (dataManager.isPlayTipFirst()) {
                                    DialogCustomAlert_Title
                                            .getIstance(
                                                    this,
                                                    Tools.String(this,
                                                            R.string.wenxin_tip),
                                                    Tools.String(
                                                            this,
                                                            R.string.is_3G_play),
                                                    Tools.String(this,
                                                            R.string.no),
                                                    Tools.String(this,
                                                            R.string.play),
                                                    false,
                                                    null, new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                                            dataManager
                                                                    .setIsPlayTipFrist(false);
                                                            setTip(0);
                                                            play(nowNode);
                                                            adapter.setPlay(nowNode.nodeid);

                                                        }

                                                    });
                                } else {
                                    setTip(0);
                                    play(nowNode);
                                    adapter.setPlay(nowNode.nodeid);

                                }
                            } else {
                                setTip(0);
                                play(nowNode);
                                adapter.setPlay(nowNode.nodeid);

                            }
                        } else {
                            // An exercise replay opens the dialog again and leaves the overlay as
                            // it is.
                            adapter.setPlay(nowNode.nodeid);
                            DialogH5Exercise.show(this, courseid, nowNode.nodeid,
                                    nowNode.title);
                        }
                    }
                } else if (btn_type == 1) {
                    // The consult page gets a fixed location tag and the course id.
                    Intent intent = new Intent(CouresStudyActivity.this, H5ConsultActivity.class);
                    intent.putExtra("Location", "baoming-android");
                    intent.putExtra(Coures_ID, courseid);
                    startActivity(intent);
                }
                break;
            case R.id.tv_not_net_refresh:
            // Both retry buttons restart from the module request.
            case R.id.tv_error_refresh:
                getCourseModule();
                break;
            case R.id.tv_down_load:
                // Guests are sent to login. For logged-in users, playback is paused and isStop is
                // set, so onWindowFocusChanged reloads the video once focus returns.
                if (dataManager.getLoginState()) {
                    // A null list means there is nothing to download, and the press does nothing
                    // further.
                    List<NodeInfo> list = adapter.getVidoData(buy_type);
                    if (list != null) {
                        MobclickAgent.onEvent(this, "kcbf_xz");
                        if (videoview != null && videoview.isPlaying()) {
                            stopPosition = videoview.getCurrentPosition();
                            videoview.pause();
                            isStop = true;
                        }
                        // The dialog opens whether or not a video was playing. isStop is set only
                        // when one was.
                        DialogDownLoad.show(this, list, courseid);
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.tv_play:
                if (btn_type == 1) {
                    // Sign-up mode opens the sign-up dialog for this course.
                    DialogSignUp.show(this, courseid, null, 1);
                } else if (btn_type == 2) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // nowNode is null only before any node was started (tip 1). tv_play then
                    // starts nextNode.
                    if (nowNode == null && nextNode != null) {
                        if ("video".equals(nextNode.type)) {
                            // Off Wi-Fi, with the play tip on and nextNode's state not 2, the
                            // confirm dialog appears only while isPlayTipFirst holds. Otherwise
                            // the node plays directly.
                            if (!NetworkUtils.isWifiConnected(this) && dataManager.isPlayTip() && nextNode.state != 2) {
                                if (dataManager.isPlayTipFirst()) {
                                    DialogCustomAlert_Title
                                            .getIstance(
                                                    this,
                                                    Tools.String(this,
                                                            R.string.wenxin_tip),
                                                    Tools.String(
                                                            this,
                                                            R.string.is_3G_play),
                                                    Tools.String(this,
                                                            R.string.no),
                                                    Tools.String(this,
                                                            R.string.play),
                                                    false,
                                                    null, new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                                            dataManager
                                                                    .setIsPlayTipFrist(false);
                                                            setTip(0);
                                                            // nowNode must take over nextNode before nextNode is
                                                            // recomputed from it. In the other order the lookup
                                                            // would start from the old node.
                                                            nowNode = nextNode;
                                                            nextNode = adapter
                                                                    .getNextNode(nowNode);
                                                            play(nowNode);
                                                            adapter.setPlay(nowNode.nodeid);
                                                        }

                                                    });
                                } else {
                                    setTip(0);
                                    nowNode = nextNode;
                                    nextNode = adapter.getNextNode(nowNode);
                                    play(nowNode);
                                    adapter.setPlay(nowNode.nodeid);
                                }
                            } else {
                                setTip(0);
                                nowNode = nextNode;
                                nextNode = adapter.getNextNode(nowNode);
                                play(nowNode);
                                adapter.setPlay(nowNode.nodeid);

                            }
                        } else {
                            // The player is paused because the exercise opens in a dialog. The
                            // next tip is shown at once.
                            setTip(0);
                            if (videoview != null) {
                                videoview.pause();
                            }
                            DialogH5Exercise.show(this, courseid, nextNode.nodeid,
                                    nextNode.title);
                            nowNode = nextNode;
                            nextNode = adapter.getNextNode(nowNode);
                            adapter.setPlay(nowNode.nodeid);
                            setTip(nextNode == null ? 4 : 3);
                        }
                    } else if (nowNode != null) {
                        // getNoteState sets isStart for an unfinished node, so this press
                        // continues nowNode. isStart is cleared once playback starts, so the next
                        // press advances.
                        if (isStart) {
                            if ("video".equals(nowNode.type)) {
                                if (!NetworkUtils.isWifiConnected(this) && dataManager.isPlayTip() && nowNode.state != 2) {
                                    if (dataManager.isPlayTipFirst()) {
                                        DialogCustomAlert_Title
                                                .getIstance(
                                                        this,
                                                        Tools.String(
                                                                this,
                                                                R.string.wenxin_tip),
                                                        Tools.String(
                                                                this,
                                                                R.string.is_3G_play),
                                                        Tools.String(this, R.string.no),
                                                        Tools.String(this, R.string.play),
                                                        false,
                                                        null, new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                                                dataManager
                                                                        .setIsPlayTipFrist(false);
                                                                setTip(0);
                                                                isStart = false;
                                                                play(nowNode);
                                                                adapter.setPlay(nowNode.nodeid);
                                                            }

                                                        });
                                    } else {
                                        setTip(0);
                                        isStart = false;
                                        play(nowNode);
                                        adapter.setPlay(nowNode.nodeid);
                                    }
                                } else {
                                    setTip(0);
                                    isStart = false;
                                    play(nowNode);
                                    adapter.setPlay(nowNode.nodeid);
                                }
                            } else {
                                // Continuing an unfinished exercise pauses the player and opens
                                // the dialog. The next tip follows 500 ms later.
                                setTip(0);
                                isStart = false;
                                if (videoview != null) {
                                    videoview.pause();
                                }
                                DialogH5Exercise.show(this, courseid, nowNode.nodeid,
                                        nowNode.title);
                                adapter.setPlay(nowNode.nodeid);

                                mHander.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setTip(nextNode == null ? 4 : 3);
                                    }
                                }, 500);
                            }
                        } else {
                            // Advancing: a locked next node (buy_type 0, free 0) is selected but
                            // only shows the sign-up tip. When there is no next node, the activity
                            // closes.
                            if (nextNode != null) {
                                // The lock check runs before the type check, so a locked exercise
                                // is not opened either. The return skips the rest of the case.
                                if (buy_type == 0 && nextNode.free == 0) {
                                    nowNode = nextNode;
                                    nextNode = adapter.getNextNode(nowNode);
                                    adapter.setPlay(nowNode.nodeid);
                                    setTip(5);
                                    return;
                                }
                                if ("video".equals(nextNode.type)) {
                                    if (!NetworkUtils.isWifiConnected(this) && dataManager.isPlayTip() && nextNode.state != 2) {
                                        if (dataManager.isPlayTipFirst()) {
                                            DialogCustomAlert_Title
                                                    .getIstance(
                                                            this,
                                                            Tools.String(
                                                                    this,
                                                                    R.string.wenxin_tip),
                                                            Tools.String(
                                                                    this,
                                                                    R.string.is_3G_play),
                                                            Tools.String(this,
                                                                    R.string.no),
                                                            Tools.String(this,
                                                                    R.string.play),
                                                            false,
                                                            null, new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                                                    dataManager
                                                                            .setIsPlayTipFrist(false);
                                                                    setTip(0);
                                                                    nowNode = nextNode;
                                                                    nextNode = adapter
                                                                            .getNextNode(nowNode);
                                                                    play(nowNode);
                                                                    adapter.setPlay(nowNode.nodeid);
                                                                }

                                                            });
                                        } else {
                                            setTip(0);
                                            nowNode = nextNode;
                                            nextNode = adapter.getNextNode(nowNode);
                                            play(nowNode);
                                            adapter.setPlay(nowNode.nodeid);
                                        }
                                    } else {
                                        setTip(0);
                                        nowNode = nextNode;
                                        nextNode = adapter.getNextNode(nowNode);
                                        play(nowNode);
                                        adapter.setPlay(nowNode.nodeid);

                                    }
                                } else {
                                    // Only this advancing exercise path reloads state when its
                                    // dialog closes. The other places that open an exercise
                                    // register no dismiss listener.
                                    setTip(0);
                                    if (videoview != null) {
                                        videoview.pause();
                                    }
                                    DialogH5Exercise.show(this, courseid, nextNode.nodeid,
                                            nextNode.title);
                                    nowNode = nextNode;
                                    nextNode = adapter.getNextNode(nowNode);
                                    adapter.setPlay(nowNode.nodeid);
                                    mHander.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            setTip(nextNode == null ? 4 : 3);

                                        }
                                    }, 500);
                                    // Reloads node state when the exercise dialog closes, so the
                                    // list and tip reflect any progress made in it.
                                    DialogH5Exercise.mInstance
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                                @Override
                                                public void onDismiss(
                                                        DialogInterface dialog) {
                                                    getNoteState();

                                                }
                                            });
                                }

                            } else {
                                finish();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Switches the overlay between its modes: 0 hides it, 1 offers to start, 2 names nowNode, 3
     * names nextNode, 4 ends the module, 5 asks for sign-up and 6 asks for login. Any other value
     * only resets btn_type and leaves the overlay as it was.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setTip(int type) {
        // btn_type is reset before every tip. Only tip 5 (sign-up, btn_type 1) and tip 6 (login,
        // btn_type 2) make tv_play do something other than play. Every other tip, including 0,
        // puts it back in normal play mode.
        btn_type = 0;
        switch (type) {
            // Tip 0 only hides the overlay. Every other tip pauses playback first.
            case 0:
                ll_tip.setVisibility(View.GONE);
                break;
            case 1:
                if (videoview != null) {
                    videoview.pause();
                }
                // Each visible tip sets the labels of every button it shows, so the visible labels
                // always come from the current mode.
                ll_tip.setVisibility(View.VISIBLE);
                tv_again_play.setVisibility(View.GONE);
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_tip.setText(R.string.start_play_tip);
                tv_play.setText(R.string.start_play);
                break;
            case 6:
                btn_type = 2;
                if (videoview != null) {
                    videoview.pause();
                }
                ll_tip.setVisibility(View.VISIBLE);
                tv_again_play.setVisibility(View.GONE);
                RelativeLayout.LayoutParams ll2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll2.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_tip.setText(R.string.login_tip);
                tv_play.setText(R.string.login_regist);
                break;
            case 5:
                btn_type = 1;
                if (videoview != null) {
                    videoview.pause();
                }
                ll_tip.setVisibility(View.VISIBLE);
                tv_again_play.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams ll3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ll3.addRule(RelativeLayout.BELOW, R.id.tv_again_play);
                tv_tip.setText(R.string.no_sigin_up_tip);
                tv_play.setText(R.string.now_sign_up);
                tv_again_play.setText(R.string.zixun_btn);
                break;
            case 2:
                if (videoview != null) {
                    videoview.pause();
                }
                ll_tip.setVisibility(View.VISIBLE);
                tv_again_play.setVisibility(View.GONE);
                RelativeLayout.LayoutParams ll4 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll4.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Needs nowNode to be non-null. getNoteState shows tip 2 only in that case.
                tv_tip.setText("你上次学到：" + nowNode.title);
                tv_play.setText(R.string.go_play);
                break;
            case 3:
                if (videoview != null) {
                    videoview.pause();
                }
                ll_tip.setVisibility(View.VISIBLE);
                tv_again_play.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams ll5 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll5.addRule(RelativeLayout.CENTER_VERTICAL);
                ll5.addRule(RelativeLayout.RIGHT_OF, R.id.v_center);
                // Needs nextNode to be non-null. Every caller checks nextNode before choosing tip
                // 3 over tip 4.
                tv_tip.setText("下一节：" + nextNode.title);
                tv_play.setText(R.string.next_node_play);
                tv_again_play.setText(R.string.again_play);
                break;
            case 4:
                if (videoview != null) {
                    videoview.pause();
                }
                ll_tip.setVisibility(View.VISIBLE);
                tv_again_play.setVisibility(View.GONE);
                RelativeLayout.LayoutParams ll6 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll6.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_tip.setText(R.string.end_play_tip);
                tv_play.setText(R.string.next_module_play);
                tv_again_play.setText(R.string.again_play);
                break;

            default:
                break;
        }
    }

    /**
     * Loads nowNode's vid, so callers set nowNode first. Resetting stopPosition makes onPrepared
     * send a study-start record.
     */
    private void play(NodeInfo nodeInfo) {
        stopPosition = 0;
        // The old video is paused before the new vid is set. onItemClick makes the same
        // pause(true) call before it chooses a branch.
        videoview.pause(true);
        videoview.setVid(nowNode.vid);
        // Each new node starts at normal speed, whatever speed was set for the previous one.
        videoview.setSpeed(1f);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * nowNode is the selected node and nextNode the one after it, from adapter.getNextNode. The
     * selection paths assign nowNode first and then recompute nextNode from it.
     */
    private NodeInfo nowNode, nextNode;
    public List<NoteStateInfo> statuss;
    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private MsgReceiver receiver;

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the activity list entry, the connectivity receiver, the
        // adapter, the screen lock and the player.
        super.onDestroy();
        ((MyApplication) getApplication()).removeActivity(this);
        // The receiver is removed before the player is released, so no connectivity broadcast
        // reaches a released player.
        unregisterReceiver(receiver);
        if (adapter != null) {
            // Clearing the adapter and setting it to null makes refreshStateRunnable skip its work
            // if it runs after destruction.
            adapter.clear();
            adapter = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
        }

        if (videoview != null) {
            videoview.release(true);
        }

    }

    /**
     * Pauses a playing video when the device is on mobile data and asks before going on. Unlike
     * the click paths, it does not check isPlayTipFirst and does not clear it, so the dialog
     * appears on each such broadcast.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Acts only when Wi-Fi is off and mobile data is on. It also requires a playing video,
            // the play tip enabled and the node's state not 2. nowNode must be set whenever the
            // video plays.
            if (wifiInfo != null && !wifiInfo.isConnected()
                    && mobileInfo != null && mobileInfo.isConnected()) {
                // 切换到移动网络且正在播放时暂停并提示
                if (videoview != null
                        && videoview.isPlaying()
                        && dataManager.isPlayTip()
                        && nowNode.state != 2) {
                    // The position is saved before pausing. Confirming only sets the vid again.
                    stopPosition = videoview.getCurrentPosition();
                    videoview.pause();
                    DialogCustomAlert_Title
                            .getIstance(
                                    CouresStudyActivity.this,
                                    Tools.String(CouresStudyActivity.this,
                                            R.string.wenxin_tip),
                                    Tools.String(CouresStudyActivity.this,
                                            R.string.is_3G_play),
                                    Tools.String(CouresStudyActivity.this,
                                            R.string.no),
                                    Tools.String(CouresStudyActivity.this,
                                            R.string.play),
                                    false,
                                    null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Tools.dimissDialog(DialogCustomAlert_Title.mInstance);
                                            // Because stopPosition was saved above, the next
                                            // onPrepared seeks back to it when it is above zero,
                                            // instead of sending a start record.
                                            videoview
                                                    .setVid(nowNode.vid);

                                        }
                                    });
                }
            }
        }
    }

}
