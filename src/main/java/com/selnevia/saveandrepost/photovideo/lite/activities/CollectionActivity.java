/*
 * Shows the photos or videos of one saved post, passed in as the "ITEM_POST" parcelable extra, in
 * a horizontal pager that snaps to one item per page. One click listener serves both the toolbar
 * and the bottom buttons. Repost and share act on the page currently in view, while viewing the
 * post and deleting it act on the whole post. Deleting sends a local "DELETE_ITEM" broadcast so
 * other screens can drop the post, removes the post's files from disk, closes the screen and then
 * writes the Hawk "ITEM_POST" list back.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdManager;
import unnamed.DetailCollectionAdapter;

public class CollectionActivity extends AppCompatActivity {
    TextView titleText;
    RecyclerView recyclerView;
    View.OnClickListener clickListener;
    /**
     * The post on screen. It is set once in onCreate from the intent and never reassigned, so
     * every button acts on this same post.
     */
    ItemPost itemPost;
    RelativeLayout toolbar;
    ImageView repostButton, gotoInstagramButton, triggerButton, navigationButton, backButton;
    ImageView shareButton;
    ImageView instagramButton;
    ImageView deleteButton;
    DetailCollectionAdapter adapter;
    ArrayList<ItemPost> items;
    private String logTag = "CollectionActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        toolbar = findViewById(R.id.toolbar);
        gotoInstagramButton = toolbar.findViewById(R.id.iv_goto_instagram);
        triggerButton = toolbar.findViewById(R.id.iv_trigger);
        navigationButton = toolbar.findViewById(R.id.iv_navigation);
        backButton = toolbar.findViewById(R.id.iv_back);
        titleText = toolbar.findViewById(R.id.tv_title_toolbar);
        recyclerView = findViewById(R.id.recycleview);
        repostButton = findViewById(R.id.iv_repost);
        shareButton = findViewById(R.id.iv_share);
        instagramButton = findViewById(R.id.iv_instagram);
        deleteButton = findViewById(R.id.iv_delete);
        // getParcelableExtra returns null when the extra is absent; the check below covers that
        // case as well as a post with no media.
        itemPost = getIntent().getParcelableExtra("ITEM_POST");
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Log.e(logTag, "onCreate: " + (itemPost != null ? itemPost.getListUrlPhotoOrVideo() : null));
        // A missing post or an empty media list closes the screen at once. The return stops the
        // listener setup and the getUserName call below from running on a null post.
        if (itemPost != null && itemPost.getListUrlPhotoOrVideo().size() > 0) {
            adapter = new DetailCollectionAdapter(this, itemPost.getListUrlPhotoOrVideo());
            recyclerView.setAdapter(adapter);
            // PagerSnapHelper settles the list on a single full-width item, so
            // findFirstVisibleItemPosition in the listener normally names the page the user is
            // looking at.
            SnapHelper snapHelper = new PagerSnapHelper();
            // attachToRecyclerView throws IllegalStateException if the RecyclerView already has an
            // OnFlingListener, so any existing one is cleared first.
            recyclerView.setOnFlingListener(null);
            snapHelper.attachToRecyclerView(recyclerView);
        } else {
            finish();
            return;
        }
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_repost:
                        Log.e(logTag, "onClick: " + layoutManager.findFirstVisibleItemPosition());
                        // The position is used directly as an index into the post's media list.
                        // For example, with three items and the second page shown, it is 1.
                        repost(itemPost, layoutManager.findFirstVisibleItemPosition());
                        break;
                    case R.id.iv_share:
                        shareItem(itemPost, layoutManager.findFirstVisibleItemPosition());
                        break;
                    case R.id.iv_instagram:
                        viewOnInstagram(itemPost);
                        break;
                    case R.id.iv_delete:
                        confirmDelete(itemPost);
                        break;
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.iv_goto_instagram:
                        openInstagram();
                        break;
                }
            }
        };
        backButton.setOnClickListener(clickListener);
        triggerButton.setOnClickListener(clickListener);
        gotoInstagramButton.setOnClickListener(clickListener);
        repostButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        instagramButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        titleText.setText(itemPost.getUserName());
        items = Hawk.get("ITEM_POST", new ArrayList<ItemPost>());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on create: the back arrow is shown and the navigation
        // icon is hidden.
        updateToolbar();
    }

    /**
     * Every way out of this screen goes through finish, so the "p_detail" interstitial is asked for
     * once per exit.
     */
    @Override
    public void finish() {
        super.finish();
        AdManager.showInterstitial(this, "p_detail");
    }

    private void updateToolbar() {
        backButton.setVisibility(View.VISIBLE);
        navigationButton.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with Calligraphy so that views inflated by this activity get
        // its custom font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    private void confirmDelete(final ItemPost itemPost) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The count covers every media item, videos included. Three items give "Do you want to
        // delete 3 photos?", and one item gives the singular message.
        int numberPhoto = itemPost.getListUrlPhotoOrVideo().size();
        if (numberPhoto > 1)
            builder.setMessage("Do you want to delete " + numberPhoto + " photos?");
        else
            builder.setMessage("Do you want to delete this photo?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button leads to deletion; Cancel just dismisses the dialog and
                // leaves the post and its files untouched.
                deleteItem(itemPost);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteItem(ItemPost itemPost) {
        // The stored list is read before anything changes so it can be written back after the
        // files are gone.
        ArrayList<ItemPost> items = Hawk.get("ITEM_POST", new ArrayList<>());
        Intent intent = new Intent("DELETE_ITEM");
        intent.putExtra("ITEM_POST", itemPost);
        // LocalBroadcastManager queues the broadcast and delivers it later on the main thread, so
        // receivers such as ProfileActivity's handle "DELETE_ITEM" after this method returns.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        for (Item item : itemPost.getListUrlPhotoOrVideo()) {
            // Only paths that contain both "mp4" and "file:" lose their "file:" prefix; background
            // and poster paths are used exactly as stored.
            File photoFile = new File(stripFilePrefix(item.getUrlPhotoOrVideo()));
            if (photoFile.exists())
                photoFile.delete();
            if (!TextUtils.isEmpty(item.getUrlBackground())) {
                File backgroundFile = new File(item.getUrlBackground());
                if (backgroundFile.exists())
                    backgroundFile.delete();
            }
            // Videos also have a poster image on disk, which is removed along with the video
            // itself.
            if (item.isVideo()) {
                File posterFile = new File(item.getUrlPoster());
                if (posterFile.exists())
                    posterFile.delete();
            }
        }
        // finish does not end this method, so the Hawk write below still runs after the screen
        // starts closing and the interstitial is requested.
        finish();
        // If the stored list has zero or one entries, an empty list is stored; otherwise the list
        // read at the top is put back as it was read.
        if (items.size() <= 1)
            Hawk.put("ITEM_POST", new ArrayList<ItemPost>());
        else
            Hawk.put("ITEM_POST", items);
    }

    private void viewOnInstagram(ItemPost itemPost) {
        // A post without a page URL makes this button do nothing.
        if (itemPost.getUrlPostPage() != null) {
            Uri uri = Uri.parse(itemPost.getUrlPostPage());
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

            // Pinning the intent to the Instagram app's package means no other handler is offered.
            // If that app is missing, the intent falls back to the store's market: page, and if no
            // store can open that either, the error is only printed.
            instagramIntent.setPackage("com.instagram.android");

            try {
                startActivity(instagramIntent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException notFound) {
                    notFound.printStackTrace();
                }
                e.printStackTrace();
            }

        }
    }

    private void repost(ItemPost itemPost, int position) {
        Intent repost = new Intent();
        Item itemRepost = itemPost.getListUrlPhotoOrVideo().get(position);
        repost.setAction(Intent.ACTION_SEND);
        String filePath = stripFilePrefix(itemRepost.getUrlPhotoOrVideo());
        // getUriForFile needs the same authority as the FileProvider declared for the app, and it
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        repost.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(getApplicationContext(),
                        "com.selnevia.saveandrepost.photovideo.lite.provider", new File(filePath)));
        if (itemRepost.isVideo()) {
            repost.setType("video/*");
        } else {
            repost.setType("image/*");
        }
        // The caption is placed on the clipboard before the app is launched, because the send
        // intent carries only the media stream. The clipboard text is a fixed prefix followed by
        // the post description.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("description_instagram", "Repost from @selnevia.new\n•••\n" + itemPost.getDescription());
        clipboard.setPrimaryClip(clip);
        repost.setPackage("com.instagram.android");
        try {
            startActivity(repost);
        } catch (Exception e) {
            Log.e(logTag, "repost: " + e.getMessage());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException notFound) {
                notFound.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds the same ACTION_SEND intent as repost but with no package, so the system picks the
     * receiving app. A failure is only logged.
     */
    private void shareItem(ItemPost itemPost, int position) {
        Intent share = new Intent();
        Item itemShare = itemPost.getListUrlPhotoOrVideo().get(position);
        share.setAction(Intent.ACTION_SEND);
        String filePath = stripFilePrefix(itemShare.getUrlPhotoOrVideo());
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(getApplicationContext(),
                        "com.selnevia.saveandrepost.photovideo.lite.provider", new File(filePath)));
        if (itemShare.isVideo()) {
            share.setType("video/*");
        } else {
            share.setType("image/*");
        }
        Log.e(logTag, "share: " + itemShare.getUrlPhotoOrVideo() + ", " + share.getType());
        try {
            startActivity(share);
        } catch (Exception e) {
            Log.e(logTag, "share: " + e.getMessage());
        }
    }

    private void openInstagram() {
        // The intent has only a package set, with no action or data. startActivity is called
        // without a try here, so an ActivityNotFoundException reaches the caller.
        Intent instagramIntent = new Intent();
        instagramIntent.setPackage("com.instagram.android");
        startActivity(instagramIntent);
    }

    /**
     * Both checks are substring tests, and replace removes every "file:" in the string. For
     * example, "file:/x/a.mp4" becomes "/x/a.mp4", while "file:/x/a.jpg" is returned unchanged. A
     * null path throws NullPointerException.
     */
    public String stripFilePrefix(String filePath) {
        String ret = filePath;
        if (filePath.contains("mp4") && filePath.contains("file:")) {
            ret = filePath.replace("file:", "");
        }
        return ret;
    }
}
