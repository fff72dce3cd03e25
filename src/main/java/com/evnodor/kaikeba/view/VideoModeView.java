/*
 * Builds a row of three text options that serves as either a display-quality picker or a
 * playback-speed picker, depending on modeType. The three-argument constructor stores option and
 * modeType before calling init. init uses modeType to choose the labels and option to choose which
 * item is highlighted. A tap recolors the row so that only the tapped item is highlighted. It then
 * reports that item's view id to the listener through the display or speed callback, again chosen
 * by modeType.
 */
package com.evnodor.kaikeba.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnodor.kaikeba.R;

public class VideoModeView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept so that onClick can read colors through it; only the three-argument constructor sets
     * it.
     */
    private Context context;
    private TextView tv_mode3, tv_mode2, tv_mode1;
    // option: 1,2,3 分别是三个选项的选择效果, 其他值不选中任何选项
    // modeType: 得到该view的类型 1 代表流畅 正常 标清,2代表2.0 1.5 1.0倍速
    private int option, modeType;
    private OnItemSelectListener mListener;

    /**
     * The fields must be assigned before init runs, because init reads modeType and option to pick
     * the labels and the highlight.
     */
    public VideoModeView(Context context, int option, int modeType) {
        super(context);
        this.context = context;
        this.option = option;
        this.modeType = modeType;
        init(context);
    }

    /**
     * Sets no fields and does not call init, so no option row is inflated on this path.
     */
    public VideoModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        // Inflated without a parent and attached by addView at the end of init, so this
        // LinearLayout holds the inflated layout as its single child.
        View view = LayoutInflater.from(context).inflate(R.layout.video_mode_layout, null);
        tv_mode3 = (TextView) view.findViewById(R.id.mode3);
        tv_mode2 = (TextView) view.findViewById(R.id.mode2);
        tv_mode1 = (TextView) view.findViewById(R.id.mode1);
        // Any modeType other than 1 or 2 keeps the texts that the layout itself defines.
        if (modeType == 1) {// 得到该view的类型 1 代表流畅 正常 标清,
            tv_mode3.setText(getResources().getString(R.string.play_display_pressed));
            tv_mode2.setText(getResources().getString(R.string.play_display_normal));
            tv_mode1.setText(getResources().getString(R.string.play_display_smooth));
        } else if (modeType == 2) {//  得到该view的类型 2代表2.0 1.5 1.0倍速,
            tv_mode3.setText(getResources().getString(R.string.play_speed_2_0f));
            tv_mode2.setText(getResources().getString(R.string.play_speed_1_5f));
            tv_mode1.setText(getResources().getString(R.string.play_speed_1_0f));
        }

        // The highlight color marks the chosen item and white marks the rest; for example, option
        // 2 colors mode2 and leaves mode3 and mode1 white. Values outside 1 to 3 keep the layout's
        // default colors.
        if (option == 3) {
            tv_mode3.setTextColor(getResources().getColor(R.color.color_7A86EC));
            tv_mode2.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_mode1.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else if (option == 2) {
            tv_mode3.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_mode2.setTextColor(getResources().getColor(R.color.color_7A86EC));
            tv_mode1.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else if (option == 1) {
            tv_mode3.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_mode2.setTextColor(getResources().getColor(R.color.color_ffffff));
            tv_mode1.setTextColor(getResources().getColor(R.color.color_7A86EC));
        }
        tv_mode3.setOnClickListener(this);
        tv_mode2.setOnClickListener(this);
        tv_mode1.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View view) {
        // Recoloring and the callback happen only while a listener is registered, so without one a
        // tap changes nothing. The value passed on is the tapped view's resource id (R.id.mode1 to
        // R.id.mode3), not the option number 1 to 3.
        switch (view.getId()) {
            case R.id.mode3:
                if (mListener != null) {
                    Resources resources = context.getResources();
                    tv_mode3.setTextColor(resources.getColor(R.color.color_7A86EC));
                    tv_mode2.setTextColor(resources.getColor(R.color.color_ffffff));
                    tv_mode1.setTextColor(resources.getColor(R.color.color_ffffff));
                    if (modeType == 1) {
                        mListener.onItemDisplaySelect(R.id.mode3);
                    } else if (modeType == 2) {
                        mListener.onItemSpeedSelect(R.id.mode3);
                    }
                }
                break;
            case R.id.mode2:
                if (mListener != null) {
                    Resources resources = context.getResources();
                    tv_mode3.setTextColor(resources.getColor(R.color.color_ffffff));
                    tv_mode2.setTextColor(resources.getColor(R.color.color_7A86EC));
                    tv_mode1.setTextColor(resources.getColor(R.color.color_ffffff));
                    if (modeType == 1) {
                        mListener.onItemDisplaySelect(R.id.mode2);
                    } else if (modeType == 2) {
                        mListener.onItemSpeedSelect(R.id.mode2);
                    }
                }
                break;
            case R.id.mode1:
                if (mListener != null) {
                    Resources resources = context.getResources();
                    tv_mode3.setTextColor(resources.getColor(R.color.color_ffffff));
                    tv_mode2.setTextColor(resources.getColor(R.color.color_ffffff));
                    tv_mode1.setTextColor(resources.getColor(R.color.color_7A86EC));
                    if (modeType == 1) {
                        mListener.onItemDisplaySelect(R.id.mode1);
                    } else if (modeType == 2) {
                        mListener.onItemSpeedSelect(R.id.mode1);
                    }
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null makes taps do nothing.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    //用于清晰度选择 流畅 正常 标清 2.0倍速 1.5倍速 1.0倍速回调
    public interface OnItemSelectListener {
        // 提供几个出口得到modeid
        public void onItemDisplaySelect(int modeId);
        /**
         * Speed counterpart of onItemDisplaySelect, called only when modeType is 2.
         */
        public void onItemSpeedSelect(int modeId);
    }
}
