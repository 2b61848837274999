/*
 * Shows a list of photo and video items, picking an image row or a video row by each item's
 * isVideo flag. Video rows are ToroPlayer holders, so a toro Container decides when they
 * initialize, play, pause and release, while the adapter binds the URL, the poster image and a
 * player height scaled to the screen width. One volume field, read from Hawk at construction and
 * written back on every toggle, is shared by all video rows: tapping any video flips it between
 * muted and full, and each later play() applies it. The mute icon appears briefly after each
 * toggle or start.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.orhanobut.hawk.Hawk;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.util.ArrayList;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    LayoutInflater inflater;
    ArrayList<Item> items;
    /**
     * Either 0.0F (muted) or 1.0F after the first toggle; starts from the "volume" value stored by
     * Hawk, defaulting to muted when none is stored.
     */
    private float volume = 0.0F;

    public CollectionAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
        Log.e("CollectionAdapter", "CollectionAdapter: " + this.items.size());
        inflater = LayoutInflater.from(context);
        volume = Hawk.get("volume", 0.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 for photos and 1 for videos; any other value
        // would leave the holder null.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_photo_collection, parent, false);
                viewHolder = new PhotoViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_video_collection, parent, false);
                viewHolder = new VideoViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = items.get(position);
        Log.e("CollectionAdapter", "onBindViewHolder: " + item.getUrlPhotoOrVideo());
        switch (getItemViewType(position)) {
            case 0:
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                Glide.with(context).load(item.getUrlPhotoOrVideo()).into(photoViewHolder.imageView);
                break;
            case 1:
                final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                Log.e("CollectionAdapter", "onBindViewHolder: " + item.getUrlPhotoOrVideo());
                // Only records the URI here; the playback helper is built later, when the
                // Container calls initialize.
                videoViewHolder.setVideoUrl(item.getUrlPhotoOrVideo());
                Glide.with(context).load(item.getUrlPoster()).into(videoViewHolder.thumbView);
                // Scale the player height to keep the video's aspect ratio at full screen width
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoViewHolder.playerView.getLayoutParams();
                // Example: on a 1080-pixel-wide screen a 720x1280 video gives ratio 1.5 and a
                // player height of 1920. The float cast keeps the ratio from being cut to an
                // integer, which would give 1 here.
                float ratio = (float) getScreenWidth() / item.getWidth();
                layoutParams.height = Math.round(item.getHeight() * ratio);
                videoViewHolder.playerView.setLayoutParams(layoutParams);
                // A tap anywhere on the row toggles the shared volume and applies it to this row's
                // player only; other rows pick it up on their next play().
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.item_video_collection:
                                toggleVolume(videoViewHolder.playerView, videoViewHolder.muteView);
                                break;
                        }
                    }
                };
                videoViewHolder.containerLayout.setOnClickListener(clickListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        Log.e("CollectionAdapter", "getItemCount: " + items.size());
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.e("CollectionAdapter", "getItemViewType: " + items.get(position).isVideo());
        // The same value picks the holder type in onCreateViewHolder and the cast in
        // onBindViewHolder, so a photo item never reaches the video branch.
        return items.get(position).isVideo() ? 1 : 0;
    }

    private void toggleVolume(SimpleExoPlayerView playerView, final ImageView muteIcon) {
        Log.e("CollectionAdapter", "getVolume=" + volume);
        // Any non-zero value counts as sound on, so the toggle lands on exactly 0 or 1: 0.0
        // becomes 1.0, while 1.0 or 0.5 becomes 0.0. Storing it lets a new adapter start with the
        // last choice.
        volume = volume == 0.0F ? 1.0F : 0.0F;
        Hawk.put("volume", volume);
        Log.e("CollectionAdapter", "getVolume=" + volume);
        // With no player attached yet, only the stored value changes, and play() applies it later.
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().setVolume(volume);
        }
        updateMuteIcon(muteIcon, volume);
    }

    /**
     * Shows the mute or unmute icon, then hides it after 1000 ms through a Handler on the current
     * thread's looper. Quick repeated toggles each post their own hide, so the earliest pending
     * one hides the icon.
     */
    private void updateMuteIcon(final ImageView muteIcon, float volume) {
        muteIcon.setVisibility(View.VISIBLE);
        if (volume == 0.0F) {
            muteIcon.setImageResource(R.drawable.ic_mute);
        } else {
            muteIcon.setImageResource(R.drawable.ic_unmute);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                muteIcon.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Uses the system Resources, so this is the whole display's width, not that of the hosting
     * window or the parent view.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_content);
        }
    }

    /**
     * Implements ToroPlayer so the Container can drive playback: initialize builds or reuses an
     * ExoPlaybackHelper, play and pause start and stop it and swap the thumbnail, and release
     * drops the helper so the next initialize starts fresh.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {
        ImageView thumbView;
        ImageView muteView;
        SimpleExoPlayerView playerView;
        RelativeLayout containerLayout;

        /**
         * Set on each bind by setVideoUrl and read only when initialize builds a new helper.
         */
        Uri mediaUri;

        ExoPlaybackHelper player;
        MediaPlayer mediaPlayer;

        /**
         * Set by play() and cleared by pause(); isPlaying() asks the helper instead of reading
         * this flag.
         */
        boolean playing = false;
        // Set once the looping listener is on the current player; release clears it.
        boolean loopListenerAdded = false;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            muteView = itemView.findViewById(R.id.iv_mute);
            playerView = itemView.findViewById(R.id.video_player);
            containerLayout = itemView.findViewById(R.id.item_video_collection);
            mediaPlayer = new MediaPlayer();
        }

        public void setVideoUrl(String url) {
            mediaUri = Uri.parse(url);
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Before initialize or after release there is no helper, so a fresh default
            // PlaybackInfo is returned instead of null, as @NonNull requires.
            return player != null ? player.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            // The helper is built once per holder from mediaUri as it is at that moment. Later
            // setVideoUrl calls have no effect until release() releases the player and sets it to
            // null.
            if (player == null) {
                player = new ExoPlaybackHelper(container, this, mediaUri);
            }
            player.initialize(playbackInfo);
        }

        @Override
        public void play() {
            Log.e("CollectionAdapter", "play: ");
            if (player != null) {
                if (playerView.getPlayer() != null) {
                    // Applies the shared volume before starting, so a video started after a toggle
                    // on another row uses the latest mute state.
                    playerView.getPlayer().setVolume(volume);
                }
                updateMuteIcon(muteView, volume);
                player.play();
                playing = true;
                // The thumbnail stays over the player for 300 ms after play() and is then hidden,
                // unless pause() showed it again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying() && thumbView.getVisibility() == View.VISIBLE) {
                            thumbView.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 300);
                // One listener per player; its onCompleted() callback calls play() again.
                if (loopListenerAdded) return;
                loopListenerAdded = true;
                // Only onCompleted does anything: it restarts the helper, so the video loops while
                // this listener is attached.
                player.addEventListener(new ToroPlayer.EventListener() {
                    @Override
                    public void onBuffering() {
                    }

                    @Override
                    public void onPlaying() {
                    }

                    @Override
                    public void onPaused() {
                    }

                    @Override
                    public void onCompleted() {
                        player.play();
                    }
                });
            }
        }

        @Override
        public void pause() {
            Log.e("CollectionAdapter", "pause: ");
            playing = false;
            // The thumbnail covers the player again whenever pause() runs, even when no player
            // exists.
            thumbView.setVisibility(View.VISIBLE);
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            Log.e("CollectionAdapter", "isPlaying: ");
            // False whenever no helper exists, such as before initialize or after release.
            return player != null && player.isPlaying();
        }

        @Override
        public void onSettled(Container container) {
        }

        @Override
        public void release() {
            Log.e("CollectionAdapter", "release: ");
            mediaPlayer.release();
            // Cleared along with dropping the helper, so the next play() attaches a looping
            // listener to the new one.
            loopListenerAdded = false;
            if (player != null) {
                player.release();
                // Setting player to null lets the next initialize(container, info) build a fresh
                // helper with the current mediaUri.
                player = null;
            }
        }

        @Override
        public boolean wantsToPlay() {
            Log.e("CollectionAdapter", "wantsToPlay: ");
            // Asks to play only when the offset VisibilityUtils computes for this row within its
            // parent is at least 0.85.
            return VisibilityUtils.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public int getPlayerOrder() {
            Log.e("CollectionAdapter", "getPlayerOrder: " + getAdapterPosition());
            // Uses the adapter position, so the player order follows the row's place in the list.
            return getAdapterPosition();
        }
    }
}
