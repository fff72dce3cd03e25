/*
 * Stand-in for the ijkplayer library, which no registry serves: the player that the Polyv
 * stand-in's IjkVideoView hands to its listeners.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
