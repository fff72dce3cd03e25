/*
 * Shows a single loading dialog with a progress bar and a text line, tracked through the static
 * mInstance. show dismisses any earlier instance, creates and shows a new one, then sets the
 * default loading text; setText can change the text afterwards. When the dialog stops, onDestory
 * dismisses it and clears mInstance.
 */
package com.evnodor.kaikeba.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnodor.kaikeba.R;
import com.evnodor.kaikeba.utils.Tools;

/**
 * 加载Dialog
 */
public class DialogProgress extends AlertDialog {
    /**
     * AlertDialog的实例
     */
    public static DialogProgress mInstance;
    /**
     * 加载提示的文本框
     */
    private TextView tv_text;
    /**
     * Set only by the two-argument constructor; onCreate reads it to decode the loading frame, so
     * it relies on that constructor, which show uses.
     */
    private Context context;


    public DialogProgress(Context context) {
        super(context);
    }

    public DialogProgress(Context cxt, int theme) {
        super(cxt, theme);
        context=cxt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false); // 不点击屏幕以外的地方关闭
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        ProgressBar bar = (ProgressBar) findViewById(R.id.loadingp1);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        ViewGroup.LayoutParams barParams = bar.getLayoutParams();
        params.width= ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(params);
        // 按加载图片的原始尺寸设置进度条宽高
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loding_00000);
        // The bar takes the pixel size of the decoded frame, so the animation is shown at its own
        // size.
        barParams.width=bitmap.getWidth();
        barParams.height=bitmap.getHeight();
        bar.setLayoutParams(barParams);
        // The bitmap is needed only for its size, so it is recycled as soon as both values are
        // copied.
        bitmap.recycle();
        tv_text = (TextView) findViewById(R.id.tv_text);
    }

    /**
     * 显示默认的加载提示文本
     */
    private void onResume() {
        tv_text.setText(R.string.dialog_loading);
    }


    /**
     * 显示AlertDialog
     *
     * @param cxt    上下文
     *
     * @return 返回AlertDialog的实例
     */
    public static DialogProgress show(Context cxt) {
        try {
            Tools.dimissDialog(mInstance);
            mInstance = new DialogProgress(cxt, R.style.LoadingDialog);
            mInstance.show();
            // Must come after show, because tv_text is looked up in onCreate, which runs during
            // show; before that the text view is null.
            mInstance.onResume();
        } catch (Exception e) {
            // Any failure is swallowed and null is returned, so callers must check the result.
            mInstance = null;
        }
        return mInstance;
    }

    /**
     * 设置加载时的提示文本内容
     *
     * @param rid 字符串资源id
     */
    public void setText(int rid) {
        // Works only after onCreate has run; before that tv_text is null.
        tv_text.setText(rid);
    }

    /**
     * 停止时销毁Dialog
     */
    @Override
    protected void onStop() {
        super.onStop();
        onDestory();
    }

    /**
     * 销毁Dialog
     */
    public static void onDestory() {
        if (mInstance != null) {
            Tools.dimissDialog(mInstance);
            mInstance = null;
        }
    }

    /**
     * 返回键：不做处理
     */
    @Override
    public void onBackPressed() {
        return;
    }

}
