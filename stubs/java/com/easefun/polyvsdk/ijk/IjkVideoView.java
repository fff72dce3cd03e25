/*
 * Stand-in for the Polyv player SDK, which no registry serves. A plain renderer with no video
 * service behind it: setVid shows the buffering view, and a moment later the video is prepared and
 * playing; a clock gives the position; every video has a nominal length of one minute, at whose end
 * completion is reported. Pause, resume, seek and speed are honoured. It draws a black area.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.video.PolyvVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    /** Length of every video, in milliseconds. */
    private static final int NOMINAL_DURATION = 60 * 1000;
    /** Time from setVid to prepared, in milliseconds. */
    private static final int PREPARE_TIME = 300;

    /** Why a video can't play. */
    public enum ErrorReason {
        /** No video id was given. */
        VID_EMPTY
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
    };
    private String vid;
    private int bitrate;
    private boolean preparing;
    private boolean prepared;
    private boolean playing;
    /** Position at the last start, pause, seek or speed change. */
    private int basePosition;
    private long baseTime;
    private float speed = 1f;
    private int videoLayout;
    private View bufferingIndicator;
    private IjkBaseMediaController mediaController;
    private OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private PolyvVideoView.OnVideoStatusListener onVideoStatusListener;
    private PolyvVideoView.OnVideoPlayErrorLisener onVideoPlayErrorLisener;
    private PolyvVideoView.OnPlayPauseListener onPlayPauseListener;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            preparing = false;
            prepared = true;
            showBuffering(false);
            start();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            playing = false;
            basePosition = NOMINAL_DURATION;
            if (onPlayPauseListener != null) {
                onPlayPauseListener.onCompletion();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    /** Plays a video by its id. */
    public void setVid(String vid) {
        setVid(vid, 0);
    }

    /** Plays a video by its id at the given bitrate (all the same here). */
    public void setVid(String vid, int bitrate) {
        stopPlayback();
        this.vid = vid;
        this.bitrate = bitrate;
        if (vid == null || vid.isEmpty()) {
            if (onVideoPlayErrorLisener != null) {
                onVideoPlayErrorLisener.onVideoPlayError(ErrorReason.VID_EMPTY);
            }
            return;
        }
        preparing = true;
        showBuffering(true);
        handler.postDelayed(prepareTask, PREPARE_TIME);
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (basePosition >= NOMINAL_DURATION) {
            basePosition = 0;
        }
        playing = true;
        baseTime = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (onPlayPauseListener != null) {
            onPlayPauseListener.onPlay();
        }
    }

    /** Continues a paused video; nothing before a video is prepared. */
    public void resume() {
        start();
    }

    public void pause() {
        if (!playing) {
            return;
        }
        basePosition = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionTask);
        if (onPlayPauseListener != null) {
            onPlayPauseListener.onPause();
        }
    }

    /** Same as pause(); the flag changes nothing here. */
    public void pause(boolean flag) {
        pause();
    }

    public void seekTo(int position) {
        basePosition = Math.max(0, Math.min(position, NOMINAL_DURATION));
        baseTime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        this.speed = speed;
        if (playing) {
            scheduleCompletion();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long played = (long) ((SystemClock.uptimeMillis() - baseTime) * speed);
        return (int) Math.min(NOMINAL_DURATION, basePosition + played);
    }

    /** The video's length in milliseconds; 0 before it is prepared. */
    public int getDuration() {
        return prepared ? NOMINAL_DURATION : 0;
    }

    /** Stops and forgets the video. The flag changes nothing here. */
    public void release(boolean flag) {
        stopPlayback();
        vid = null;
    }

    public void setVideoLayout(int layout) {
        videoLayout = layout;
    }

    public void setMediaBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
        showBuffering(preparing);
    }

    public void setMediaController(IjkBaseMediaController controller) {
        mediaController = controller;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnVideoStatusListener(PolyvVideoView.OnVideoStatusListener listener) {
        onVideoStatusListener = listener;
    }

    public void setOnVideoPlayErrorLisener(PolyvVideoView.OnVideoPlayErrorLisener listener) {
        onVideoPlayErrorLisener = listener;
    }

    public void setOnPlayPauseListener(PolyvVideoView.OnPlayPauseListener listener) {
        onPlayPauseListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return mediaController != null || super.onTouchEvent(event);
    }

    private void stopPlayback() {
        handler.removeCallbacks(prepareTask);
        handler.removeCallbacks(completionTask);
        preparing = false;
        prepared = false;
        playing = false;
        basePosition = 0;
        showBuffering(false);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        long left = (long) ((NOMINAL_DURATION - basePosition) / speed);
        handler.postDelayed(completionTask, Math.max(0, left));
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
