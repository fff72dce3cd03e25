/*
 * Keeps a queue of video downloads whose rows live in the database reached through DBservice.
 * DownLoad only records a video there. start() loads the unfinished rows and gives each one its
 * own Downloader and listener. reDownLoad then starts just the first eligible row and records its
 * vid in now_vid. When that downloader reports status code 400, the row is saved at 100 percent
 * and reDownLoad moves on to the next row, so transfers run one after another. AllStop, AllStart
 * and changeDownloadState write download states to the database on new threads, and the instance
 * is a static singleton.
 */
package com.evnodor.kaikeba.polyv;

import android.content.Context;
import android.util.Log;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.play.MediaMode;
import com.evnodor.kaikeba.cc.model.DownloadInfo;
import com.evnodor.kaikeba.cc.util.DataSet;
import com.evnodor.kaikeba.cc.util.MediaUtil;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.sqlite.DBservice;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoDownLoadManeger {
    private static VideoDownLoadManeger mInstance;
    /**
     * Set by reDownLoad to the vid it started, or to null when no row is eligible.
     */
    private String now_vid = null;//现在要下载的视频
    private DBservice service;
    /**
     * Replaced on each start() and pruned in place by getData; each VideoInfo in it carries its
     * own Downloader in downloaderc.
     */
    public List<VideoInfo> loading_data;
    private VideoDownLoadManeger(Context context) {
        // DBservice gets the application context rather than the caller's, since this object lives
        // in a static field.
        service=DBservice.getInstance(context.getApplicationContext()) ;
    }

    /**
     * Always builds a new instance and replaces any existing one, unlike getInstance.
     */
    public static VideoDownLoadManeger init(Context context) {
        mInstance = new VideoDownLoadManeger(context);
        return mInstance;
    }

    /**
     * Creates the instance on first use; the context passed on later calls is ignored.
     */
    public static VideoDownLoadManeger getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VideoDownLoadManeger(context);
        }
        return mInstance;
    }
    /**
     * Only inserts the database row, skipping videos that service.isAdd already reports; nothing
     * downloads until start() or getData reloads the list.
     */
    public void DownLoad(VideoInfo videoInfo){
        if (service != null && !service.isAdd(videoInfo)) {
            service.addDownloadFile(videoInfo);
        }
    }
    public List<VideoInfo> start(){
        // Pauses the old list's downloaders before the list is dropped; otherwise they would keep
        // running with no reference left to pause them.
        stop();
        if (loading_data != null) {
            loading_data.clear();
            loading_data = null;
        }
        if (service == null) {
            return null;
        }
        loading_data = service.getLoadingVideos();
        if (loading_data!=null&&loading_data.size()>0){

            for (int  m = 0, s = loading_data.size(); m < s; m++) {
                final VideoInfo info = loading_data.get(m);
                final DownloadInfo downloadInfo=new DownloadInfo(info.vid,info.title,100,0,0,new Date());
                downloadInfo.setDefinition(30);
                downloadInfo.setDownloadMode(MediaMode.VIDEO.getMode());
                File SDFile = MediaUtil.createFile(info.vid);
                // The Downloader is only created here; reDownLoad is what starts it.
                info.downloaderc=new Downloader(SDFile,downloadInfo.getVideoId(), "YOUR_CC_USER_ID", "YOUR_CC_API_KEY","");
                info.downloaderc.setDownloadDefinition(downloadInfo.getDefinition());
                info.downloaderc.setHttps(false);
                info.downloaderc.setDownloadListener(new DownloadListener() {
                    @Override
                    public void handleProcess(long downloaded, long total, String speed) {
                        Log.d("===4```",downloaded+"~~~"+total);
                        // Integer percent: 300 of 1200 bytes gives 25. Values above 99 are stored
                        // as 100, which getData, stop and reDownLoad treat as finished.
                        int per=(int)(downloaded*100/total);
                        info.percent=per>99?100:per;
                        downloadInfo.setStart(downloaded).setEnd(total);
                    }
                    @Override
                    public void handleException(DreamwinException e, int statusCode) {
                        Log.d("===3",e.toString());
                        downloadInfo.setStatus(statusCode);

                    }
                    @Override
                    public void handleStatus(String status, int code) {
                        Log.d("===2",status+"=="+code);
                        // Code 400 is handled as completion: the row is saved at 100, and
                        // reDownLoad no longer pauses it and starts the next eligible row.
                        if(code==400){
                            service.updatePercent(info,100);
                            info.percent=100;
                            reDownLoad();
                        }
                        // Repeated status codes return early, so DataSet is updated only when the
                        // status changes.
                        if(code==downloadInfo.getStatus()){
                            return;
                        }

                        downloadInfo.setStatus(code);
                        DataSet.updateDownloadInfo(downloadInfo);
                    }
                    @Override
                    public void handleCancel(String status) {
                        Log.d("===1",status);

                    }
                });

            }
            // Only one downloader runs after this: the first eligible row.
            reDownLoad();
        }
        return loading_data;
    }

    /**
     * Removes finished rows in place. The i-- re-reads the index that the next row shifted into,
     * so if rows 0 and 1 are both done, both are removed. An empty or null list falls through to
     * start(), which reloads from the database.
     */
    public List<VideoInfo> getData(boolean startable){
        if (loading_data!=null&&loading_data.size()>0){
            int size = loading_data.size();
            for (int i = 0; i < size; i++) {
                VideoInfo info = loading_data.get(i);
                if (info.percent>=100){
                    loading_data.remove(i);
                    i--;
                    size = loading_data.size();
                }
            }
            if (startable){
                reDownLoad();
            }
            return loading_data;
        }else {
            return start();
        }
    }

    /**
     * Pauses the running transfers of the unfinished rows; a later start() of a row's Downloader
     * continues from what has arrived.
     */
    public void stop() {
        if (loading_data != null) {
            for (int i = 0; i < loading_data.size(); i++) {
                VideoInfo info = loading_data.get(i);
                if (info.percent < 100 && info.downloaderc != null) {
                    info.downloaderc.pause();
                }
            }
        }
    }

    public void del() {
    }

    /**
     * Pauses every unfinished row, then starts the first row whose percent is below 100 and whose
     * downloadstate is 0, the value AllStart writes; AllStop writes 1, which makes a row skipped
     * here.
     */
    public void reDownLoad(){
        stop();
        if (loading_data!=null&&loading_data.size()>0) {
            for (int i = 0; i < loading_data.size(); i++) {
                VideoInfo info = loading_data.get(i);
                if (info.percent < 100 && info.downloadstate == 0) {
                    if (info.downloaderc != null) {
                        info.downloaderc.start();
                    }
                    now_vid=info.vid;
                    return;
                }
            }
        }
        now_vid=null;
    }
    /**
     * The pause happens at once on the caller's thread; only the state writes are deferred.
     */
    public void AllStop(){
        stop();
        if (loading_data!=null&&loading_data.size()>0&&service!=null){
            // The database writes run on a new thread. In-memory states change only as each row is
            // written. The thread walks its own copy of the list, which start() and getData may
            // change meanwhile.
            final List<VideoInfo> data = new ArrayList<>(loading_data);
            Runnable runnable =new Runnable() {
                @Override
                public void run() {
                    for (VideoInfo v:data){
                        service.updateState(v, 1);
                        v.downloadstate = 1;
                    }
                }
            };
            new Thread(runnable).start();
        }
    }
    /**
     * reDownLoad runs on the worker thread after every row has been written as 0, so downloading
     * resumes only once all the writes are done.
     */
    public void AllStart(){
        stop();
        if (loading_data!=null&&loading_data.size()>0&&service!=null){
            final List<VideoInfo> data = new ArrayList<>(loading_data);
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    for (VideoInfo v:data){
                        service.updateState(v,0);
                        v.downloadstate=0;
                    }
                    reDownLoad();
                }
            };
            new Thread(runnable).start();
        }
    }
    public void changeDownloadState(){//相应item点击下载和暂停状态的变更数据库的状态
        // Writes each row's current in-memory downloadstate without starting or pausing any
        // downloader; an exception ends the loop, and the rows after it are not written.
        if (loading_data!=null&&loading_data.size()>0&&service!=null){
            final List<VideoInfo> data = new ArrayList<>(loading_data);
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    try {
                        for (VideoInfo v:data){
                            service.updateState(v,v.downloadstate);
                        }
                    }catch (Exception e){

                    }
                }
            };
            new Thread(runnable).start();
        }
    }
    public String getNow_vid() {
        return now_vid;
    }

    public void setNow_vid(String now_vid) {
        this.now_vid = now_vid;
    }
}
