/*
 * Feeds a RecyclerView with photo and video items, each shown over a blurred copy of itself.
 * Binding picks a row layout from Item.isVideo and loads the media with Glide. For the backdrop it
 * either loads the cached blur file recorded in blurPaths, or downloads the bitmap, blurs it on
 * screen and saves a second blur to disk for later binds. Video rows are ToroPlayer instances: the
 * Container drives initialize, play, pause and release. The adapter-wide volume field is shared by
 * every video row and flipped by tapping a row.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.orhanobut.hawk.Hawk;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DetailCollectionAdapter extends RecyclerView.Adapter {

    private static String logTag = "DetailCollectionPhotoAdapter";
    Context context;
    LayoutInflater inflater;
    ArrayList<Item> items;
    /**
     * Runs parallel to items: index i holds item i's background path, or null when no blurred file
     * is known yet, which makes onBindViewHolder build one.
     */
    ArrayList<String> blurPaths;
    /**
     * Incremented once for each blur file that saveBlurImage writes successfully.
     */
    int savedBlurCount = 0;

    /**
     * Shared by all video rows; 0 is muted and 1 is full volume. It starts at 0 for each new
     * adapter, so playback begins muted until a row is tapped.
     */
    private float volume = 0;

    public DetailCollectionAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
        // Built once, here, from the items list given to the constructor, so it has one entry per
        // item at construction time.
        initBlurPaths();
        Log.e(logTag, "DetailCollectionPhotoAdapter: "+items);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * viewType comes from getItemViewType, which only returns 0 for photos or 1 for videos, so one
     * of the two cases always matches.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View photoView = inflater.inflate(R.layout.item_detail_photo_collection, parent, false);
                viewHolder = new PhotoViewHolder(photoView);
                break;
            case 1:
                View videoView = inflater.inflate(R.layout.item_detail_video_collection, parent, false);
                viewHolder = new VideoViewHolder(videoView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Item item = items.get(position);
        Log.e(logTag, "onBindViewHolder: "+item.getUrlPhotoOrVideo());
        switch (getItemViewType(position)) {
            case 0:
                final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
                Glide.with(context).load(item.getUrlPhotoOrVideo()).into(photoHolder.photoView);
                // Backdrop rule for both branches: a non-null entry is loaded directly as a file.
                // Otherwise the bitmap is fetched and blurred at radius 10 for immediate display,
                // then passed to blurBackground, which writes a radius-15 blur to disk and records
                // its path so the next bind of this position takes the fast route.
                if(blurPaths.get(position)!=null){
                    Log.e(logTag, "onBindViewHolder: "+ blurPaths.get(position) + ", "+new File(blurPaths.get(position)).exists());
                    Glide.with(context).load(blurPaths.get(position)).into(photoHolder.backgroundView);
                }else {
                    Glide.with(context).asBitmap().load(item.getUrlPhotoOrVideo()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Log.e(logTag, "onResourceReady: "+resource);
                            BlurHelper.with(context)
                                    .radius(10)
                                    .sampling(20)
                                    .from(resource)
                                    .into(photoHolder.backgroundView);
                            blurBackground(resource,position,item.getUrlPhotoOrVideo());
                        }
                    });
                }
                break;
            case 1:
                final VideoViewHolder videoHolder = (VideoViewHolder) holder;
                Log.e(logTag, "onBindViewHolder: "+item.getUrlPhotoOrVideo());
                // The URI must be stored before the Container calls initialize, because
                // ExoPlaybackHelper receives videoUri only when it is created.
                videoHolder.setVideoUrl(item.getUrlPhotoOrVideo());
                Glide.with(context).load(item.getUrlPoster()).into(videoHolder.thumbView);
                if(blurPaths.get(position)!=null){
                    Log.e(logTag, "onBindViewHolder: "+ blurPaths.get(position) + ", "+new File(blurPaths.get(position)).exists());
                    Glide.with(context).load(blurPaths.get(position)).into(videoHolder.backgroundView);
                }else {
                    // The bitmap for the backdrop is requested from the video URL, while thumbView
                    // shows the separate poster URL.
                    Glide.with(context).asBitmap().load(item.getUrlPhotoOrVideo()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Log.e(logTag, "onResourceReady: "+resource);
                            BlurHelper.with(context)
                                    .radius(10)
                                    .sampling(20)
                                    .from(resource)
                                    .into(videoHolder.backgroundView);
                            blurBackground(resource,position,item.getUrlPhotoOrVideo());
                        }
                    });
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoHolder.playerView.getLayoutParams();
                // Sizes the player to the item's aspect ratio at full screen width. Example:
                // screen width 1080 and an item of 720x1280 give ratio 1.5 and height 1920.
                float scaleRatio = (float) getScreenWidth() / item.getWidth();
                lp.height = Math.round(item.getHeight() * scaleRatio);
                videoHolder.playerView.setLayoutParams(lp);

                // The listener is set on itemLayout, whose id is the one matched in the switch, so
                // a tap anywhere on that layout toggles the shared volume.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.item_detail_video_collection:
                                Log.e(logTag, "onClick: ");
                                toggleVolume(videoHolder.playerView, videoHolder.muteView);
                                break;
                        }
                    }
                };

                videoHolder.itemLayout.setOnClickListener(onClickListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        // Type 1 is video and 0 is photo; onCreateViewHolder and onBindViewHolder both switch on
        // these values.
        return item.isVideo()?1:0;
    }

    /**
     * Holds the zoomable photo and the blurred backdrop image behind it.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        PhotoView photoView;
        ImageView backgroundView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_view);
            backgroundView = itemView.findViewById(R.id.iv_background);
        }
    }

    /**
     * Its playback state lives in playerHelper, which exists only between initialize and release;
     * the Container decides when to call play and pause.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {

        ImageView thumbView;
        ImageView backgroundView;
        ImageView muteView;
        SimpleExoPlayerView playerView;
        ExoPlaybackHelper playerHelper;
        boolean playing = false;
        // Set once the looping listener is on the current helper; release clears it.
        boolean loopListenerAdded = false;
        Uri videoUri;
        MediaPlayer mediaPlayer;
        RelativeLayout itemLayout;

        public void setVideoUrl(String videoUrl) {
            videoUri = Uri.parse(videoUrl);
        }

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbView =  itemView.findViewById(R.id.iv_thumb);
            muteView = itemView.findViewById(R.id.iv_mute);
            backgroundView =  itemView.findViewById(R.id.iv_background);
            playerView = itemView.findViewById(R.id.video_player);
            itemLayout = itemView.findViewById(R.id.item_detail_video_collection);
            mediaPlayer = new MediaPlayer();
        }

        @Override
        @NonNull
        public View getPlayerView() {
            return playerView;
        }

        @Override
        @NonNull
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Exoplayer Helper
            return playerHelper != null ? playerHelper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            // The helper is created on the first initialize after construction or release and
            // reused otherwise; it takes the videoUri set by the latest bind.
            if (playerHelper == null) {
                playerHelper = new ExoPlaybackHelper(container, this, videoUri);
            }
            playerHelper.initialize(playbackInfo);
        }

        @Override
        public void onSettled(Container container) {

        }

        /**
         * Does nothing before initialize has created a helper. The shared volume is applied to the
         * player before playback starts, so each row plays at the level last chosen by a tap, and
         * the mute icon flashes to show it.
         */
        @Override
        public void play() {
            Log.e(logTag, "play: ");
            if (playerHelper != null) {
                if (playerView.getPlayer() != null)
                    playerView.getPlayer().setVolume(volume);
                updateVolumeIcon(muteView, volume);
                playerHelper.play();
                // new Handler() posts to the calling thread's Looper. The thumbnail stays over the
                // player for 300 ms while the first frame appears, unless pause() showed it again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isPlaying() && thumbView.getVisibility() == View.VISIBLE){
                            thumbView.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 300);
                // One listener per helper: onCompleted restarts the video, so it loops.
                if (loopListenerAdded) return;
                loopListenerAdded = true;
                playerHelper.addEventListener(new ToroPlayer.EventListener() {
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
                        // Restart playback when the video ends
                        playerHelper.play();
                    }
                });
            }
        }

        /**
         * Showing the thumbnail at once also stops the delayed hide posted by play, because that
         * check needs the player playing.
         */
        @Override
        public void pause() {
            Log.e(logTag, "pause: ");
            playing = false;
            thumbView.setVisibility(View.VISIBLE);
            if (playerHelper != null) {
                playerHelper.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            Log.e(logTag, "isPlaying: ");
            return playerHelper != null && playerHelper.isPlaying();
        }

        /**
         * Resetting loopListenerAdded together with the helper lets the next play after initialize
         * attach one looping listener to the new helper.
         */
        @Override
        public void release() {
            Log.e(logTag, "release: ");
            mediaPlayer.release();
            loopListenerAdded = false;
            if (playerHelper != null) {
                playerHelper.release();
                playerHelper = null;
            }
        }

        @Override
        public boolean wantsToPlay() {
            Log.e(logTag, "wantsToPlay: ");
            // The Container may start this row only when VisibilityUtils.visibleAreaOffset reports
            // at least 0.85 for it within its parent.
            return VisibilityUtils.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public int getPlayerOrder() {
            Log.e(logTag, "getPlayerOrder: " + getAdapterPosition());
            // Players are ordered by adapter position; getAdapterPosition gives
            // RecyclerView.NO_POSITION (-1) while the holder is not bound.
            return getAdapterPosition();
        }

    }

    /**
     * Copies each item's getUrlBackground into blurPaths in list order; items must already be set,
     * since getItemCount reads items.size().
     */
    private void initBlurPaths() {
        blurPaths = new ArrayList<>();
        for(int i =0 ;i<getItemCount();i++){
            Log.e(logTag, "setListBlurImage: "+items.get(i).getUrlBackground());
            blurPaths.add(items.get(i).getUrlBackground());
        }
    }

    /**
     * Runs a second, stronger blur (radius 15) asynchronously. The new ImageView is never added to
     * a layout; the bitmap that gets saved is the one handed to onBlurReady.
     */
    private void blurBackground(final Bitmap resource, final int position, final String url) {
        BlurHelper.with(context)
                .radius(15)
                .sampling(20)
                .async(new BlurHelper.BlurBuilder.BlurCallback() {
                    @Override
                    public void onBlurReady(BitmapDrawable drawable) {
                        Bitmap bitmap = drawable.getBitmap();
                        saveBlurImage(bitmap,position,url);
                    }
                })
                .from(resource)
                .into(new ImageView(context));
    }

    private void saveBlurImage(Bitmap bitmap, int position, String url) {
        // The base folder comes from the Hawk key dirFolder and defaults to SaveAndRepost under
        // external storage; blur files go in its .cache subfolder.
        String dirFolder = Hawk.get("dirFolder", Environment.getExternalStorageDirectory().toString()
                + "/SaveAndRepost");
        String path = dirFolder+"/.cache/";
        File folder = new File(path);
        if(!folder.exists()){
            // mkdir creates only the last directory level, so it succeeds only when dirFolder
            // already exists.
            folder.mkdir();
        }
        // A .nomedia file tells the Android media scanner to skip this folder, so the blur files
        // stay out of gallery apps.
        File nomedia = new File(path+".nomedia");
        if(!nomedia.exists()){
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e(logTag, "saveBlurImage: "+folder.isHidden());
        // The file name depends only on the URL, so the same URL always maps to the same file and
        // a repeat write overwrites it.
        String fileName = getFileName(url);
        File file = new File (path, fileName);
        Log.e(logTag, "saveBlurImage:  "+file+" "+file.exists());
        // The path is recorded in blurPaths and in the item once the JPEG is written.
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            blurPaths.set(position,file.getPath());
            items.get(position).setUrlBackground(file.getPath());
            savedBlurCount++;
        } catch (FileNotFoundException e) {
            // On a write failure nothing is recorded, so the entry stays null and the next bind of
            // that position blurs again.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the shared volume between 0 and 1, stores it under the Hawk key volume and applies it
     * to this row's player if one is attached. Other rows pick up the new level the next time
     * their play runs.
     */
    private void toggleVolume(SimpleExoPlayerView playerView, ImageView muteView) {
        Log.e(logTag, "getVolume=" + volume);
        if (volume == 0f) volume = 1f;
        else volume = 0f;
        Hawk.put("volume", volume);
        Log.e(logTag, "getVolume=" + volume);
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().setVolume(volume);
        }
        updateVolumeIcon(muteView, volume);
    }


    /**
     * Shows the mute or unmute icon, then hides it after 1000 ms through a Handler on the calling
     * thread's Looper.
     */
    private void updateVolumeIcon(final ImageView muteIcon, float volume) {
        muteIcon.setVisibility(View.VISIBLE);
        if (volume == 0f) {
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

    public static int getScreenWidth(){
        // System resources give the full display width in pixels, independent of this adapter's
        // context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Example: a URL ending in /media/abc.jpg gives /abc.jpg with its slash, and java.io.File
     * joins that under the .cache directory. A string with no slash makes lastIndexOf return -1,
     * and substring then throws StringIndexOutOfBoundsException.
     */
    private String getFileName(String url) {
        return url.substring(
                url.lastIndexOf("/")
        );
    }
}
