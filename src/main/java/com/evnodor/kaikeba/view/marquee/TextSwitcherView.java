/*
 * Shows one marquee text at a random spot inside this layout on a repeating cycle, driven by a
 * main-thread Handler. refresh queues an update message. Each update places the single cached
 * WaterTextView, queues its fade-out, and calls refresh again so the cycle repeats. isShow gates
 * every step: when it is false, refresh clears the children and queued messages, and both handler
 * cases stop early. Detaching drops the queued messages, and attaching again resumes a cycle that
 * was pending at that moment.
 */
package com.evnodor.kaikeba.view.marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evnodor.kaikeba.R;

import java.util.Random;

public class TextSwitcherView extends RelativeLayout {

    /**
     * Created once by initView and reused every cycle, so its text is fixed when it is first
     * created.
     */
    private WaterTextView tv;

    private Context mContext;
    private static final int UPDATA_TEXTSWITCHER = 1;// 修改textswitcher 文本内容更新handler消息
    private static final int HIDE_VIEW = 2;// 隐藏文本内容更新handler消息
    private static final String TAG = "TextSwitcherView";
    private int HIDE_TIME = 1000;// 默认隐藏动画时长1000毫秒
    private int SHOW_TIME = 3000;// 默认显示动画时长3000毫秒
    /**
     * With these defaults, one cycle runs as follows: the update arrives at 9000 ms, the text
     * stays shown until the fade starts at 12000 ms, it is removed at 13000 ms, and the next
     * update arrives at 18000 ms.
     */
    private int ALL_TIME = 9000;// 默认全部动画时长9000毫秒

    /**
     * 用于更新TextSwitcher状态的handler
     */
    private Handler handler = new Handler() {
        // Built on the first HIDE_VIEW message around that message's view and reused afterwards.
        // This works because initView returns the same tv every time.
        private ObjectAnimator objectAnimator;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_TEXTSWITCHER:// 更新文本切换
                    // A message that arrives after showOrHide(false) drops every queued message
                    // instead of acting.
                    if (!isShow) {
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    updateTextSwitcher();
                    // 这里要注意重复发送handler消息放前面还是放后面不一样一个是当前动画隐藏后
                    // 开始计时一个是同步进行
                    refresh();// 重复
                    break;
                case HIDE_VIEW:// 隐藏动画
                    if (!isShow) {
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    final View view = (View) msg.obj;
                    if (objectAnimator == null) {
                        // Fades the view out over HIDE_TIME, then removes it and restores its
                        // alpha to 1 so it is visible when it is added again.
                        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
                        objectAnimator.setDuration(HIDE_TIME);
                        objectAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                removeView(view);
                                view.setAlpha(1);
                            }
                        });
                    }
                    objectAnimator.start();
                    break;
                default:
                    break;
            }
        }
    };

    private String showText = "";// textswitcher中要显示的text
    private boolean isShow = true;// 保存当前是否有文本正在显示用于stop和start
    private boolean stoppedOnDetach = false;// 离开窗口时停下的循环，回到窗口时重新开始


    /**
     * Starts no cycle itself; a later call to showOrHide(true) starts one.
     */
    public TextSwitcherView(Context context) {
        super(context, null);
        mContext = context;
    }

    public TextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Queues the first update ALL_TIME ms ahead.
        refresh();
    }

    /**
     * 对外提供显示或隐藏方法
     *
     * @param show 是否显示
     */
    public void showOrHide(boolean show) {
        // true queues an update unless one is already pending; false removes the text and every
        // queued message.
        isShow = show;
        refresh();
    }

    /**
     * 设置当前内容
     *
     * @param text 要显示的文本
     */
    public void setCurrentMarquee(String text) {
        // Only takes effect if called before the first update creates tv, because initView sets
        // the text only at creation.
        showText = text;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when a cycle was pending at the last detach.
        if (stoppedOnDetach) {
            stoppedOnDetach = false;
            refresh();
        }
    }

    /**
     * The queued messages hold this view and its context, so they go when the view leaves its
     * window; a cycle that was running then starts again when the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Records whether an update was pending, because clearing the messages below would
        // otherwise lose the running cycle.
        stoppedOnDetach = handler.hasMessages(UPDATA_TEXTSWITCHER);
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * 更新TextSwiter状态
     */
    private void updateTextSwitcher() {
        final View view =initView();
        // Clears the previous child first so the cached view is never added while it still has a
        // parent, which addView rejects.
        removeAllViews();
        addView(view);
        Message msg = new Message();
        msg.obj = view;
        msg.what = HIDE_VIEW;
        if (!handler.hasMessages(SHOW_TIME))
            handler.sendMessageDelayed(msg, SHOW_TIME);
    }

    /**
     * 用于判断继续发送handler消息
     */
    private void refresh() {
        if (isShow) {
            // The pending-message check stops repeated calls, such as those from showOrHide and
            // from the update handler, from stacking several cycles.
            if (!handler.hasMessages(UPDATA_TEXTSWITCHER))
                handler.sendEmptyMessageDelayed(UPDATA_TEXTSWITCHER, ALL_TIME);
        } else {
            removeAllViews();
            handler.removeCallbacksAndMessages(null);
        }
    }



    public View initView(){
        if(tv==null){
            tv=new WaterTextView(getContext());
            tv.setText(showText);
            tv.setSingleLine(true);
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/msyhbd.ttf");
           tv.setTypeface(typeface);
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setMarqueeRepeatLimit(1);
            tv.setTextColor(getResources().getColor(R.color.marquee));
            tv.setTextSize(20);
            tv.setPadding(20,15,20,15);
            // Runs on each layout pass of the text, so its position is picked again whenever
            // layout changes, including each time it is re-added.
            tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 布局发生变化时回调此方法
                    int x = getRandomInt(getWidth() - tv.getMeasuredWidth());
                    int y = getRandomInt(getHeight() - tv.getMeasuredHeight());
                         //动态设置View的坐标
                    tv.setX(x);
                    tv.setY(y);
                }

                // Returns a value from 0 up to max minus 1. For example, a layout 600 wide with
                // text 400 wide gives max 200 and x from 0 to 199. A zero gap becomes 20 so
                // nextInt gets a positive bound, and a negative gap (text larger than the layout)
                // is used by its magnitude.
                private int getRandomInt(int max) {
                    if (max == 0) {
                        max = 20;
                    }
                    return new Random().nextInt(Math.abs(max));
                }
            });
        }
        return tv;
    }
}
