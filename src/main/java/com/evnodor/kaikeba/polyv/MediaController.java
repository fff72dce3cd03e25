package com.evnodor.kaikeba.polyv;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkBaseMediaController;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.evnodor.kaikeba.R;

import java.util.Locale;

/**
 * The players' control bar, laid over the video: back and share at the top; play/pause, the
 * position with a seek bar, the length and full screen at the bottom. A tap on the video shows it;
 * it hides itself after a few seconds.
 */
public class MediaController extends IjkBaseMediaController implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private static final int SHOW_TIME = 5000;
    private static final int REFRESH_TIME = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IjkVideoView videoView;
    private View.OnClickListener backShareListener;
    private OnBoardChangeListener onBoardChangeListener;
    private OnVideoChangeListener onVideoChangeListener;
    private TextView tv_play_pause, tv_current_time, tv_total_time, tv_full_screen;
    private View share;
    private SeekBar sb_progress;
    private boolean dragging;

    /**
     * Told when full screen is asked for: onPortrait while the screen is upright (go landscape),
     * onLandscape while it lies (go back to portrait).
     */
    public interface OnBoardChangeListener {
        void onPortrait();

        void onLandscape();
    }

    /**
     * Told of a new video layout (scale mode) for the player.
     */
    public interface OnVideoChangeListener {
        void onVideoChange(int layout);
    }

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (isShowing()) {
                handler.postDelayed(this, REFRESH_TIME);
            }
        }
    };

    /**
     * isUsePreNext asks for previous/next buttons, which this bar does not have.
     */
    public MediaController(Context context, boolean isUsePreNext) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        findViewById(R.id.back).setOnClickListener(this);
        share = findViewById(R.id.share);
        share.setOnClickListener(this);
        tv_play_pause = (TextView) findViewById(R.id.tv_play_pause);
        tv_play_pause.setOnClickListener(this);
        tv_full_screen = (TextView) findViewById(R.id.tv_full_screen);
        tv_full_screen.setOnClickListener(this);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
        tv_total_time = (TextView) findViewById(R.id.tv_total_time);
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);
        sb_progress.setOnSeekBarChangeListener(this);
        setVisibility(View.GONE);
    }

    public void setIjkVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Lays the bar over the anchor: inside it when it is a view group (the video view), else
     * inside its parent.
     */
    public void setAnchorView(View anchor) {
        ViewGroup host = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Receives the clicks of the bar's back and share buttons.
     */
    public void setBackShareListener(View.OnClickListener listener) {
        backShareListener = listener;
    }

    /**
     * The full-screen button shows only with a listener to carry it out.
     */
    public void setOnBoardChangeListener(OnBoardChangeListener listener) {
        onBoardChangeListener = listener;
        tv_full_screen.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void setOnVideoChangeListener(OnVideoChangeListener listener) {
        onVideoChangeListener = listener;
    }

    /**
     * Shows the video as played to its end.
     */
    public void setProgressMax() {
        sb_progress.setProgress(sb_progress.getMax());
        tv_current_time.setText(tv_total_time.getText());
    }

    /**
     * Leaves landscape: the host turns the screen back to portrait.
     */
    public void setLandscape() {
        if (onBoardChangeListener != null) {
            onBoardChangeListener.onLandscape();
        }
    }

    /**
     * Hides the share button, for players with nothing to share.
     */
    public void hideShare() {
        share.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
        handler.removeCallbacks(hideTask);
        if (!dragging) {
            handler.postDelayed(hideTask, SHOW_TIME);
        }
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(hideTask);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Play/pause keys toggle the video; other keys go the usual way.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                togglePlay();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.share:
                if (backShareListener != null) {
                    backShareListener.onClick(v);
                }
                break;
            case R.id.tv_play_pause:
                togglePlay();
                show();
                break;
            case R.id.tv_full_screen:
                if (onBoardChangeListener != null) {
                    if (isLandscape()) {
                        onBoardChangeListener.onLandscape();
                    } else {
                        onBoardChangeListener.onPortrait();
                    }
                }
                show();
                break;
        }
    }

    private void togglePlay() {
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        refresh();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void refresh() {
        tv_full_screen.setText(isLandscape() ? "退出全屏" : "全屏");
        if (videoView == null) {
            return;
        }
        tv_play_pause.setText(videoView.isPlaying() ? "暂停" : "播放");
        int duration = videoView.getDuration();
        tv_total_time.setText(time(duration));
        if (!dragging && duration > 0) {
            int position = videoView.getCurrentPosition();
            sb_progress.setProgress((int) (1000L * position / duration));
            tv_current_time.setText(time(position));
        }
    }

    private static String time(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && videoView != null) {
            tv_current_time.setText(time((int) ((long) videoView.getDuration() * progress / seekBar.getMax())));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        handler.removeCallbacks(hideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (videoView != null) {
            videoView.seekTo((int) ((long) videoView.getDuration() * seekBar.getProgress() / seekBar.getMax()));
        }
        show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(hideTask);
    }
}
