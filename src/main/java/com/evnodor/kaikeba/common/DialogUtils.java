/*
 * Gives a dialog a white top bar as tall as the system status bar and switches the status bar text
 * to a dark color so it stays readable on white.
 */
package com.evnodor.kaikeba.common;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.utils.ParmarsUtils;
import com.evnodor.kaikeba.utils.StatusBarUtil;

/**
 * 状态栏
 */

public class DialogUtils {
    /**
     * The dialog's layout must contain R.id.tv_view_top, or the first call on the view it finds
     * fails.
     */
    public static void setDialogStatuBars(Dialog dialog){
        View tv_view_top = dialog.findViewById(R.id.tv_view_top);
        tv_view_top.setBackgroundColor(Color.WHITE);
        ParmarsUtils.setViewHeight(tv_view_top, StatusBarUtil.getStatusBarHeight(dialog.getContext()));//获取状态栏高度
        StatusBarUtil.setDialogStatusTextColorDark(dialog);
    }

}
