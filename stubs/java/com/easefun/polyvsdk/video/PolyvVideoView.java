/*
 * Stand-in for the Polyv player SDK, which no registry serves: the listener types of its video
 * view (IjkVideoView takes them).
 */
package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.ijk.IjkVideoView;

public final class PolyvVideoView {
    private PolyvVideoView() {
    }

    public interface OnVideoStatusListener {
        void onStatus(int status);
    }

    public interface OnVideoPlayErrorLisener {
        /** True when the listener has dealt with the error. */
        boolean onVideoPlayError(IjkVideoView.ErrorReason reason);
    }

    public interface OnPlayPauseListener {
        void onPlay();

        void onPause();

        void onCompletion();
    }
}
