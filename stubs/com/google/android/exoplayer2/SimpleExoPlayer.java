/*
 * Stand-in for ExoPlayer's SimpleExoPlayer, which no registry serves here. It renders nothing:
 * it keeps the player's state (volume, play/pause, position, duration) and reports the end of
 * the video. The position advances with SystemClock.uptimeMillis() while playing; the duration
 * is read once from the media's metadata (0 when it can't be read, meaning unknown). While
 * playing with a known duration, the end is posted on the main looper at the remaining time.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class SimpleExoPlayer {

    /** Told when playback reaches the end of the video. */
    public interface EndListener {
        void onEnded();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            reachEnd();
        }
    };
    private final long duration;
    private float volume = 1f;
    private boolean playWhenReady;
    private boolean released;
    /** Position at {@link #startedAt}; while paused it is the current position. */
    private long basePosition;
    private long startedAt;
    private EndListener endListener;

    public SimpleExoPlayer(Context context, Uri uri) {
        duration = readDuration(context, uri);
    }

    private static long readDuration(Context context, Uri uri) {
        if (context == null || uri == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Math.max(0, Long.parseLong(value.trim()));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return volume;
    }

    public void setPlayWhenReady(boolean play) {
        if (released || play == playWhenReady) {
            return;
        }
        if (play) {
            startedAt = SystemClock.uptimeMillis();
            playWhenReady = true;
            scheduleEnd();
        } else {
            basePosition = getCurrentPosition();
            playWhenReady = false;
            handler.removeCallbacks(endTask);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        long position = basePosition;
        if (playWhenReady) {
            position += SystemClock.uptimeMillis() - startedAt;
        }
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public void seekTo(long positionMs) {
        handler.removeCallbacks(endTask);
        long position = Math.max(0, positionMs);
        basePosition = duration > 0 ? Math.min(position, duration) : position;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    /** The video's length in ms, or 0 when it is unknown. */
    public long getDuration() {
        return duration;
    }

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    public void release() {
        setPlayWhenReady(false);
        handler.removeCallbacks(endTask);
        released = true;
        endListener = null;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (playWhenReady && duration > 0) {
            handler.postDelayed(endTask, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void reachEnd() {
        basePosition = duration;
        playWhenReady = false;
        if (endListener != null) {
            endListener.onEnded();
        }
    }
}
