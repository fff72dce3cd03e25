/*
 * Shows the download manager screen: a list of finished course videos read from the local
 * database, a tappable banner counting unfinished downloads, and a line with the summed size of
 * finished items and the free storage. onCreate builds the views, then getData fills the banner
 * from dBservice.getLoadingVideos and refresh fills the adapter from getFinishVideos and writes
 * the space line. Both run again when the window regains focus while the static isRefresh flag is
 * set. When update is called as a DownloadController observer, only getData runs. Tapping a row
 * opens a details dialog, and tapping the banner opens DownLoadingActivity.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.adapter.DownLoadManagerAdapter;
import com.evnodor.kaikeba.cc.downloadutil.DownloadController;
import com.evnodor.kaikeba.cc.downloadutil.DownloaderWrapper;
import com.evnodor.kaikeba.dialog.DialogDownLoadManagerInfo;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.model.sqlite.SQL_Coures_info;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.FileSizeUtil;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.view.MyListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
public class DownLoadManagerActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DownloadController.Observer {
    private TextView title_name;
    private ImageView title_back;
    private TextView tv_view_top;
    private MyListView listView;
    private TextView tv_space;
    private TextView tv_loading;
    private LinearLayout ll_empty;
    private Context context;
    private DownLoadManagerAdapter adapter;
    /**
     * Finished items backing the adapter; refresh replaces the whole list and getTotalSize sums
     * it, so the rows and the downloaded total always come from the same list.
     */
    private List<SQL_Coures_info> finishData = new ArrayList<>();
    private List<VideoInfo> loadingData;
    /**
     * Refers to the same list object as the static DownloadController.downloadedList, so changes
     * made through the controller are visible here.
     */
    private List<DownloaderWrapper> downloadedInfos=DownloadController.downloadedList;
    /**
     * Static so a reload can be requested from outside this screen; onWindowFocusChanged checks it
     * on gaining focus, resets it to false and then reloads, so each request causes one reload.
     */
    public static boolean isRefresh = false;
    private DBservice dBservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_manager);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        dBservice=DBservice.getInstance(this);
        initView();
        initData();
    }

    private void initData() {
        tv_view_top.setBackgroundColor(Color.WHITE);
        // Sizes the top spacer to the status bar height so the title bar starts below the status
        // bar.
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusTextColor(true, this);
    }

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_content);
        title_back = (ImageView) findViewById(R.id.title_back);
        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        title_name.setText(R.string.down_load_manager);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        listView = (MyListView) findViewById(R.id.list);
        tv_space = (TextView) findViewById(R.id.tv_space);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_loading.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The empty layout replaces the list whenever the adapter has no rows, for example when
        // the database holds no finished videos.
        listView.setEmptyView(ll_empty);
        // The adapter starts with no data, and refresh fills it right after; it must exist before
        // refresh calls setData.
        adapter = new DownLoadManagerAdapter(this, null);
        listView.setAdapter(adapter);
        getData();
        refresh();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (isRefresh) {
                isRefresh = false;
                getData();
                refresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader.getInstance().clearCache();
        MobclickAgent.onPageEnd("下载管理页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("下载管理页面");
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 获取数据
     */
    private void getData(){
        try {
            loadingData = dBservice.getLoadingVideos();
            if (loadingData != null) {
                // The banner is shown whenever the list is non-null, even with zero items; for
                // example, 3 loading videos give 共有3个下载任务>>. Any exception is swallowed and leaves
                // the banner as it was.
                tv_loading.setText(String.format("共有%d个下载任务>>", loadingData.size()));
                tv_loading.setVisibility(View.VISIBLE);
            } else {
                tv_loading.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }



    /**
     * 刷新界面
     */
    private void refresh() {
        try {
            finishData = dBservice.getFinishVideos();
            for (int i=0;i<downloadedInfos.size();i++){
                    SQL_Coures_info coures_info=new SQL_Coures_info();
                    coures_info.name=downloadedInfos.get(i).getDownloadInfo().getTitle();
                    coures_info.number=0;
                    coures_info.pic="";
                    coures_info.size=0;
            }
            // Hands the freshly loaded finished list to the adapter, which redraws the rows.
            adapter.setData(finishData);
            long leftspace;
            // Free space is read from external storage when it is available, otherwise from
            // internal storage; it is formatted with the false flag, while the downloaded total
            // uses true.
            if (FileSizeUtil.externalMemoryAvailable())
                leftspace = FileSizeUtil.getAvailableExternalMemorySize();
            else
                leftspace = FileSizeUtil.getAvailableInternalMemorySize();
            tv_space.setText(String.format("已下载%s,可用空间%s", getTotalSize(), FileSizeUtil.formatFileSize(leftspace, false)));
        }catch (Exception e){

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs the xzgl_kc analytics event, then opens the details dialog for the item at the
        // tapped position.
        MobclickAgent.onEvent(this, "xzgl_kc");
        DialogDownLoadManagerInfo.show(this, adapter.getItem(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_loading:
                MobclickAgent.onEvent(this, "xzgl_rw");
                startActivity(new Intent(this, DownLoadingActivity.class));
                break;

        }
    }

    /**
     * 计算所有的文件的大小
     */
    private String getTotalSize() {
        // Adds up the size field of every finished item before formatting, so sizes 100 and 250
        // give 350; a null list yields 0.
        long totalSize = 0;
        if (finishData != null)
            for (SQL_Coures_info bean : finishData) {
                totalSize += bean.size;
            }
        return FileSizeUtil.formatFileSize(totalSize, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears and drops both lists so the screen holds no data after it closes.
        if (finishData != null) {
            finishData.clear();
            finishData = null;
        }
        if (loadingData != null) {
            loadingData.clear();
            loadingData = null;
        }
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void update() {
        // Observer callback; the work is posted with runOnUiThread because Android views may only
        // be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });

    }
    /**
     * Refreshes only the loading banner and redraws the existing rows; finishData is not reloaded,
     * so the finished items change only through refresh.
     */
    private void updateView() {
        getData();
        adapter.notifyDataSetChanged();
        listView.invalidate();

    }
}
