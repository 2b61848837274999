/*
 * Wraps one SimpleExoPlayer for a ToroPlayer's view. initialize creates and binds it once and
 * seeks to a saved position. play and pause flip playWhenReady and notify the listeners. release
 * frees the player and drops the listeners, so initialize must run again and listeners must be
 * re-added before events reach anyone.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video for a ToroPlayer: makes the player for the uri, puts it on the player's view,
 * and tells the listeners when it plays, pauses and reaches its end.
 */
public class ExoPlaybackHelper {

    private final Container container;
    private final ToroPlayer player;
    private final Uri uri;
    private final List<ToroPlayer.EventListener> listeners = new ArrayList<>();
    /**
     * Null before initialize and after release; initialize, play, pause, isPlaying, release and
     * getLatestPlaybackInfo all check it.
     */
    private SimpleExoPlayer exoPlayer;

    public ExoPlaybackHelper(Container container, ToroPlayer player, Uri uri) {
        this.container = container;
        this.player = player;
        this.uri = uri;
    }

    public void initialize(PlaybackInfo playbackInfo) {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer(container.getContext(), uri);
            exoPlayer.setEndListener(new SimpleExoPlayer.EndListener() {
                @Override
                public void onEnded() {
                    // Listeners are iterated over a copy, so one may add another during the
                    // callback without a ConcurrentModificationException.
                    for (ToroPlayer.EventListener listener : new ArrayList<>(listeners)) {
                        listener.onCompleted();
                    }
                }
            });
            ((SimpleExoPlayerView) player.getPlayerView()).setPlayer(exoPlayer);
        }
        // A null info leaves the player where it is, including on a reused player.
        if (playbackInfo != null) exoPlayer.seekTo(playbackInfo.getResumePosition());
    }

    /**
     * Plays from where it is, or from the start once the video has ended.
     */
    public void play() {
        if (exoPlayer == null) return;
        // The duration check skips the rewind while the reported length is not positive.
        if (exoPlayer.getDuration() > 0 && exoPlayer.getCurrentPosition() >= exoPlayer.getDuration()) {
            exoPlayer.seekTo(0);
        }
        exoPlayer.setPlayWhenReady(true);
        // Listeners hear onPlaying on every call, even when the player was already playing.
        for (ToroPlayer.EventListener listener : new ArrayList<>(listeners)) listener.onPlaying();
    }

    public void pause() {
        if (exoPlayer == null) return;
        exoPlayer.setPlayWhenReady(false);
        for (ToroPlayer.EventListener listener : new ArrayList<>(listeners)) listener.onPaused();
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    public void release() {
        if (exoPlayer == null) return;
        exoPlayer.release();
        ((SimpleExoPlayerView) player.getPlayerView()).setPlayer(null);
        exoPlayer = null;
        listeners.clear();
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        // Reports position 0 when no player exists.
        return new PlaybackInfo(exoPlayer == null ? 0 : exoPlayer.getCurrentPosition());
    }

    public void addEventListener(ToroPlayer.EventListener listener) {
        listeners.add(listener);
    }
}
