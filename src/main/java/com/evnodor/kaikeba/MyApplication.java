/*
 * Sets up process-wide services when the process starts: a DRM decryption server, a Volley request
 * queue, the video SDK with its download folder and service, analytics, social login keys and push
 * messaging. It also keeps a list of live activities, which activities such as MessegeActivity
 * fill and empty through addActivity and removeActivity. Logout and GoMain use that list to finish
 * every screen but MainActivity. Static fields hand out the context, the request queue and the
 * download path to code that has no context of its own.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.net.MyVolley;
import com.evnodor.kaikeba.service.PolyvService;
import com.evnodor.kaikeba.utils.DataManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import im.fir.sdk.FIR;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate and handed out by getContext; it is null until then.
     */
    static Context context;
    public static float density; //屏幕密度
    public static int width, height; //屏幕宽度高度
    /**
     * Created once in onCreate; getHttpQueue returns null before that.
     */
    public static RequestQueue queue;
    /**
     * Keeps insertion order and allows duplicates, since add does no check.
     */
    public List<Activity> activities = new ArrayList<Activity>(); // activity的集合
    private Handler handler;
    private DataManager dataManager;
    private MyVolley volley;
    private DRMServer drmServer;
    /**
     * Broadcast after push registration ends, whether it succeeds or fails.
     */
    public final static String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    /**
     * Path of the downloads folder chosen in initPolyv; empty until it runs or if it throws first.
     */
    public static String downLoadUrl = "";

    public static RequestQueue getHttpQueue() {
        return queue;
    }

    @Override
    public void onCreate() {
        // Runs before everything else in onCreate, even before super.onCreate.
        startDRMServer();
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).build());
        }
        // context is set here and set again at the end of onCreate, so it ends up as this
        // Application either way.
        if (null == context) {
            context = this;
        }
        ConnectServer.Print("启动时间=====0" + System.currentTimeMillis());
        // Built on the application context, so the queue lives as long as the process.
        queue = Volley.newRequestQueue(getApplicationContext());
        dataManager = DataManager.getInstance(this);
        volley = MyVolley.getInstance(this);
        initPolyv();
        FIR.init(this);
        MobclickAgent.openActivityDurationTrack(false);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Config.IsToastTip = false;//是否开启第三方登录失败提示toast消息
        initPush();
        context = this;
    }

    /**
     * 0 until startDRMServer succeeds, and it stays 0 if start throws.
     */
    private int drmServerPort;

    public void startDRMServer() {
        // Only the first call creates the server and sets 10 retries; later calls restart the same
        // instance.
        if (drmServer == null) {
            drmServer = new DRMServer();
            // 设置DRM服务重试次数
            drmServer.setRequestRetryCount(10);
        }
        try {
            drmServer.start();
            setDrmServerPort(drmServer.getPort());
        } catch (Exception e) {
            // A failed start is reported only by a long toast, and the app keeps running without
            // the server.
            Toast.makeText(getApplicationContext(), "启动解密服务失败，请检查网络限制情况", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @return the drmServerPort
     */
    public int getDrmServerPort() {
        return drmServerPort;
    }


    /**
     * @param drmServerPort the drmServerPort to set
     */
    public void setDrmServerPort(int drmServerPort) {
        this.drmServerPort = drmServerPort;
    }

    /**
     * @return the drmServer
     */
    public DRMServer getDRMServer() {
        return drmServer;
    }

    public static Context getContext() {
        return context;
    }


    /**
     * 初始化保利威视
     */
    private void initPolyv() {

        // ************* 设置下载文件夹 **************
        File dirFile = null;
        try {
            // Uses app-specific external folders when storage is mounted and the internal files
            // dir otherwise. Both paths set downLoadUrl and the polyvdownload folder.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                downLoadUrl = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
                dirFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath()
                        + "/polyvdownload");
                // mkdir makes only the last level, which works because the app-specific parent
                // directory already exists.
                if (!dirFile.exists()) {
                    // 建立目录
                    dirFile.mkdir();
                }
            } else {
                downLoadUrl = getFilesDir().getPath();
                dirFile = new File(getFilesDir().getPath() + "/polyvdownload");
                if (!dirFile.exists()) {
                    // 建立目录
                    dirFile.mkdir();
                }
            }
        } catch (Exception e) {

        }
        // **************** 设置sdk配置 ***********
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        // 用户Secret Key
        client.setConfig(ConnectServer.Polyv_Key);

        // dirFile stays null if the storage lookup threw before it was assigned, and then
        // setDownloadDir is skipped.
        if (null != dirFile) {
            client.setDownloadDir(dirFile);
        }


        //用于视频下载的数据库的初始化操作
        client.initDatabaseService(this);
        // PolyvService：下载的service
        client.startService(getApplicationContext(), PolyvService.class);
        client.initCrashReport(getApplicationContext());

    }

    /**
     * 退出登录时，关闭除MainActivity以外的所有Activity
     */
    public void Logout() {
        // Clears the stored user info first, then finishes the same screens as GoMain.
        dataManager.CleanUserInfo();

        for (int x = 0; x < activities.size(); x++) {
            if (activities.get(x) != null) {
                // getLocalClassName gives the name relative to the app package, so only a
                // MainActivity directly in that package is kept.
                if (!"MainActivity".equals(activities.get(x).getLocalClassName())) {
                    activities.get(x).finish();
                }
            }
        }
    }

    /**
     * Finishes every tracked screen except MainActivity and leaves the login state alone.
     */
    public void GoMain() {
        for (int x = 0; x < activities.size(); x++) {
            if (activities.get(x) != null) {
                if (!"MainActivity".equals(activities.get(x).getLocalClassName())) {
                    activities.get(x).finish();
                }
            }
        }
    }

    /**
     * 加入队列
     */
    public void addActivity(Activity activity) {
        // Called from an activity's onCreate; the matching removeActivity call belongs in its
        // onDestroy.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on older platforms.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        // 结束时候关闭解密服务
        if (drmServer != null) {
            // Android calls onTerminate only in emulated processes, so this shutdown path does not
            // run on real devices.
            drmServer.stop();
        }
        super.onTerminate();
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.stopService(getApplicationContext(), PolyvService.class);
        // 结束所有的界面
        for (Activity activity : activities) {
            activity.finish();
        }
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }

    public void initPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);
        // Created on the thread that runs onCreate, the main thread, so posted runnables run
        // there.
        handler = new Handler();
        mPushAgent.setNotificationPlaySound(1);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posts to the main-thread handler so the click is tracked and the toast is shown
                // on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 1 gets a bare notification from a new Notification.Builder; any other
                // id falls back to the SDK default.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        Notification myNotification = builder.getNotification();
                        return myNotification;
                    default:
                        // 默认为0，若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                UmLog.i("SonicSdk_SonicCacheInterceptor", "device token: " + deviceToken);
                // Success and failure send the same broadcast, so receivers learn that
                // registration finished but not its outcome.
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String code, String message) {
                UmLog.i("SonicSdk_SonicCacheInterceptor", "register failed: " + code + " " + message);
                sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }
        });
    }
}
