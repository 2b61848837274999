/*
 * Stand-in for the Toro video-list library's ToroPlayer, which no registry serves here: the
 * contract a RecyclerView view holder implements so the Container stand-in can drive it.
 */
package im.ene.toro;

import android.view.View;

import im.ene.toro.widget.Container;
import unnamed.PlaybackInfo;

public interface ToroPlayer {

    View getPlayerView();

    PlaybackInfo getCurrentPlaybackInfo();

    void initialize(Container container, PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    boolean wantsToPlay();

    int getPlayerOrder();

    void onSettled(Container container);

    /** Playback events a player reports. */
    interface EventListener {
        void onBuffering();

        void onPlaying();

        void onPaused();

        void onCompleted();
    }
}
