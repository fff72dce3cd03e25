/*
 * A button that opens a VideoModeView speed popup above a bottom bar and applies the chosen rate
 * to an IjkVideoView. init must run first: it stores the player and the bar and installs the click
 * handler. The first click builds the popup. The button's view tag marks it as open, so the next
 * click dismisses it instead. Choosing an item calls back onItemSpeedSelect, which sets the player
 * speed and the label, then closes the popup.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evnodor.kaikeba.R;
import com.easefun.polyvsdk.ijk.IjkVideoView;

public class SpeedButton extends Button implements VideoModeView.OnItemSelectListener {

    RelativeLayout bottom;
    IjkVideoView ijkVideoView;
    private PopupWindow mVideoDisplayPop;
    private PopupWindow mVideoSpeedPop;


    /**
     * Speed codes are the multiplier times ten, so 1.5x is stored as 15; currentSpeed holds one of
     * them and starts at 1x.
     */
    private final int speed_05 = 5;

    /*
     * 播放速度
     */
    private final int speed_1 = 10;
    private final int speed_12 = 12;
    private final int speed_15 = 15;
    private final int speed_2 = 20;
    private int currentSpeed = speed_1;

    public SpeedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedButton(Context context) {
        this(context, null);
    }





    /**
     * Must be called before the first click, because the click handler and setPopLocation read
     * bottom and ijkVideoView.
     */
    public void init(final IjkVideoView ijkVideoView, RelativeLayout bottom) {

        setVisibility(VISIBLE);

        this.bottom = bottom;

        this.ijkVideoView = ijkVideoView;


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup is built once and then reused, so its dismiss listener is attached
                // only here.
                if (mVideoSpeedPop == null) {

                    mVideoSpeedPop = showSpeedPop(1);
                    mVideoSpeedPop.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The tag is cleared 100 ms after dismissal, so a click arriving
                            // within that window still finds it set and takes the dismiss branch
                            // rather than reopening.
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setTag(null);
                                }
                            }, 100);

                        }
                    });
                }

                // A non-null tag means the popup is showing or was dismissed less than 100 ms ago.
                if (v.getTag() != null) {
                    mVideoSpeedPop.dismiss();
                } else {

                    setPopLocation(v,mVideoSpeedPop);
                    v.setTag(mVideoSpeedPop);

                }
            }
        });
    }

    /**
     * Also assigns mVideoSpeedPop before returning it. The transparent background drawable is what
     * lets setOutsideTouchable dismiss the popup on outside taps.
     */
    private PopupWindow showSpeedPop(int mode) {
        VideoModeView videoModeView = new VideoModeView(getContext(), mode, 2);
        mVideoSpeedPop = new PopupWindow(videoModeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVideoSpeedPop.setOutsideTouchable(true);
        mVideoSpeedPop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        videoModeView.setOnItemSelectListener(this);

        return mVideoSpeedPop;
    }

    @Override
    public void onItemSpeedSelect(int mode) {
        // Only mode1 to mode3 are handled (1x, 1.5x, 2x). Any other id leaves the speed and the
        // label unchanged but still closes the popups.
        switch (mode) {
            case R.id.mode1:
                ijkVideoView.setSpeed(1f);
                setText("1x");
                currentSpeed = speed_1;
                break;
            case R.id.mode2:
                ijkVideoView.setSpeed(1.5f);
                setText("1.5x");
                currentSpeed = speed_15;
                break;
            case R.id.mode3:
                ijkVideoView.setSpeed(2f);
                setText("2x");
                currentSpeed = speed_2;
                break;
        }
        dismissVideoPop();

    }

    @Override
    public void onItemDisplaySelect(int mode) {


    }

    /**
     * 隐藏显示和倍速弹窗
     */
    private void dismissVideoPop() {
        // Each popup is dismissed only if it exists and is showing. Dismissing the speed popup
        // fires its listener, which clears the button tag.
        if (mVideoDisplayPop != null && mVideoDisplayPop.isShowing()) {
            mVideoDisplayPop.dismiss();
        }
        if (mVideoSpeedPop != null && mVideoSpeedPop.isShowing()) {
            mVideoSpeedPop.dismiss();
        }
    }



    public void setPopLocation(View mVideoSpeedButton,PopupWindow pop){
        int bottomHeight = bottom.getHeight();

        int buttonH = mVideoSpeedButton.getHeight();


        int buttonW = mVideoSpeedButton.getWidth();

        // Passing 0 for both specs means UNSPECIFIED, so the content reports its natural size even
        // before it has been shown.
        pop.getContentView().measure(0, 0);

        int popupWidth = pop.getContentView().getMeasuredWidth();

        int popupHeight = pop.getContentView().getMeasuredHeight();

        // Centres the popup horizontally on the button: with popupWidth 200 and buttonW 80, offx =
        // -(120 / 2) = -60.
        int offx = - (int) ((popupWidth - buttonW) / 2.0f);

        // 弹窗水平居中于按钮，并显示在底栏上方
        int offy = - (buttonH + popupHeight + (int) ((bottomHeight - buttonH) / 2.0f));


        // showAsDropDown anchors at the button's bottom-left. offy lifts the popup by the button
        // height, its own height and half the bar's spare height. For example, a bar of 120, a
        // button of 80 and a popup of 150 give offy = -(80 + 150 + 20) = -250.
        pop.showAsDropDown(mVideoSpeedButton, offx, offy);
    }
}
