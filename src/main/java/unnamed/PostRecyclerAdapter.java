/*
 * Drives a RecyclerView feed of saved posts, choosing for each row one of four layouts: a grid
 * tile, an image carousel post, a single-video post, or a native ad slot. The adapter keeps its
 * own copy of the posts and, when ads are on, inserts placeholder posts with id -1 that each carry
 * one ad key. Bound views send taps to private helpers that build share intents, copy the caption
 * to the clipboard, open a profile, or delete files and broadcast the deletion. Video rows
 * implement ToroPlayer, so the Container drives their initialize, play, pause and release. The
 * adapter-wide volume field is shared by every video row, so the mute state carries from one video
 * to the next.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.activities.CollectionActivity;
import com.selnevia.saveandrepost.photovideo.lite.activities.ProfileActivity;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;
import com.orhanobut.hawk.Hawk;

import cz.intik.overflowindicator.OverflowPagerIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PostRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Decides which layouts getItemViewType returns: only the grid type 0 while false, the types 1
     * to 3 while true. It also decides whether the constructors and replacePosts insert or strip
     * placeholders.
     */
    boolean adsEnabled = false;
    /**
     * Either 0 (muted) or 1 (full). toggleMute flips it, and each VideoViewHolder applies it in
     * play().
     */
    private float volume = 0;
    /**
     * The adapter's own copy of the feed, with any ad placeholders mixed in, so positions count
     * placeholders too.
     */
    ArrayList<ItemPost> posts = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * One ad key per placeholder, so the number of keys is the most placeholders that
     * insertNativeAds can add.
     */
    ArrayList<String> nativeAdKeys = new ArrayList<>();
    /**
     * Counts taps on grid tiles. Because the test uses the value before the increment, an ad shows
     * on the first, third and fifth tap, and so on.
     */
    int clickCount = 0;
    private static String TAG = "PostRecyclerViewAdapter";

    /**
     * This constructor leaves nativeAdKeys empty, so insertNativeAds adds nothing here. With ads
     * off, only a leading placeholder is dropped.
     */
    public PostRecyclerAdapter(Context context, ArrayList<ItemPost> posts, boolean adsEnabled) {
        this.context = context;
        this.posts.clear();
        this.posts.addAll(posts);
        this.adsEnabled = adsEnabled;
        if (adsEnabled) {
            insertNativeAds(this.posts);
        } else {
            removeNativeAd(this.posts);
        }

        inflater = LayoutInflater.from(context);
    }

    /**
     * The posts and ad keys are copied into lists owned by the adapter, so the caller's lists are
     * not changed when placeholders are inserted.
     */
    public PostRecyclerAdapter(Context context, ArrayList<ItemPost> posts, boolean adsEnabled, ArrayList<String> nativeAdKeys) {

        this.context = context;
        this.posts.clear();
        this.posts.addAll(posts);
        Log.e(TAG, "PostRecyclerViewAdapter: " + this.posts);
        this.nativeAdKeys = new ArrayList<>();
        this.nativeAdKeys.addAll(nativeAdKeys);

        // This must come after the keys are copied above, since insertNativeAds reads nativeAdKeys
        // to decide how many placeholders to add.
        if (adsEnabled) {
            insertNativeAds(this.posts);
        } else {
            removeNativeAd(this.posts);
        }
        this.adsEnabled = adsEnabled;

        Log.e(TAG, "loadNative: " + nativeAdKeys.toString() );
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder: ");
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // The view type codes 0 to 3 match getItemViewType. Any other value would leave viewHolder
        // null.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_photo, parent, false);
                viewHolder = new PhotoViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_image_post, parent, false);
                viewHolder = new ImagePostViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_video_post, parent, false);
                viewHolder = new VideoViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_native_ad, parent, false);
                viewHolder = new NativeAdViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The position counts ad placeholders, so this may be a placeholder rather than a real
        // post.
        final ItemPost post = posts.get(position);
        final ArrayList<Item> mediaItems = post.getListUrlPhotoOrVideo();

        // Change the visibility of item when data is empty
        if (getItemViewType(position) != 3) {
            if (mediaItems == null || mediaItems.isEmpty()) {
                // The row is shrunk to zero size as well as hidden, so it takes no space in the
                // list. The else branch restores the full size, because a recycled holder may
                // still carry the zero size from an earlier empty post.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.width = 0;
                lp.height = 0;
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(lp);
                return;
            } else {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(lp);
            }

        }

        // The holder's type was fixed in onCreateViewHolder from getItemViewType, so each case can
        // safely cast to its holder class.
        switch (holder.getItemViewType()) {
            case 0:
                if (post != null) {
                    final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
                    // Badges: with several items (for example 3) the group icon shows; with one
                    // video item the video icon shows; with one photo neither shows.
                    if (mediaItems.size() > 1) {
                        photoHolder.groupIcon.setVisibility(View.VISIBLE);
                        photoHolder.videoIcon.setVisibility(View.GONE);
                    } else if (mediaItems.get(0).isVideo()) {
                        photoHolder.videoIcon.setVisibility(View.VISIBLE);
                        photoHolder.groupIcon.setVisibility(View.GONE);
                    } else {
                        photoHolder.videoIcon.setVisibility(View.GONE);
                        photoHolder.groupIcon.setVisibility(View.GONE);
                    }
                    // The tile always shows the first item's poster image, even when the post
                    // holds several items.
                    Glide.with(context).load(mediaItems.get(0).getUrlPoster()).into(photoHolder.contentImage);
                    photoHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "onClick: click image");
                            // clickCount 0 gives 0 % 2 == 0, so the ad shows; 1 skips; 2 shows
                            // again.
                            if (clickCount++ % 2 == 0) {
                                AdManager.showAd(context, "p_detail");
                            }
                            Intent intent = new Intent(context, CollectionActivity.class);
                            intent.putExtra("ITEM_POST", post);
                            context.startActivity(intent);
                        }
                    });
                }

                break;
            case 1:
                final ImagePostViewHolder imgHolder = (ImagePostViewHolder) holder;
                Log.e(TAG, "onBindViewHolder: " + post.getListUrlPhotoOrVideo().size());
                // A fresh layout manager is made on each bind. The click listener below captures
                // it, so repost and share act on the carousel page that is currently on screen.
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                imgHolder.photoList.setLayoutManager(layoutManager);
                CollectionAdapter collectionAdapter = new CollectionAdapter(context, post.getListUrlPhotoOrVideo());
                imgHolder.photoList.setAdapter(collectionAdapter);

                RelativeLayout.LayoutParams paramsRecyclerView = (RelativeLayout.LayoutParams) imgHolder.photoList.getLayoutParams();
                Item item = post.getListUrlPhotoOrVideo().get(0);
                // The carousel height follows the first item's aspect ratio at full screen width.
                // For example, a 1080 px screen and a 720x900 item give a ratio of 1.5 and a
                // height of 1350 px.
                float ratio = (float) getScreenWidth() / item.getWidth();
                paramsRecyclerView.height = Math.round(item.getHeight() * ratio);
                imgHolder.photoList.setLayoutParams(paramsRecyclerView);

                SnapPagerHelper snapPagerHelper = new SnapPagerHelper(imgHolder.pagerIndicator);
                Log.e(TAG, "onBindViewHolder: " + imgHolder.photoList.getOnFlingListener());
                // A recycled row keeps the fling listener from its earlier bind. Clearing it lets
                // the new snap helper install its own.
                imgHolder.photoList.setOnFlingListener(null);
                // The page indicator is attached and shown only when there are two or more items
                // to page through.
                if (post.getListUrlPhotoOrVideo().size() > 1) {
                    imgHolder.pagerIndicator.attachToRecyclerView(imgHolder.photoList);
                    imgHolder.pagerIndicator.setVisibility(View.VISIBLE);
                } else {
                    imgHolder.pagerIndicator.setVisibility(View.GONE);
                }
                snapPagerHelper.attachToRecyclerView(imgHolder.photoList);

                Glide.with(context).load(post.getUrlPicProfile()).into(imgHolder.userIcon);
                bindBoldText(imgHolder.userNameView, post.getUserName());
                // The location line is hidden when the location is null or empty, so no blank line
                // is left in the row.
                if (!TextUtils.isEmpty(post.getLocation())) {
                    imgHolder.addressView.setText(post.getLocation());
                    imgHolder.addressView.setVisibility(View.VISIBLE);
                } else {
                    imgHolder.addressView.setVisibility(View.GONE);
                }

                bindLikeCount(imgHolder.likesView, post.getNumberLike());

                bindNameAndCaption(imgHolder.statusView, post.getUserName(), post.getDescription());

                // One listener dispatches by view id. The position is the one captured at bind
                // time and is passed on to the popup menu and delete flow.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.iv_repost:
                                repostItem(post, layoutManager.findFirstVisibleItemPosition());
                                break;
                            case R.id.iv_share:
                                shareItem(post, layoutManager.findFirstVisibleItemPosition());
                                break;
                            case R.id.iv_instagram:
                                openInInstagram(post);
                                break;
                            case R.id.iv_user_icon:
                                openProfile(post.getUserName());
                                break;
                            case R.id.tv_user_name:
                                openProfile(post.getUserName());
                                break;
                            case R.id.iv_popup:
                                showPopupMenu(imgHolder.popupButton, position);
                                break;
                        }
                    }
                };

                imgHolder.popupButton.setOnClickListener(clickListener);
                imgHolder.repostButton.setOnClickListener(clickListener);
                imgHolder.shareButton.setOnClickListener(clickListener);
                imgHolder.instagramButton.setOnClickListener(clickListener);
                imgHolder.userIcon.setOnClickListener(clickListener);
                imgHolder.userNameView.setOnClickListener(clickListener);
                break;

            case 2:
                final VideoViewHolder vidHolder = (VideoViewHolder) holder;
                // The URI has to be set before the Container calls initialize, because initialize
                // builds the playback helper from videoUri.
                vidHolder.setVideoUrl(post.getListUrlPhotoOrVideo().get(0).getUrlPhotoOrVideo());
                // The poster here is loaded as a local File, while the grid case passes the poster
                // string to Glide directly.
                Glide.with(context).load(new File(post.getListUrlPhotoOrVideo().get(0).getUrlPoster())).into(vidHolder.thumbImage);

                Glide.with(context).load(post.getUrlPicProfile()).into(vidHolder.userIcon);
                bindBoldText(vidHolder.userNameView, post.getUserName());
                if (!TextUtils.isEmpty(post.getLocation())) {
                    vidHolder.addressView.setText(post.getLocation());
                    vidHolder.addressView.setVisibility(View.VISIBLE);
                } else {
                    vidHolder.addressView.setVisibility(View.GONE);
                }
                bindLikeCount(vidHolder.likesView, post.getNumberLike());
                bindNameAndCaption(vidHolder.statusView, post.getUserName(), post.getDescription());

                View.OnClickListener videoListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.iv_repost:
                                // Media index 0 is used because type 2 is given only to posts with
                                // exactly one item.
                                repostItem(post, 0);
                                break;
                            case R.id.iv_share:
                                shareItem(post, 0);
                                break;
                            case R.id.iv_instagram:
                                openInInstagram(post);
                                break;
                            case R.id.iv_user_icon:
                                openProfile(post.getUserName());
                                break;
                            case R.id.tv_user_name:
                                openProfile(post.getUserName());
                                break;
                            case R.id.iv_popup:
                                showPopupMenu(vidHolder.popupButton, position);
                                break;
                            // A tap on the row root toggles mute. Taps on the buttons go to their
                            // own listeners instead.
                            case R.id.item_video_post:
                                toggleMute(vidHolder.playerView, vidHolder.muteButton);
                                break;
                        }
                    }
                };

                vidHolder.itemView.setOnClickListener(videoListener);
                vidHolder.popupButton.setOnClickListener(videoListener);
                vidHolder.repostButton.setOnClickListener(videoListener);
                vidHolder.shareButton.setOnClickListener(videoListener);
                vidHolder.instagramButton.setOnClickListener(videoListener);
                vidHolder.userIcon.setOnClickListener(videoListener);
                vidHolder.userNameView.setOnClickListener(videoListener);


                // Same width-based scaling as the carousel, using the video's own size.
                RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) vidHolder.playerView.getLayoutParams();
                float scaleRatio = (float) getScreenWidth() / post.getListUrlPhotoOrVideo().get(0).getWidth();
                playerParams.height = Math.round(post.getListUrlPhotoOrVideo().get(0).getHeight() * scaleRatio);
                vidHolder.playerView.setLayoutParams(playerParams);

                break;

            case 3:
                final NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                Log.e(TAG, "loadNative: " + post.getId() + ", " + post.getStrNative() );
                try {
                    // Clears any ad views left by an earlier bind of this recycled holder. A new
                    // ad loads only when there is a connection and AdManager allows this key. Any
                    // exception is caught, so a failed ad load does not break binding.
                    nativeAdViewHolder.adContainer.removeAllViews();
                    if (ConnectionUtils.isConnected()) {
                        if (AdManager.canShowNative(context, post.getStrNative())){
                            AdManager.loadNativeAd(context, post.getStrNative(),
                                    nativeAdViewHolder.adContainer, R.layout.layout_normal_ads_main);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount: " + posts.size());
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type rules: ads off gives 0 for every row, placeholders included. With ads on, a post
        // with id 0 or more gives 2 when it holds exactly one video item, and 1 otherwise (a null
        // or multi-item list included). An id below 0 gives 3.
        int viewType = 0;
        if (!adsEnabled) {
            viewType = 0;
        } else if (posts.get(position).getId() > -1) {
            ArrayList<Item> listUrlPhotoOrVideo = posts.get(position).getListUrlPhotoOrVideo();
            if (listUrlPhotoOrVideo != null && listUrlPhotoOrVideo.size() == 1 && listUrlPhotoOrVideo.get(0).isVideo()) {
                viewType = 2;
            } else {
                viewType = 1; //show Instagram style layout
            }
        } else {
            viewType = 3;
        }

        return viewType;
    }

    /**
     * Only the flag changes and every row is rebound. Placeholders already in posts stay until the
     * constructors or replacePosts rebuild the list.
     */
    public void setAdsEnabled(boolean isEnabled) {
        this.adsEnabled = isEnabled;
        notifyDataSetChanged();
    }

    private void bindNameAndCaption(TextView view, String userName, String description) {
        // An empty or null caption becomes "", so the word null is never shown after the name.
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        // Builds the HTML string: the user name in bold, then one space, then the caption.
        // fromHtml then turns it into styled text, using the mode flag on API 24+ and the
        // single-argument form before that.
        String bindString = "<font><b>" + userName + "</b></font> " + description;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(bindString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(bindString));
        }
    }

    private void bindLikeCount(TextView view, int likeCount) {
        String likeText = null;
        // The view is made visible first, so a recycled view hidden for an earlier zero count
        // shows again.
        view.setVisibility(View.VISIBLE);
        // For example, 12 gives "12 likes", 1 gives "1 like", and 0 or any negative count hides
        // the view.
        if (likeCount > 1)
            likeText = String.valueOf(likeCount) + " likes";
        else if (likeCount > 0) {
            likeText = String.valueOf(likeCount) + " like";
        }else{
            likeText = "";
            view.setVisibility(View.GONE);
        }
        String bindString = "<b>" + likeText + "</b>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(bindString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(bindString));
        }
    }

    private void bindBoldText(TextView view, String content) {
        // Wraps the text in bold tags, and fromHtml turns them into bold styling before it is
        // shown.
        String usernameText = "<b>" + content + "</b>";
        view.setText(usernameText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(usernameText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(Html.fromHtml(usernameText));
        }
    }

    public void replacePosts(ArrayList<ItemPost> newPosts) {
        // Clearing first means placeholders are inserted into fresh data, so repeated calls never
        // stack duplicate ads. The caller's list is copied, not changed.
        posts.clear();
        posts.addAll(newPosts);

        if (adsEnabled) {
            insertNativeAds(posts);
        } else {
            removeNativeAd(posts);
        }
        notifyDataSetChanged();
    }

    private void repostItem(ItemPost itemPost, int position) {
        Intent repostIntent = new Intent();

        // The position is an index into this post's media items, not an adapter position.
        Item item = itemPost.getListUrlPhotoOrVideo().get(position);
        repostIntent.setAction(Intent.ACTION_SEND);
        // The path becomes a FileProvider content URI, which needs the provider authority to be
        // declared in the manifest. The MIME type follows isVideo.
        String filePath = stripFilePrefix(item.getUrlPhotoOrVideo());
        repostIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                "com.selnevia.saveandrepost.photovideo.lite.provider", new File(filePath)));
        if (item.isVideo()) {
            repostIntent.setType("video/*");
        } else {
            repostIntent.setType("image/*");
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The caption is not sent in the intent. It goes to the clipboard with a fixed header, so
        // the user can paste it in the target app.
        ClipData clip = ClipData.newPlainText("description_instagram", "Repost from @sample.account\n•••\n" + itemPost.getDescription());
        clipboard.setPrimaryClip(clip);
        // setPackage limits the intent to that one app. If it can't be started, the store page for
        // the app opens instead, and a failure there is only logged.
        repostIntent.setPackage("com.instagram.android");
        try {
            context.startActivity(repostIntent);
        } catch (Exception e) {
            Log.e(TAG, "repost: " + e.getMessage());
            Intent openStore = new Intent(Intent.ACTION_VIEW);
            openStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openStore.setData(Uri.parse("market://details?id=com.instagram.android"));
            try {
                context.startActivity(openStore);
            } catch (ActivityNotFoundException notFound) {
                notFound.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    private void shareItem(ItemPost itemPost, int position) {
        // Same URI and MIME handling as repostItem, but no target package is set, so the system
        // picks the receiving app.
        Intent shareIntent = new Intent();
        Item item = itemPost.getListUrlPhotoOrVideo().get(position);
        shareIntent.setAction(Intent.ACTION_SEND);
        String filePath = stripFilePrefix(item.getUrlPhotoOrVideo());
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                "com.selnevia.saveandrepost.photovideo.lite.provider",
                new File(filePath)));
        if (item.isVideo()) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            Log.e(TAG, "share: " + e.getMessage());
            Intent openStore = new Intent(Intent.ACTION_VIEW);
            openStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openStore.setData(Uri.parse("market://details?id=com.instagram.android"));
            context.startActivity(openStore);
            e.printStackTrace();
        }
    }

    /**
     * The item is deleted only after the user presses Ok; Cancel just closes the dialog.
     */
    private void confirmDelete(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want to delete this photo?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteItem(position);
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void deleteItem(int position) {
        try {
            Log.e(TAG, "deleteItem: " + posts + ", " + position);
            // The broadcast carries the post before any files or rows are removed, so receivers
            // get the full post.
            Intent intent = new Intent("DELETE_ITEM");
            ItemPost itemPost = posts.get(position);
            intent.putExtra("ITEM_POST", itemPost);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // For each media item this deletes the media file, the background file if there is
            // one, and the poster for videos. Files that are missing are skipped.
            for (Item item : itemPost.getListUrlPhotoOrVideo()) {
                File file = new File(stripFilePrefix(item.getUrlPhotoOrVideo()));
                if (file.exists()) {
                    file.delete();
                }

                if (!TextUtils.isEmpty(item.getUrlBackground())) {
                    File backgroundFile = new File(item.getUrlBackground());
                    if (backgroundFile.exists()) {
                        backgroundFile.delete();
                    }
                }

                if (item.isVideo()) {
                    File poster = new File(item.getUrlPoster());
                    if (poster.exists()) {
                        poster.delete();
                    }
                }
            }
            // Rows are removed here only after the files, so posts.get(position) above still
            // returns the post being deleted.
            posts.remove(position);
            notifyDataSetChanged();
            try {
                // After the removal, the row that followed sits at the same index. If it is a
                // placeholder, it goes too. For example, [post, ad, post2] with index 0 deleted
                // becomes [ad, post2], then [post2]. Deleting the last row makes get throw, and
                // the inner catch absorbs that.
                if (posts.get(position).getId() == -1) {
                    posts.remove(position);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "deleteItem: " + posts);
            // An ad placeholder left on its own goes too.
            if (posts.size() == 1 && posts.get(0).getId() == -1) {
                posts.clear();
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleMute(SimpleExoPlayerView playerView, ImageView muteIcon) {
        Log.e(TAG, "onClick: getVolume=" + this.volume);
        // Flips between 0 and 1. Only the tapped player changes at once; other rows pick up the
        // new value the next time play() runs.
        if (this.volume == 0) {
            this.volume = 1;
        } else {
            this.volume = 0;
        }
        Log.e(TAG, "onClick: getVolume=" + this.volume);
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().setVolume(this.volume);
        }
        showVolumeIcon(muteIcon, this.volume);
    }

    private void showPopupMenu(View v, final int position) {

        PopupMenu popup = new PopupMenu(context, v);
        popup.inflate(R.menu.menu_item);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the delete action is handled. Returning false for every item leaves the
                // click also open to other handlers.
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        confirmDelete(position);
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    private void openInInstagram(ItemPost post) {
        // Nothing happens when the post has no page URL.
        if (post.getUrlPostPage() != null) {
            Uri uri = Uri.parse(post.getUrlPostPage());
            // The app's launch intent is reused as an ACTION_VIEW on the post URL. A null launch
            // intent means the package is not installed, so the store page opens instead.
            Intent instagramIntent = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if (instagramIntent != null) {
                try {
                    instagramIntent.setAction(Intent.ACTION_VIEW);
                    instagramIntent.setData(uri);
                    context.startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    storeIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                    context.startActivity(storeIntent);
                    e.printStackTrace();
                }
            } else {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                storeIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                try {
                    context.startActivity(storeIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void insertNativeAds(ArrayList<ItemPost> posts) {
        if (posts != null && !posts.isEmpty()) {
            // For key index i, a placeholder goes in at i*5+1 in the growing list. It is added
            // only while the size is above i*5, which keeps the insert index within bounds. For
            // example, 10 posts and 2 keys put ads at 1 and then at 6, with four posts between
            // them. With 3 posts only the first key is used, since 4 is not above 5.
            for (int index = 0; index <= nativeAdKeys.size() - 1; index++) {
                if (posts.size() > index * 5) {
                    ItemPost adsItem = new ItemPost(-1, null, null, null, null, null, null, 0);
                    String adId = nativeAdKeys.get(index);
                    adsItem.setStrNative(adId);
                    posts.add(index * 5 + 1, adsItem);
                }
            }
        }
    }

    // Only the first entry is checked for being an ad placeholder
    private void removeNativeAd(ArrayList<ItemPost> posts) {
        Iterator<ItemPost> iterator = posts.iterator();
        if (iterator.hasNext()) {
            ItemPost post = iterator.next();
            if (post.getId() == -1) {
                iterator.remove();
            }
        }
    }

    public static int getScreenWidth() {
        // System resources give the full display width in pixels, whatever the context's
        // configuration. The layout height scaling in onBindViewHolder uses it.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private void openProfile(String userName) {
        // Reads the stored user list under the "USER_INFO" key, or an empty list if none is
        // stored. The first user whose name matches opens the profile, and no match does nothing.
        ArrayList<UserInfo> userInfos = Hawk.get("USER_INFO", new ArrayList<UserInfo>());
        for (UserInfo userInfo : userInfos) {
            if (userInfo.getUserName().equals(userName)) {
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                profileIntent.putExtra("USER_INFO", userInfo);
                context.startActivity(profileIntent);
                break;
            }
        }
    }

    private void showVolumeIcon(final ImageView muteIcon, float volume) {
        // The icon shows the current state for one second. Each call posts its own hide on the
        // current thread's Looper, so when taps come within a second, the earliest pending hide
        // ends the display.
        muteIcon.setVisibility(View.VISIBLE);
        if (volume == 0) {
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
     * Holds one video post's views. The Container calls initialize, play and pause on it according
     * to wantsToPlay and getPlayerOrder, and release when the player is no longer needed. The
     * ExoPlaybackHelper is created lazily in initialize and dropped in release.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {
        ImageView thumbImage;
        CircleImageView userIcon;
        ImageView popupButton, repostButton, shareButton, instagramButton, muteButton;
        TextView userNameView, addressView, likesView, statusView;

        SimpleExoPlayerView playerView;
        ExoPlaybackHelper player;

        Uri videoUri;

        MediaPlayer mediaPlayer;
        boolean playRequested = false;

        public VideoViewHolder(final View itemView) {
            super(itemView);

            thumbImage = itemView.findViewById(R.id.iv_thumb);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
            popupButton = itemView.findViewById(R.id.iv_popup);
            repostButton = itemView.findViewById(R.id.iv_repost);
            shareButton = itemView.findViewById(R.id.iv_share);
            instagramButton = itemView.findViewById(R.id.iv_instagram);
            muteButton = itemView.findViewById(R.id.iv_mute);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            addressView = itemView.findViewById(R.id.tv_address);
            likesView = itemView.findViewById(R.id.tv_number_like);
            statusView = itemView.findViewById(R.id.tv_status);
            playerView = itemView.findViewById(R.id.video_player);
            mediaPlayer = new MediaPlayer();
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUri = Uri.parse(videoUrl);
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // With no helper yet, a new PlaybackInfo is returned, so the Container gets a default
            // start state.
            return player != null ? player.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            if (player == null) {
                // The helper is built once per holder, from the videoUri set at that moment. Later
                // initialize calls reuse it until release clears it.
                player = new ExoPlaybackHelper(container, this, videoUri);
            }
            player.initialize(playbackInfo);
        }

        @Override
        public void play() {
            Log.e(TAG, "play: ");
            if (player != null) {
                // The shared volume is applied before playback starts, so a muted feed stays muted
                // on each new video.
                if (playerView.getPlayer() != null) {
                    playerView.getPlayer().setVolume(volume);
                }

                showVolumeIcon(muteButton, volume);
                player.play();
                // Hide the thumbnail shortly after playback starts
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the thumbnail only while the video still plays, not after a pause
                        // in the meantime.
                        if (isPlaying() && thumbImage.getVisibility() == View.VISIBLE) {
                            thumbImage.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 300);
            }
        }

        @Override
        public void pause() {
            Log.e(TAG, "pause: ");
            playRequested = false;

            // The thumbnail is shown again on pause, so it covers the player while playback is
            // stopped.
            thumbImage.setVisibility(View.VISIBLE);
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            Log.e(TAG, "isPlaying: ");
            return player != null && player.isPlaying();
        }

        @Override
        public void release() {
            Log.e(TAG, "release: ");
            mediaPlayer.release();
            if (player != null) {
                player.release();
                // Setting player to null makes the next initialize build a new helper from the
                // current videoUri.
                player = null;
            }
        }

        @Override
        public boolean wantsToPlay() {
            Log.e(TAG, "wantsToPlay: ");
            // The row asks to play only when at least 85% of it is visible inside its parent.
            return VisibilityUtils.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
        public int getPlayerOrder() {
            Log.e(TAG, "getPlayerOrder: " + getAdapterPosition());
            // The adapter position is used as the order, so among playable rows the Container can
            // rank earlier ones first.
            return getAdapterPosition();
        }

        @Override
        public void onSettled(Container container) {

        }
    }

    /**
     * Holds the views of a carousel post. photoList pages through the post's items horizontally,
     * and pagerIndicator tracks the current page.
     */
    public class ImagePostViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView popupButton, repostButton, shareButton, instagramButton;
        CircleImageView userIcon;
        TextView userNameView, addressView, likesView, statusView;
        OverflowPagerIndicator pagerIndicator;
        RecyclerView photoList;

        public ImagePostViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_image_post);
            popupButton = itemView.findViewById(R.id.iv_popup);
            repostButton = itemView.findViewById(R.id.iv_repost);
            shareButton = itemView.findViewById(R.id.iv_share);
            instagramButton = itemView.findViewById(R.id.iv_instagram);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            addressView = itemView.findViewById(R.id.tv_address);
            likesView = itemView.findViewById(R.id.tv_number_like);
            statusView = itemView.findViewById(R.id.tv_status);
            pagerIndicator = itemView.findViewById(R.id.view_pager_indicator);
            photoList = itemView.findViewById(R.id.recycleview);
        }
    }

    /**
     * Holds a grid tile: the poster image plus the video and group badges that onBindViewHolder
     * switches on or off.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView contentImage, videoIcon, groupIcon;

        PhotoViewHolder(View itemView) {
            super(itemView);

            contentImage = itemView.findViewById(R.id.iv_content);
            videoIcon = itemView.findViewById(R.id.iv_video);
            groupIcon = itemView.findViewById(R.id.iv_image_group);
        }
    }

    /**
     * adContainer is emptied and refilled with a native ad layout each time the row binds.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;
        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_layout_wrapper);
        }
    }

    public String stripFilePrefix(String filePath) {
        // The "file:" text is removed only from paths that contain "mp4". For example,
        // "file:/sdcard/a.mp4" becomes "/sdcard/a.mp4", while "file:/sdcard/a.jpg" is returned
        // unchanged. filePath must be non-null.
        if (filePath.contains("mp4")) {
            if (filePath.contains("file:")) {
                filePath = filePath.replace("file:", "");
            }
        }
        return filePath;
    }
}
