/*
 * Shows the list of unfinished video downloads obtained from VideoDownLoadManeger and keeps the
 * visible rows up to date by calling refresh() every 2 seconds from a Runnable posted on a
 * main-thread Handler. Rows can be deleted one at a time by swiping, or several at once in edit
 * mode. In edit mode remove() clears each checked, unfinished row's downloader data, its .pcm file
 * under CCDownload and its database row, and then del_handler updates the title bar and the empty
 * view. isEdit and isAll hold the edit-mode and select-all label state, and the adapter holds each
 * row's check state. Leaving through either back path stops polling and calls changeDownloadState
 * on the manager.
 */
package com.evnodor.kaikeba;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnodor.kaikeba.adapter.DownLoadingAdapter;
import com.evnodor.kaikeba.cc.downloadutil.DownloadController;
import com.evnodor.kaikeba.cc.downloadutil.DownloaderWrapper;
import com.evnodor.kaikeba.dialog.DialogProgress;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.imgloader.ImageLoader;
import com.evnodor.kaikeba.model.VideoInfo;
import com.evnodor.kaikeba.net.ConnectServer;
import com.evnodor.kaikeba.polyv.VideoDownLoadManeger;
import com.evnodor.kaikeba.sqlite.DBservice;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;
import com.evnodor.kaikeba.utils.Tools;
import com.evnodor.kaikeba.view.swipelist.SwipeMenu;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuCreator;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuItem;
import com.evnodor.kaikeba.view.swipelist.SwipeMenuListView;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.util.List;

public class DownLoadingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadController.Observer {
    private ImageView img, img_check;
    private CircularProgressBar pb;
    private SwipeMenuListView list;
    private DownLoadingAdapter adapter;
    /**
     * isEdit is true while the list is in multi-select mode. isAll tracks which label the
     * select-all button shows, and it only matters while isEdit is true.
     */
    private boolean isEdit = false, isAll = false;
    private TextView tv_del, title_left, title_add;
    private ImageView title_back;
    private TextView tv_view_top;
    private VideoDownLoadManeger downLoadManeger;
    private DBservice dBservice;
    private LinearLayout ll_empty;
    private List<VideoInfo> data;
    /**
     * Refers to the same list object as DownloadController.downloadingList, so no separate copy is
     * held here.
     */
    private List<DownloaderWrapper> downloadingInfos = DownloadController.downloadingList;
    /**
     * Created on the main thread while the activity is constructed, so the polling runnable and
     * the delete runnable it posts both run on the main thread and can touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_loading);
        getWindow().setBackgroundDrawable(null);
        ((MyApplication) getApplication()).addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        dBservice = DBservice.getInstance(this);
        downLoadManeger = VideoDownLoadManeger.getInstance(this);
        initView();
        tv_view_top.setBackgroundColor(Color.WHITE);
        // Sizes the top spacer view to the status bar height so the title bar sits below the
        // status bar.
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(this));
        StatusBarUtil.setStatusTextColor(true, this);
        setData();
        // Starts the 2-second polling loop. It is stopped by onBackPressed, by the back button in
        // the title bar and by onStop; onRestart starts it again.
        handler.postDelayed(mRunable, 2000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the pending callback, so coming back from the background re-arms the
        // 2-second poll here.
        handler.postDelayed(mRunable, 2000);
    }

    /**
     * Each run refreshes the rows and then reposts itself. This makes a loop with about 2 seconds
     * between refreshes, which lasts until removeCallbacks clears the pending post.
     */
    private Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(mRunable, 2000);
        }
    };

    private void initView() {
        TextView title_content = (TextView) findViewById(R.id.title_content);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_add = (TextView) findViewById(R.id.title_add);
        title_left = (TextView) findViewById(R.id.title_left);
        tv_del = (TextView) findViewById(R.id.tv_del);
        title_back.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        title_add.setVisibility(View.VISIBLE);
        title_left.setVisibility(View.GONE);
        title_add.setOnClickListener(this);
        title_left.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        title_add.setText(R.string.edit);
        title_content.setText(R.string.down_loading_task);
        tv_view_top = (TextView) findViewById(R.id.tv_view_top);
        list = (SwipeMenuListView) findViewById(R.id.list);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        list.setOnItemClickListener(this);
        // Every row gets a single red delete item 90 dp wide, so that item arrives in
        // onMenuItemClick as index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Tools.Color(DownLoadingActivity.this, R.color.red_btn)));
                deleteItem.setWidth(Tools.dp2px(DownLoadingActivity.this, 90));
                deleteItem.setTitle(Tools.String(DownLoadingActivity.this, R.string.del));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        list.setMenuCreator(creator);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        try {
                            // Only unfinished rows (percent below 100) have their download
                            // cancelled and their downloader data, .pcm file and database row
                            // removed; a row at 100 is only taken out of the adapter. An exception
                            // is shown as a toast and skips adapter.del, so the row stays in the
                            // list.
                            if (data != null && data.get(position).percent < 100) {
                                PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(adapter.getItem(position).vid, adapter.getItem(position).bitrate);
                                if (downloader != null) {
                                    downloader.deleteVideo(adapter.getItem(position).vid, adapter.getItem(position).bitrate);
                                }
                                if (adapter.getItem(position).downloaderc != null) {
                                    adapter.getItem(position).downloaderc.cancel();
                                }
                                new File(Environment.getExternalStorageDirectory() + "/CCDownload", adapter.getItem(position).vid + ".pcm").delete();
                                dBservice.deleteDownloadFile(adapter.getItem(position).vid, adapter.getItem(position).bitrate, adapter.getItem(position).subid);
                            }
                            adapter.del(position);
                        } catch (Exception e) {
                            Toast.makeText(DownLoadingActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("下载任务列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("下载任务列表");
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());
        // Sets the static flag on DownLoadManagerActivity every time this screen resumes.
        DownLoadManagerActivity.isRefresh = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void setData() {
        // Passes false here, while the reloads after a deletion or a completed download pass true.
        data = downLoadManeger.getData(false);
        adapter = new DownLoadingAdapter(this, data);
        list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Same order as the title-bar back button: the manager's download state changes and
        // polling stops before the activity goes away.
        downLoadManeger.changeDownloadState();
        handler.removeCallbacks(mRunable);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside edit mode a tap does nothing. In edit mode it toggles the row's check. When
        // every row is checked the label switches to clear-all, and when adapter.isEmpty() reports
        // true it switches back to select-all. refresh() then redraws the check icons of the
        // visible rows.
        if (isEdit) {
            adapter.setCheck(position);
            if (adapter.isAll()) {
                isAll = true;
                title_left.setText(R.string.all_not_chooes);
            }
            if (adapter.isEmpty()) {
                isAll = false;
                title_left.setText(R.string.all_chooes);
            }
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_add:
                // The title text is picked from isEdit before the flip, and the other views use
                // the flipped value. Example: with isEdit false the title becomes the finish
                // string, then isEdit turns true, which hides the back button and shows the
                // select-all label and the delete button.
                if (isEdit) {
                    adapter.setState(false);//由编辑转为退出状态adapter中的ischeck全部为false
                } else {
                    title_left.setText(R.string.all_chooes);
                    isAll = false;
                    adapter.setState(true);//由退出转为编辑状态adapter中的ischeck全部为false
                }
                refresh();
                title_add.setText(isEdit ? R.string.edit : R.string.finish);
                isEdit = !isEdit;//切换编辑状态
                title_back.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                title_left.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                tv_del.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                break;
            case R.id.title_back:
                downLoadManeger.changeDownloadState();//改变当前下载的状态(暂停或等待)
                handler.removeCallbacks(mRunable);
                finish();
                break;
            case R.id.title_left:
                if (isEdit) {
                    // The label is chosen from the old isAll before the flip: with isAll false the
                    // label becomes clear-all and every row is checked.
                    title_left.setText(isAll ? R.string.all_chooes : R.string.all_not_chooes);
                    isAll = !isAll;
                    adapter.setAllCheck(isAll);//全选
                    refresh();
                }
                break;
            case R.id.tv_del:
                // The deletion runs on the main thread, after this click, since it removes rows
                // from the list the adapter and the polling read. The progress dialog shown here
                // is dismissed by del_handler once remove() returns.
                if (adapter.getCheckCount() > 0) {
                    // DialogProgress.show may return null; the deletion is still posted in that
                    // case, just without the dialog text being set.
                    DialogProgress progress = DialogProgress.show(this);
                    if (progress != null) {
                        progress.setText(R.string.deling);
                    }
                    handler.post(mDeleteRunnable);
                } else {
                    TipsToast.showTips(this, 0, R.string.pls_check_down_load);
                }
                break;
        }
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the main thread.
     * The UI can therefore be updated here after remove() finishes.
     */
    private Handler del_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            title_add.setVisibility(adapter.getCount() < 1 ? View.GONE : View.VISIBLE);//下载任务集合长度<1，确定按钮隐藏
            ll_empty.setVisibility(adapter.getCount() < 1 ? View.VISIBLE : View.GONE);//显示没有下载任务
            if (adapter.getCount() < 1) {
                title_back.setVisibility(View.VISIBLE);
                title_left.setVisibility(View.GONE);
                tv_del.setVisibility(View.GONE);
            }
            Tools.dimissDialog(DialogProgress.mInstance);
            // Reloads the list with getData(true) and clears the image cache before notifying the
            // adapter, the same steps refresh() takes once a download reaches 99 percent or more.
            data = downLoadManeger.getData(true);
            ImageLoader.getInstance().clearCache();
            adapter.notifyDataSetChanged();
            TipsToast.showTips(DownLoadingActivity.this, 0, R.string.del_succes);
        }
    };
    /**
     * Posted to the main thread. remove() is synchronous, so the message is sent only after
     * every deletion attempt has finished.
     */
    private Runnable mDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            remove();//等待删除操作结束
            del_handler.sendEmptyMessage(0);//通知界面刷新
        }
    };

    //获取下载列表，选择项全部删除
    public void remove() {
        // Stops the manager, then deletes at most one checked, unfinished row per call and
        // recurses, so each scan starts again at the top of the changed list. Returning right
        // after data.remove keeps the for-each from going on over a list it just changed. The
        // recursion ends when a whole pass finds no checked row under 100 percent. Example: with
        // rows A, B, C and A and C checked, the first call removes A, the second removes C and the
        // third finds nothing. Checked rows at 100 percent are not removed here.
        downLoadManeger.stop();
        if (data != null)
            for (VideoInfo videoInfo : data) {
                if (videoInfo != null && videoInfo.isCheck && videoInfo.percent < 100) {
                    try {
                        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(videoInfo.vid, videoInfo.bitrate);
                        if (downloader != null) {
                            downloader.deleteVideo(videoInfo.vid, videoInfo.bitrate);
                        }
                        // The .pcm file in CCDownload on external storage is named after the video
                        // id, and it is deleted only if it exists.
                        File del_file = new File(Environment.getExternalStorageDirectory() + "/CCDownload", videoInfo.getVid() + ".pcm");
                        if (del_file.exists()) {
                            del_file.delete();
                        }
                        dBservice.deleteDownloadFile(videoInfo.vid, videoInfo.bitrate, videoInfo.subid);
                        data.remove(videoInfo);
                    } catch (Exception e) {
                        // A row whose deletion failed stays, unchecked, so the scan below does not
                        // find it again.
                        videoInfo.isCheck = false;
                    }
                    remove();//重新一遍
                    return;
                }
            }
    }

    /**
     * 刷新Adapter
     */
    public void refresh() {
        // Each on-screen row below 99 percent gets its check icon, state icon and circular
        // progress updated in place, without rebuilding the list. Any row at 99 or more sets
        // needsReload instead. A null or empty list leaves edit mode and shows the empty view.
        if (data != null && data.size() > 0) {
            boolean needsReload = false;
            for (int i = 0; i < data.size(); i++) {
                ConnectServer.Print("当前下载进度" + data.get(i).percent);
                if (data.get(i) != null && data.get(i).percent < 99) {
                    // Converts the data index to an index among the visible child views. With
                    // first visible position 3, row 5 maps to child 2, and row 1 gives -1 and is
                    // skipped. Rows past the last visible child get a null view from getChildAt.
                    int childIndex = i - list.getFirstVisiblePosition();//在可见区域中的位置
                    if (childIndex >= 0) {
                        View v = list.getChildAt(childIndex);
                        if (v != null) {
                            img = (ImageView) v.findViewById(R.id.img_pause);
                            img_check = (ImageView) v.findViewById(R.id.img_check);
                            pb = (CircularProgressBar) v.findViewById(R.id.pb);
                            img_check.setVisibility(adapter.isDel ? View.VISIBLE : View.GONE);//编辑状态adapter存在被选中的item编辑框可见
                            img_check.setImageResource(data.get(i).isCheck ? R.drawable.ic_download_select : R.drawable.ic_download_notselect);
                            // downloadstate 0 covers both waiting and downloading. Any other value
                            // is drawn as paused with zero progress.
                            if (data.get(i).downloadstate == 0) {//等待中或者下载中
                                // Only the item whose vid equals getNow_vid() shows real
                                // progress. Other waiting items show 0.
                                if (data.get(i).getVid().equals(downLoadManeger.getNow_vid())) {
                                    img.setImageResource(R.drawable.ic_xz_zzxz);//正在下载
                                    pb.setProgress(data.get(i).percent);
                                } else {
                                    img.setImageResource(R.drawable.ic_xz_wait);//等待中
                                    pb.setProgress(0);
                                }
                            } else {
                                img.setImageResource(R.drawable.ic_xz_zt);//暂停下载
                                pb.setProgress(0);
                            }
                        }
                    }
                } else {
                    needsReload = true;
                }
            }
            // The reload happens once after the loop, so several finished rows cause a single
            // reload, one image-cache clear and one notifyDataSetChanged.
            if (needsReload) {
                data = downLoadManeger.getData(true);
                ImageLoader.getInstance().clearCache();
                adapter.notifyDataSetChanged();
            }
        } else {
            // With no rows left, edit mode is reset: the edit button is hidden and the title bar
            // shows only the back button.
            title_add.setVisibility(View.GONE);
            isEdit = false;
            title_back.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.VISIBLE);
            title_left.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending poll so no refresh runs while the screen is not visible.
        handler.removeCallbacks(mRunable);
    }

    @Override
    protected void onDestroy() {
        // The adapter reference is cleared before the activity is removed from the MyApplication
        // registry.
        adapter = null;
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void update() {
        // DownloadController.Observer callback: setData builds a new adapter from a fresh
        // getData(false) list, and the list is then redrawn.
        setData();
        adapter.notifyDataSetChanged();
        list.invalidate();
    }
}
