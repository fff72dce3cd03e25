/*
 * Plays one downloaded video, chosen by the Vid intent extra, in a Polyv IjkVideoView with a
 * custom MediaController and a buffering spinner, and reports study progress for the Note_id
 * extra. When the player is prepared, it seeks to any saved position and sends a start record
 * through setStudyState. On completion it sends an end record, and the screen closes once that
 * record is handled. Records go to the server when online and into the local dbNoteStateOpenHepler
 * store when offline or when the server rejects them. stopPosition carries the playback position
 * across onPause, onStop and onRestart, and a screen-bright wake lock is held while the screen is
 * in front.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evnodor.kaikeba.model.NoteStudyStateInfo;
import com.evnodor.kaikeba.model.inmodel.SetStudyStateInModel;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.net.NetworkUtils;
import com.evnodor.kaikeba.polyv.MediaController;
import com.evnodor.kaikeba.sqlite.DBNoteStateOpenHepler;
import com.evnodor.kaikeba.utils.DataManager;
import com.evnodor.kaikeba.utils.MapperUtil;
import com.evnodor.kaikeba.utils.Tools;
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

public class DownLoadPlayActivity extends Activity implements View.OnClickListener {
    /**
     * 课程id
     */
    public static final String Coures_ID = "Coures_ID";
    /**
     * 知识点id
     */
    public static final String Sub_ID = "Sub_ID";
    /**
     * 知识点名称
     */
    public static final String Sub_Title = "Sub_Title";
    /**
     * vid
     */
    public static final String Vid = "Vid";
    /**
     * noteid
     */
    public static final String Note_id = "Note_id";

    /**
     * Set from the Vid extra in onCreate; getStringExtra yields null if the extra is missing, and
     * that value is then passed to setVid.
     */
    private String vid = "";// 视频播放ID
    /**
     * Note id from the Note_id extra, defaulting to 0; every study-state record built in
     * setStudyState carries it.
     */
    private int nodeid=0;
    private IjkVideoView videoview = null;// 播放器

    private MediaController mediaController = null;// 自定义播放控制器
    private ProgressBar progressBar = null;// 播放加载等待progressbar

    private MyVolley volley;
    private DBNoteStateOpenHepler dbNoteStateOpenHepler;
    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_play);
        this.getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        dataManager = DataManager.getInstance(this);
        volley = MyVolley.getInstance(this);
        dbNoteStateOpenHepler = DBNoteStateOpenHepler.getInstance(this);
        Intent intent=getIntent();
        vid = intent.getStringExtra(Vid);
        nodeid = intent.getIntExtra(Note_id,0);
        initView();
        try {
            // Keeps the screen bright while the player is in front: onPause releases the lock and
            // onResume takes it again. Any failure here leaves wakeLock null, so those skip it.
            powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "my walk");
            // With reference counting off, one release undoes any number of acquires, so onResume
            // can acquire again after onCreate without the counts needing to match.
            wakeLock.setReferenceCounted(false);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            wakeLock = null;
        }
    }

    private void initView() {
        videoview = (IjkVideoView) findViewById(R.id.videoview);
        initPolyv();
    }


    private void initPolyv() {
        progressBar = (ProgressBar) findViewById(R.id.loadingprogress);
        ViewGroup.LayoutParams para = progressBar.getLayoutParams();
        // The spinner is sized to the first frame of the loading drawable; the bitmap is decoded
        // only to read its width and height, then recycled.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loding_00000);
        para.width = bitmap.getWidth();
        para.height = bitmap.getHeight();
        progressBar.setLayoutParams(para);
        bitmap.recycle();
        // The player shows and hides this spinner itself while buffering.
        videoview.setMediaBufferingIndicator(progressBar);

        videoview.setVideoLayout(1);

        videoview.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoview.setVideoLayout(1);
                // Resumes from the position saved in onPause or onStop. A value of 0 starts
                // from the beginning.
                if (stopPosition > 0) {
                    videoview.seekTo(stopPosition);
                }
                // Reports the start of study each time the player is prepared, including after
                // onRestart sets the video again.
                setStudyState(true);
            }

        });
        videoview.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Reports the end of study; for this false case, setStudyState finishes the
                // activity on every path, so reaching the end of the video closes the screen.
                setStudyState(false);
            }

        });
        videoview.setOnVideoStatusListener(new PolyvVideoView.OnVideoStatusListener() {

            @Override
            public void onStatus(int statusCode) {

            }

        });
        videoview.setOnVideoPlayErrorLisener(new PolyvVideoView.OnVideoPlayErrorLisener() {

            @Override
            public boolean onVideoPlayError(IjkVideoView.ErrorReason retInfo) {

                return false;
            }

        });

        mediaController = new MediaController(this, false);

        /* 为播放器设置播放控制器 */
        mediaController.setIjkVideoView(videoview);
        /* 为播放器设置view anchor（用于确定控件位置） */
        mediaController.setAnchorView(videoview);
        // Back clicks on the controller arrive in this activity's onClick, where R.id.back
        // finishes the activity.
        mediaController.setBackShareListener(this);
        videoview.setMediaController(mediaController);
        mediaController.hideShare();

        // Lets the controller switch the video layout; the switch has only a default branch, so
        // every value is simply applied to the player.
        mediaController.setOnVideoChangeListener(new MediaController.OnVideoChangeListener() {

            @Override
            public void onVideoChange(int layout) {
                videoview.setVideoLayout(layout);
                switch (layout) {
                    default:
                        break;
                }
            }

        });

        // Loads the video; the same call in onRestart loads it again after onStop released the
        // player.
        videoview.setVid(vid, 1);
    }



    /**
     * Saved at pause while the video plays, and at stop, where the player is released; onRestart
     * sets the video again and onPrepared seeks back to it.
     */
    private int stopPosition = 0;

    @Override
    protected void onPause() {
        super.onPause();
        if (videoview != null) {
            if (videoview.isPlaying()) {
                // Only a playing video saves its position here; a paused one keeps the earlier
                // value until onStop overwrites it.
                stopPosition = videoview.getCurrentPosition();
                videoview.pause();
            }
        }
        if (wakeLock != null) {
            // Releasing once is enough even after several acquires, because reference counting is
            // off.
            wakeLock.release();
        }
        MobclickAgent.onPageEnd("下载管理播放视频页面");
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            // Takes the lock again after onPause released it; with reference counting off, a
            // repeated acquire does not stack.
            wakeLock.acquire();
        }
        MobclickAgent.onPageStart("下载管理播放视频页面");
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change such as rotation, the fixed layout is applied again and the
        // controller is hidden.
        videoview.setVideoLayout(1);
        mediaController.hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the controller handles stop here, except Back, which always reaches super so that
        // onBackPressed runs and releases the player.
        if (mediaController.dispatchKeyEvent(event)) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (videoview != null) {
            // super.onBackPressed finishes the activity first, then the player is released; onStop
            // and onDestroy also release it afterwards.
            videoview.release(true);
        }
    }

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    /**
     * 来电或通话时暂停播放
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        /**
         * callStateChanged 当电话状态发生改变的会触发此方法 state ：当前状态 incomingNumber：来电号码
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both pause a playing video; returning to idle does not resume
            // it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 空闲状态
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 响铃状态
                    if (videoview != null) {
                        if (videoview.isPlaying()) {
                            videoview.pause();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话状态
                    if (videoview != null) {
                        if (videoview.isPlaying()) {
                            videoview.pause();
                        }
                    }
                    break;
            }
        }
    }

    private void setStudyState(boolean isStart) {
        List<NoteStudyStateInfo> list = new ArrayList<>();

        // For logged-out users nothing is sent or stored; an end record still closes the screen,
        // while a start record leaves it open.
        if (!dataManager.getLoginState()) {
            if (!isStart)
                finish();
            return;
        }

        final NoteStudyStateInfo noteStudyStateInfo;
        // Start records carry the current time in seconds with a zero end time, and end records
        // the reverse; integer division truncates, so 5,999 ms gives 5.
        if (isStart) {
            noteStudyStateInfo = new NoteStudyStateInfo(nodeid, System.currentTimeMillis() / 1000, 0);
        } else {
            noteStudyStateInfo = new NoteStudyStateInfo(nodeid, 0, System.currentTimeMillis() / 1000);
        }
        list.add(noteStudyStateInfo);

        SetStudyStateInModel setStudyStateInModel = new SetStudyStateInModel(list);
        if (NetworkUtils.isNetWork(getApplicationContext())) {
            // The format fills in a fixed 1, giving /v2/study/1/video; the body is the model's
            // toString and the request carries the stored user token.
            volley.quest(MyVolley.POST, String.format("/v2/study/%s/video", 1),
                    setStudyStateInModel.toString(), dataManager.getUser_Token(), false, DownLoadPlayActivity.this, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            OutputBaseModel outputBaseModel = MapperUtil.JsonToT(DownLoadPlayActivity.this, response.toString(), OutputBaseModel.class);
                            // A reply that Tools.isOK rejects keeps the record locally, as a
                            // network error or having no network does.
                            if (!Tools.isOK(DownLoadPlayActivity.this, outputBaseModel, false)) {
                                dbNoteStateOpenHepler.add(noteStudyStateInfo);
                            }
                            // For end records, finishing waits until a reply or an error has
                            // arrived.
                            if (!isStart)
                                finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dbNoteStateOpenHepler.add(noteStudyStateInfo);
                            if (!isStart)
                                finish();
                        }
                    });
        } else {
            dbNoteStateOpenHepler.add(noteStudyStateInfo);
            if (!isStart)
                finish();
        }

    }


    /**
     * 点击播放sdk的控制层点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the controller's back button is handled; it closes the screen and then falls into
        // the empty default.
        switch (v.getId()) {
            case R.id.back:
                finish();
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoview != null) {
            // The position is always saved before release, even when paused, because release tears
            // down the player and onRestart must rebuild it.
            stopPosition = videoview.getCurrentPosition();
            videoview.release(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sets the video again after onStop released the player; onPrepared then seeks back to
        // stopPosition.
        videoview.setVid(vid, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MyApplication) getApplication()).removeActivity(this);
        // Final release of the wake lock; videoview is released here even if onStop already did
        // so.
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (videoview != null) {
            videoview.release(true);
        }
    }

}
