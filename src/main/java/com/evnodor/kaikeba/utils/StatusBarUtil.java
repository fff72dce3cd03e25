/*
 * Makes a window draw its content under a transparent status bar and chooses light or dark
 * status-bar icons. Activities and dialogs both hand their window to the one private setStatusBar.
 */
package com.evnodor.kaikeba.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Content is drawn under a transparent status bar; screens keep a spacer (tv_view_top) of its
 * height.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // Looks the platform dimension up by name; it returns 0 when the resource is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** dark: dark status bar text on the light spacer. */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        setStatusBar(activity.getWindow(), dark);
    }

    public static void setDialogStatusTextColorDark(Dialog dialog) {
        if (dialog.getWindow() != null) {
            setStatusBar(dialog.getWindow(), true);
        }
    }

    private static void setStatusBar(Window window, boolean dark) {
        // Before Lollipop a window cannot colour its status bar, so the bar is only made
        // translucent and the dark flag has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        // The translucent flag must be cleared for setStatusBarColor to take effect;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // These two flags lay the content out under the bar, and the layout stays put when system
        // bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Dark icons need API 23; below that, dark is ignored and the icons stay light.
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces any system UI flags set earlier on the decor view.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
