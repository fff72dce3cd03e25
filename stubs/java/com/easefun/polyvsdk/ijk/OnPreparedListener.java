/*
 * Stand-in for the Polyv player SDK, which no registry serves: told when a video is ready and
 * playing.
 */
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {
    void onPrepared(IMediaPlayer mp);
}
