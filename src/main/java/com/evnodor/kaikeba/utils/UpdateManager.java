/*
 * Offers an app update, downloads the APK and starts the system installer. Update and MustUpdate
 * each make a new instance through getInstance, store the URL and the mode, then show either a
 * two-button or a one-button dialog. The update button starts downloadApkThread, which writes the
 * file and posts progress, finish or failure messages to mHandler. mHandler relabels the dialog
 * button for each. isDownLoading ignores taps while a download runs. The static isFinish carries a
 * completed download over to later instances, so the button then offers install. installApk checks
 * the package name and signature before handing the file to the installer.
 */
package com.evnodor.kaikeba.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title;
import com.evnodor.kaikeba.dialog.DialogCustomAlert_Title_One_Click;
import com.evnodor.kaikeba.dialog.TipsToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

@SuppressLint("HandlerLeak")
public class UpdateManager {

    /**
     * Replaced on every getInstance call. The optional dialog's dismiss button clears it.
     */
    public static UpdateManager mInstance;
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /* 下载失败 */
    private static final int DOWNLOAD_FAIL = 3;
    /* 下载保存路径 */
    private String mSavePath;
    /* 记录进度条数量 */
    private int progress;
    // 当前的界面
    private Context context;


    /**
     * Every download overwrites this single file in mSavePath.
     */
    private String name = "kaikeba.apk";
    private String URL;



    /**
     * Decides whether mHandler and installApk relabel updateDialog or updateDialog_must.
     */
    private boolean isMust = false;



    private UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Always builds a new instance, so the dialog fields and isDownLoading start out empty on
     * every call. Only the static isFinish survives.
     */
    public static UpdateManager getInstance(Context context) {
        mInstance = new UpdateManager(context);
        mInstance.mSavePath = MyApplication.downLoadUrl;
        return mInstance;
    }

    // 提示更新
    public static void Update(Context context, String URL, String log) {
        UpdateManager updateManager = UpdateManager.getInstance(context);
        updateManager.URL = URL;

        mInstance.isMust = false;

        mInstance.showNoticeDialog(context, log);
    }

    // 强制更新
    public static void MustUpdate(Context context, String URL, String log) {
        UpdateManager updateManager = UpdateManager.getInstance(context);
        updateManager.URL = URL;

        mInstance.isMust = true;

        mInstance.showMustNoticeDialog(context, log);
    }

    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog(Context context, String log) {
        // The check only prevents building the dialog twice on the same instance. For an instance
        // fresh from getInstance, it is always null.
        if(updateDialog == null){
            updateDialog = DialogCustomAlert_Title.getIstance(context, "发现新版本", log, "以后再说", "立即更新", false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing is blocked while a download runs. Otherwise the dialog is closed
                    // and the static instance is released.
                    if (!isDownLoading) {
                        updateDialog.dismiss();
                        updateDialog = null;
                        mInstance = null;
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isDownLoading) {
                        if(!isFinish){
                            isDownLoading = true;
                            downloadApk();
                            // Shows 0% right away, before the handler's first progress message.
                            // The left button is grayed to show it no longer responds.
                            updateDialog.setRightName("0%");
                            updateDialog.setLeftColor(R.color.gray);
                        }else {
                            installApk();
                        }


                    }
                }
            });

            if (updateDialog != null)
                updateDialog.setLeftColor(R.color.one_level);

            // A download finished under an earlier instance leaves isFinish set. The button then
            // offers install instead of downloading again.
            if(isFinish)
                updateDialog.setRightName("立即安装");
        }

    }

    /**
     * 显示强制更新对话框
     */
    private DialogCustomAlert_Title updateDialog;
    /**
     * Has a single button and no dismiss action, so the user can only download or install.
     */
    private void showMustNoticeDialog(Context context, String log) {
        if(updateDialog_must == null)
            updateDialog_must = DialogCustomAlert_Title_One_Click.getIstance(context, "发现新版本", log, "立即更新", false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isDownLoading) {
                        if(!isFinish){
                            isDownLoading = true;
                            downloadApk();
                            updateDialog_must.setLeftName("0%");
                        }else {
                            installApk();
                        }
                    }
                }
            });
    }

    private DialogCustomAlert_Title_One_Click updateDialog_must;


    private boolean isDownLoading = false;
    /**
     * Static, so it outlives each instance made by getInstance.
     */
    private static boolean isFinish = false;
    private String log;

    /**
     * 下载apk
     */

    private void downloadApk() {
        new downloadApkThread().start();
    }

    /**
     * 安装APK内容
     */
    private void installApk() {
        // A missing file or one that fails the package or signature check is deleted. Both flags
        // are reset and the button reads "download again", so the next tap starts a fresh
        // download.
        File apkfile = new File(mSavePath, name);
        if (!apkfile.exists() || !hasSameSignature(apkfile)) {
            apkfile.delete();
            TipsToast.showTips(context, 0, R.string.apk_bad);
            isFinish = false;
            isDownLoading = false;
            if (!isMust) {
                if (updateDialog != null && updateDialog.isShowing())
                    updateDialog.setRightName("重新下载");
            } else {
                if (updateDialog_must != null && updateDialog_must.isShowing())
                    updateDialog_must.setLeftName("重新下载");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            String packageName = ((Activity)context).getApplication().getPackageName();
            Uri uri = FileProvider.getUriForFile(context,packageName+".fileprovider", apkfile);//通过FileProvider创建一个content类型的Uri
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {

            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        context.startActivity(intent);
    }

    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSignature(File apkfile) {
        // Returns false if the archive cannot be parsed, has no signatures, or declares a
        // different package. Otherwise Arrays.equals compares the signature arrays element by
        // element and in order with the installed app's signatures.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !context.getPackageName().equals(archive.packageName))
                return false;
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 处理
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    if (!isMust) {
                        if (updateDialog != null && updateDialog.isShowing())
                            updateDialog.setRightName(progress + "%");
                    } else {
                        if (updateDialog_must != null && updateDialog_must.isShowing())
                            updateDialog_must.setLeftName(progress + "%");
                    }
                    break;
                // 下载完成
                case DOWNLOAD_FINISH:
                    isDownLoading = false;
                    isFinish = true;
                    if (!isMust) {
                        if (updateDialog != null && updateDialog.isShowing())
                            updateDialog.setRightName("立即安装");
                    } else {
                        if (updateDialog_must != null && updateDialog_must.isShowing())
                            updateDialog_must.setLeftName("立即安装");
                    }
                    break;
                // 下载失败：按钮解锁，可重新下载
                case DOWNLOAD_FAIL:
                    isDownLoading = false;
                    if (!isMust) {
                        if (updateDialog != null && updateDialog.isShowing())
                            updateDialog.setRightName("重新下载");
                    } else {
                        if (updateDialog_must != null && updateDialog_must.isShowing())
                            updateDialog_must.setLeftName("重新下载");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开启一个线程下载文件
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // mSavePath is read again here, so a change to MyApplication.downLoadUrl after the
                // dialog opened still takes effect.
                mSavePath = MyApplication.downLoadUrl;
                URL url = new URL(URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // This is -1 when the server sends no length. In that case the computed percentage
                // is meaningless.
                int length = conn.getContentLength();

                InputStream is = conn.getInputStream();
                File file = new File(mSavePath);
                if (!file.exists())
                    file.mkdir();
                File apkFile = new File(mSavePath, name);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Integer percentage of the bytes received so far. For example, 512000 of
                    // 1024000 bytes gives 50. A progress message is posted for each 1024-byte
                    // read.
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWNLOAD);

                    // read returns -1 at end of stream. It is added to count before this check,
                    // then the finish message is sent and the loop ends without writing.
                    if (numread <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (true);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Both failure paths post DOWNLOAD_FAIL. This unlocks the button and offers
                // another download.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
        }
    }
}
