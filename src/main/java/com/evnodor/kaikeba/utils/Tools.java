/*
 * Static helpers for Android UI code. isOK and isOKMain check server responses: success or a
 * forced update first, then error tips and session handling. The file also converts sizes, reads
 * device and phone details, controls the soft keyboard, and switches a screen's loading, error and
 * refresh panels. Most helpers take a Context and read resources or system services from it.
 * Several also read screen size and density from MyApplication.
 */
package com.evnodor.kaikeba.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evnodor.kaikeba.MyApplication;
import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.dialog.TipsToast;
import com.evnodor.kaikeba.model.EorrCode;
import com.evnodor.kaikeba.model.outmodel.OutputBaseModel;
import com.evnodor.kaikeba.net.ConnectServer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

    /**
     * Returns true only for a response with error_code 0 and no pending forced update. When
     * force_update.forceUpdate is set, it opens the mandatory update dialog, records the update
     * flag in DataManager and returns false, so callers stop processing. A null response or any
     * nonzero code also returns false.
     */
    public static boolean isOK(Context context, OutputBaseModel outputBaseModel, boolean isTips) {
        if (outputBaseModel != null) {
            if (outputBaseModel.error_code == 0) {
                if (outputBaseModel.force_update != null && context != null) {
                    if (outputBaseModel.force_update.forceUpdate) {
                        UpdateManager.MustUpdate(context, outputBaseModel.force_update.downUrl, outputBaseModel.force_update.description);
                        DataManager.getInstance(context).setIs_Update(true);
                    } else return true;
                } else
                    return true;
            } else {
                // The tip is shown only when EorrCode has text for this code, so unknown codes
                // stay silent.
                if (isTips && !StringTools.isEmpty(EorrCode.getEorrCode(outputBaseModel.error_code)))
                    TipsToast.showTips(context, "", EorrCode.getEorrCode(outputBaseModel.error_code));
                // These three codes end the session when there is a context. The expired-login
                // tip appears only if the user was logged in, and the application's Logout runs
                // either way.
                if ((outputBaseModel.error_code == 50403 || outputBaseModel.error_code == 50430 || outputBaseModel.error_code == 50401) && context != null) {
                    if (DataManager.getInstance(context).getLoginState()) {
                        TipsToast.showTips(context, 0, R.string.err_login_out_time);
                    }
                    ((MyApplication) context.getApplicationContext()).Logout();
                }
            }
        }
        return false;
    }

    /**
     * Same success and forced-update rules as isOK. On the three session codes, it clears the
     * stored user info through DataManager instead of calling the application's Logout. Here the
     * context null check applies only to 50401. For 50403 and 50430, DataManager.getInstance is
     * called whatever the context is.
     */
    public static boolean isOKMain(Context context, OutputBaseModel outputBaseModel, boolean isTips) {
        if (outputBaseModel != null) {
            if (outputBaseModel.error_code == 0) {
                if (outputBaseModel.force_update != null && context != null) {
                    if (outputBaseModel.force_update.forceUpdate) {
                        UpdateManager.MustUpdate(context, outputBaseModel.force_update.downUrl, outputBaseModel.force_update.description);
                        DataManager.getInstance(context).setIs_Update(true);
                    } else return true;
                } else
                    return true;
            } else {
                if (isTips && !StringTools.isEmpty(EorrCode.getEorrCode(outputBaseModel.error_code)))
                    TipsToast.showTips(context, "", EorrCode.getEorrCode(outputBaseModel.error_code));
                if (outputBaseModel.error_code == 50403 || outputBaseModel.error_code == 50430 || (outputBaseModel.error_code == 50401 && context != null)) {
                    DataManager dataManager = DataManager.getInstance(context);
                    if (dataManager.getLoginState()) {
                        TipsToast.showTips(context, 0, R.string.err_login_out_time);
                    }

                    dataManager.CleanUserInfo();
                }
            }
        }
        return false;
    }


    public static void dimissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Returns an empty string instead of failing when there is no context.
     */
    public static String String(Context context, int resID) {
        if (context == null)
            return "";
        return context.getResources().getString(resID);
    }

    public static int Color(Context context, int resID) {
        return context.getResources().getColor(resID);
    }


    /**
     * Scales each axis on its own, so the aspect ratio can change. For example, 200x100 scaled to
     * 100x100 uses factors 0.5 and 1.0. If either target size is 0, the original bitmap is
     * returned unchanged.
     */
    public static Bitmap ZoomImage(Bitmap bgimage, int newWidth, int newHeight) {
        if (newWidth == 0 || newHeight == 0)
            return bgimage;
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap
                .createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }


    /**
     * Converts using the device's display metrics, then truncates toward zero.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest dp. For example, with density 2, 75 px
     * gives 37.5 + 0.5, which is 38.
     */
    public static int px2dip(float pxValue) {
        return (int) (pxValue / MyApplication.density + 0.5f);
    }


    public static String getNowTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        return sdf.format(d);
    }


    public static String getPhoneInfo(Context context) {
        String deviceId = "no phone device id";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (tm.getDeviceId() != null) {
                    deviceId = Base64.encodeToString(tm.getDeviceId().getBytes(), Base64.DEFAULT);
                }
            }
        } catch (Exception e) { }

        String screen = "@" + android.os.Build.BRAND + "@"
                + android.os.Build.MODEL + "@"
                + android.os.Build.VERSION.RELEASE + "@"
                + MyApplication.width
                + "@"
                + MyApplication.height + "@";


        // Base64.DEFAULT inserts line breaks into its output. Removing CR and LF keeps the
        // identifier on one line.
        return ((ConnectServer.PHONE_TYPE + screen + deviceId).replace("\n", "")).replace("\r", "");
    }

    /**
     * Returns the line number with every "+86" removed. If the lookup throws or gives null, it
     * returns an empty string. A missing TelephonyManager ends in the catch block, so the result
     * is also an empty string.
     */
    public static String getTel(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tel = "";
        try {
            tel = telephonyManager.getLine1Number();
        } catch (Exception e) {

        }
        if (tel != null) {
            return tel.replace("+86", "");
        } else {
            return "";
        }
    }

    /**
     * 初始化GPS
     */
    public static boolean initGPS(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // 判断GPS或网络定位是否开启
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }


    /**
     * 隐藏输入法
     */
    public static void CloseInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
        }
    }


    /**
     * 显示输入法
     */
    public static void OpenInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                imm.showSoftInput(((Activity) context).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns false for null, empty text, decimals or values outside the int range, because
     * parseInt throws NumberFormatException for all of them.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Left-pads single digits with a zero. For example, 7 gives "07" and 12 gives "12".
     */
    public static String toDecimal(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return value + "";
    }


    /**
     * 0不显示 1正在加载 2网络连接失败 3数据加载失败，点击刷新看看
     */

    public static int Load_Success = 0;
    /**
     * These values match the case labels in setLoading, which compares against literal numbers.
     * Changing a constant without changing the switch would break the mapping.
     */
    public static int Loading = 1;
    public static int Load_Net_Error = 2;
    public static int Load_Severce_Error = 3;

    /**
     * Does nothing if viewRoot is null or any of the three panels is missing from the layout. A
     * status outside 0 to 3 leaves the panels as they are.
     */
    public static void setLoading(Context context, View viewRoot, int status, View.OnClickListener listener) {
        if (viewRoot == null)
            return;
        LinearLayout ll_not_net = (LinearLayout) viewRoot.findViewById(R.id.ll_not_net);
        LinearLayout ll_error = (LinearLayout) viewRoot.findViewById(R.id.ll_error);
        LinearLayout ll_loading = (LinearLayout) viewRoot.findViewById(R.id.ll_loading);
        ProgressBar pb = (ProgressBar) viewRoot.findViewById(R.id.pb);
        if (ll_not_net == null || ll_error == null || ll_loading == null) return;
        switch (status) {
            case 0:
                ll_not_net.setVisibility(View.GONE);
                ll_error.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                break;
            case 1:
                ll_not_net.setVisibility(View.GONE);
                ll_error.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_loading.setOnClickListener(listener);
                // Sizes the progress bar to the pixel size of the loading_01 drawable. The decoded
                // bitmap is only needed for its size, so it is recycled right away.
                ViewGroup.LayoutParams layoutParams = pb.getLayoutParams();
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_01);
                layoutParams.width = bitmap.getWidth();
                layoutParams.height = bitmap.getHeight();
                pb.setLayoutParams(layoutParams);
                bitmap.recycle();
                break;
            case 2:
                // A network failure is reported only by toast. All three panels are hidden.
                TipsToast.showTips(context, 0, R.string.no_net);
                ll_not_net.setVisibility(View.GONE);
                ll_error.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                break;
            case 3:
                ll_not_net.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                // Both the refresh text and the whole error panel trigger the caller's listener,
                // so either can be tapped to reload.
                viewRoot.findViewById(R.id.tv_error_refresh).setOnClickListener(listener);
                ll_error.setOnClickListener(listener);
                break;
        }
    }

    /**
     * 保存权限是否开启
     *
     * @param context
     * @return
     */
    public static boolean isOpenSavePermission(Context context) {
        boolean write = false;
        boolean isOpensuccess = false;
        try {
            PackageManager myPkgManager = context.getPackageManager();
            write = (myPkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.evnodor.kaikeba") == PackageManager.PERMISSION_GRANTED);
            isOpensuccess = (myPkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.evnodor.kaikeba") == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            isOpensuccess = write;
        }
        return isOpensuccess;
    }
}
