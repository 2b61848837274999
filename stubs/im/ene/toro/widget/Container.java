/*
 * Stand-in for the Toro video-list library's Container, which no registry serves here: a
 * RecyclerView that drives its ToroPlayer view holders. After each layout and scroll it
 * initializes newly attached players once, then, in getPlayerOrder() order, plays those that
 * want to play and pauses the others. Detached or recycled players are paused, released and
 * forgotten. Players hear onSettled when scrolling goes idle.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import im.ene.toro.ToroPlayer;

public class Container extends RecyclerView {

    private final Set<ToroPlayer> initialized =
            Collections.newSetFromMap(new IdentityHashMap<ToroPlayer, Boolean>());
    private RecyclerListener appRecyclerListener;

    public Container(Context context) {
        this(context, null);
    }

    public Container(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Container(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setRecyclerListener(new RecyclerListener() {
            @Override
            public void onViewRecycled(ViewHolder holder) {
                if (holder instanceof ToroPlayer) {
                    releasePlayer((ToroPlayer) holder);
                }
                if (appRecyclerListener != null) {
                    appRecyclerListener.onViewRecycled(holder);
                }
            }
        });
    }

    /** Keeps the app's listener beside the one that releases recycled players. */
    @Override
    public void setRecyclerListener(RecyclerListener listener) {
        appRecyclerListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        dispatchPlayers();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        dispatchPlayers();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            List<ToroPlayer> players = dispatchPlayers();
            for (ToroPlayer player : players) {
                player.onSettled(this);
            }
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            releasePlayer((ToroPlayer) holder);
        }
    }

    private void releasePlayer(ToroPlayer player) {
        if (!initialized.remove(player)) {
            return;
        }
        player.pause();
        player.release();
    }

    /** Initializes new players, then plays or pauses each; returns the attached players. */
    private List<ToroPlayer> dispatchPlayers() {
        List<ToroPlayer> players = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer) {
                players.add((ToroPlayer) holder);
            }
        }
        Collections.sort(players, new Comparator<ToroPlayer>() {
            @Override
            public int compare(ToroPlayer a, ToroPlayer b) {
                return Integer.compare(a.getPlayerOrder(), b.getPlayerOrder());
            }
        });
        for (ToroPlayer player : players) {
            if (initialized.add(player)) {
                player.initialize(this, player.getCurrentPlaybackInfo());
            }
        }
        for (ToroPlayer player : players) {
            if (player.wantsToPlay()) {
                if (!player.isPlaying()) {
                    player.play();
                }
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
        return players;
    }
}
