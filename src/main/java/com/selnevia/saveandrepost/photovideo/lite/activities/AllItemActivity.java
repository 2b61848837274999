/*
 * Shows the posts saved by Hawk under "ITEM_POST" as a profile-like page with two RecyclerViews
 * over that list: a three-column grid and a one-column list, each with its own header. Tapping the
 * style icons swaps which pair is visible. Both headers show post, photo and video counts derived
 * from the list. The local broadcasts "DELETE_ITEM" and "DOWNLOAD_COMPLETE" are registered on the
 * first onResume and removed in onDestroy; they change the list and push it to both adapters. The
 * "p_profile" interstitial is loaded in onCreate and shown from finish, and five profile native
 * ads are topped up on each resume.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdManager;
import unnamed.PostRecyclerAdapter;
import unnamed.GridSpacingDecoration;

public class AllItemActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e calls in this class.
     */
    private static String TAG = "ProfileActivity";

    RelativeLayout toolbar;
    ImageView navigationIcon;
    ImageView instagramIcon;
    ImageView triggerIcon;
    TextView toolbarTitle;

    RecyclerViewHeader gridHeader;
    RecyclerViewHeader listHeader;

    LinearLayout gridHeaderContent;
    LinearLayout listHeaderContent;

    ImageView gridHeaderGridStyleIcon;
    ImageView gridHeaderListStyleIcon;
    ImageView listHeaderGridStyleIcon;
    ImageView listHeaderListStyleIcon;

    RecyclerView gridRecyclerView;
    RecyclerView listRecyclerView;

    ImageView gridHeaderUserIcon;
    ImageView listHeaderUserIcon;

    TextView gridHeaderPostCount;
    TextView listHeaderPostCount;
    TextView gridHeaderImageCount;
    TextView listHeaderImageCount;
    TextView gridHeaderVideoCount;
    TextView listHeaderVideoCount;
    TextView gridHeaderUserName;
    TextView listHeaderUserName;
    TextView gridHeaderStatus;
    TextView listHeaderStatus;
    TextView gridHeaderViewProfile;
    TextView listHeaderViewProfile;

    /**
     * Source for both adapters and for every count; removeItem edits it in place, while the
     * download receiver replaces it with a fresh read from Hawk.
     */
    ArrayList<ItemPost> items;
    PostRecyclerAdapter itemAdapter;
    /**
     * Filled by initNativeAdKeys; the same list is given to both adapters and scanned by
     * loadMissingNativeAds.
     */
    ArrayList<String> nativeAdKeys;

    /**
     * Reassigned each time a manager is created, so it holds only the latest one and not the
     * manager of the grid or list in particular.
     */
    GridLayoutManager layoutManager;

    GridSpacingDecoration itemDecoration;

    View.OnClickListener toolbarClickListener;

    /**
     * Both receivers stay null until the first onResume; the null checks there register each one
     * only once.
     */
    private BroadcastReceiver deleteItemReceiver;
    private BroadcastReceiver downloadCompleteReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Loaded early so the interstitial can be ready when finish asks AdManager to show it.
        AdManager.loadInterstitial(this, "p_profile");

        toolbar = findViewById(R.id.toolbar);
        navigationIcon = toolbar.findViewById(R.id.iv_navigation);
        instagramIcon = toolbar.findViewById(R.id.iv_instagram);
        triggerIcon = toolbar.findViewById(R.id.iv_trigger);
        toolbarTitle = toolbar.findViewById(R.id.tv_title_toolbar);

        gridHeader = findViewById(R.id.header);
        listHeader = findViewById(R.id.header_2);

        gridHeaderContent = findViewById(R.id.header_content_1);
        listHeaderContent = findViewById(R.id.header_content_2);

        gridHeaderGridStyleIcon = gridHeaderContent.findViewById(R.id.iv_grid_style);
        gridHeaderListStyleIcon = gridHeaderContent.findViewById(R.id.iv_list_style);
        listHeaderGridStyleIcon = listHeaderContent.findViewById(R.id.iv_grid_style);
        listHeaderListStyleIcon = listHeaderContent.findViewById(R.id.iv_list_style);

        gridRecyclerView = findViewById(R.id.profile_recycler_view);
        listRecyclerView = findViewById(R.id.profile_recycler_view_2);

        gridHeaderUserIcon = gridHeaderContent.findViewById(R.id.iv_user_icon);
        listHeaderUserIcon = listHeaderContent.findViewById(R.id.iv_user_icon);

        gridHeaderPostCount = gridHeaderContent.findViewById(R.id.tv_number_post);
        listHeaderPostCount = listHeaderContent.findViewById(R.id.tv_number_post);
        gridHeaderImageCount = gridHeaderContent.findViewById(R.id.tv_number_image);
        listHeaderImageCount = listHeaderContent.findViewById(R.id.tv_number_image);
        gridHeaderVideoCount = gridHeaderContent.findViewById(R.id.tv_number_video);
        listHeaderVideoCount = listHeaderContent.findViewById(R.id.tv_number_video);
        gridHeaderUserName = gridHeaderContent.findViewById(R.id.tv_user_name);
        listHeaderUserName = listHeaderContent.findViewById(R.id.tv_user_name);
        gridHeaderStatus = gridHeaderContent.findViewById(R.id.tv_status);
        listHeaderStatus = listHeaderContent.findViewById(R.id.tv_status);
        gridHeaderViewProfile = gridHeaderContent.findViewById(R.id.tv_view_profile);
        listHeaderViewProfile = listHeaderContent.findViewById(R.id.tv_view_profile);

        // load saved posts
        items = Hawk.get("ITEM_POST", new ArrayList<ItemPost>());

        // Must run before the adapters are built, because both receive nativeAdKeys in their
        // constructors.
        initNativeAdKeys();
        // Both adapters get the same items and nativeAdKeys; the third argument is false for the
        // grid and true for the list.
        itemAdapter = new PostRecyclerAdapter(this, items, false, nativeAdKeys);
        // Three spans put three posts on each row of the grid.
        layoutManager = new GridLayoutManager(this, 3);
        gridRecyclerView.setLayoutManager(layoutManager);
        gridRecyclerView.addItemDecoration(new GridSpacingDecoration(3, 1, false, false));
        gridRecyclerView.setAdapter(itemAdapter);

        // One span makes the list show one post per row; this replaces the grid's manager in the
        // field, but the grid RecyclerView keeps its own instance.
        layoutManager = new GridLayoutManager(this, 1);
        listRecyclerView.setLayoutManager(layoutManager);
        // itemAdapter now refers to the list adapter. Every later setAdsEnabled and replacePosts
        // call through this field reaches the list view's adapter; the grid's adapter is refreshed
        // through gridRecyclerView.
        itemAdapter = new
                PostRecyclerAdapter(this, items, true, nativeAdKeys);
        listRecyclerView.setAdapter(itemAdapter);

        // Each header is attached to its own RecyclerView after that view's layout manager is set.
        gridHeader.attachTo(gridRecyclerView);
        listHeader.attachTo(listRecyclerView);

        // The list pair starts INVISIBLE so the grid is the first style shown; the toggles later
        // hide with GONE.
        listHeader.setVisibility(View.INVISIBLE);
        listRecyclerView.setVisibility(View.INVISIBLE);

        // Switches to grid: the list header's list icon turns plain and its grid icon pink, the
        // grid pair is shown and the list pair set to GONE. The grid gets a new three-span
        // manager, and gridHeader is attached again after setLayoutManager so it follows that
        // manager.
        listHeaderGridStyleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIconDrawable(listHeaderListStyleIcon, R.drawable.ic_view_list);
                setIconDrawable(listHeaderGridStyleIcon, R.drawable.ic_view_gird_pink);
                gridHeader.setVisibility(View.VISIBLE);
                listHeader.setVisibility(View.GONE);
                listRecyclerView.setVisibility(View.GONE);
                gridRecyclerView.setVisibility(View.VISIBLE);
                itemAdapter.setAdsEnabled(false);
                layoutManager = new GridLayoutManager(AllItemActivity.this, 3);
                gridRecyclerView.setLayoutManager(layoutManager);
                itemDecoration = new GridSpacingDecoration(3, 3, false, false);
                gridHeader.attachTo(gridRecyclerView);
            }
        });

        // Switches to list, mirroring the grid handler: the list header's list icon turns pink and
        // the list pair becomes visible. A new one-span manager is set, and listHeader is
        // reattached afterwards.
        gridHeaderListStyleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: " + gridRecyclerView.getItemDecorationCount());
                setIconDrawable(listHeaderListStyleIcon, R.drawable.ic_view_list_pink);
                setIconDrawable(listHeaderGridStyleIcon, R.drawable.ic_view_gird);
                listHeader.setVisibility(View.VISIBLE);
                gridHeader.setVisibility(View.GONE);
                gridRecyclerView.setVisibility(View.GONE);
                listRecyclerView.setVisibility(View.VISIBLE);
                itemAdapter.setAdsEnabled(true);
                layoutManager = new GridLayoutManager(AllItemActivity.this, 1);
                listRecyclerView.setLayoutManager(layoutManager);
                itemDecoration = new GridSpacingDecoration(1, 0, false, true);
                listHeader.attachTo(listRecyclerView);
            }
        });

        // Handles toolbar taps by id; only the navigation case does anything beyond logging.
        toolbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_navigation:
                        finish();
                        break;

                    case R.id.iv_instagram:
                        Log.e(TAG, "onClick: iv_instagram");
                        break;

                    case R.id.iv_trigger:
                        Log.e(TAG, "onClick: iv_trigger");
                        break;

                    default:
                        break;
                }
            }
        };

        // In this class only the navigation icon is given toolbarClickListener.
        navigationIcon.setOnClickListener(toolbarClickListener);

        // Counts come from items as loaded. For example, two posts, one holding three photos and
        // one holding one video, show 2 posts, 3 images and 1 video.
        gridHeaderPostCount.setText(String.valueOf(items.size()));
        listHeaderPostCount.setText(String.valueOf(items.size()));

        gridHeaderImageCount.setText(String.valueOf(countPhotos()));
        listHeaderImageCount.setText(String.valueOf(countPhotos()));
        gridHeaderVideoCount.setText(String.valueOf(countVideos()));
        listHeaderVideoCount.setText(String.valueOf(countVideos()));

        // Status and view-profile texts are hidden on both headers.
        gridHeaderStatus.setVisibility(View.GONE);
        listHeaderStatus.setVisibility(View.GONE);

        gridHeaderViewProfile.setVisibility(View.GONE);
        listHeaderViewProfile.setVisibility(View.GONE);

        Glide.with(this).load(R.drawable.avatar).into(gridHeaderUserIcon);
        Glide.with(this).load(R.drawable.avatar).into(listHeaderUserIcon);

        toolbarTitle.setText("Recently");
        gridHeaderUserName.setText("Recently");
        listHeaderUserName.setText("Recently");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The receivers are created and registered once, until onDestroy, and
        // loadMissingNativeAds refills profile ads used up while the screen was away.
        updateBackIcon();
        registerDeleteReceiver();
        registerDownloadReceiver();
        loadMissingNativeAds();
    }

    /**
     * Lollipop and later use getDrawable with a null theme; older releases go through
     * ContextCompat, which also covers them.
     */
    private void updateBackIcon() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_back, null));
        } else {
            navigationIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back));
        }
    }

    private void setIconDrawable(ImageView imageView, int drawableId) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageDrawable(getResources().getDrawable(drawableId, null));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, drawableId));
        }
    }

    /**
     * The "p_profile" interstitial loaded in onCreate is requested as the screen closes, including
     * from the navigation icon.
     */
    @Override
    public void finish() {
        super.finish();
        AdManager.showInterstitial(this, "p_profile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteItemReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadCompleteReceiver);
    }

    /**
     * Created and registered at most once. Each "DELETE_ITEM" broadcast carries the post as the
     * parcelable extra "ITEM_POST", and that post is removed from the list.
     */
    private void registerDeleteReceiver() {

        Log.e(TAG, "DeleteItemListener: ");

        if (deleteItemReceiver == null) {
            deleteItemReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e(TAG, "DeleteItemListener: ");
                    ItemPost itemPost = intent.getParcelableExtra("ITEM_POST");
                    removeItem(itemPost);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(deleteItemReceiver, new IntentFilter("DELETE_ITEM"));
        }

    }

    /**
     * Created and registered at most once; each "DOWNLOAD_COMPLETE" broadcast makes the screen
     * reread the stored list.
     */
    private void registerDownloadReceiver() {

        Log.e(TAG, "DownloadItemCompleteListener: ");

        if (downloadCompleteReceiver == null) {
            downloadCompleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reloads the whole saved list, not only the new post, then refreshes both
                    // headers and both adapters.
                    items = Hawk.get("ITEM_POST");
                    updateCounts();
                    itemAdapter.replacePosts(items);
                    ((PostRecyclerAdapter) gridRecyclerView.getAdapter()).replacePosts(items);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadCompleteReceiver, new IntentFilter("DOWNLOAD_COMPLETE"));
        }
    }

    /**
     * Removes the first post whose id matches, then stops. Later posts with the same id stay, and
     * if nothing matches, no count or adapter is refreshed. After a removal, the counts and both
     * adapters are updated.
     */
    private void removeItem(ItemPost itemPost) {

        for(int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == itemPost.getId()) {
                items.remove(i);
                updateCounts();
                itemAdapter.replacePosts(items);
                ((PostRecyclerAdapter) gridRecyclerView.getAdapter()).replacePosts(items);
                break;
            }
        }

    }

    /**
     * Rewrites all six header counters from the current items; called after any change to the
     * list.
     */
    private void updateCounts() {
        gridHeaderPostCount.setText(String.valueOf(items.size()));
        listHeaderPostCount.setText(String.valueOf(items.size()));

        gridHeaderImageCount.setText(String.valueOf(countPhotos()));
        listHeaderImageCount.setText(String.valueOf(countPhotos()));
        gridHeaderVideoCount.setText(String.valueOf(countVideos()));
        listHeaderVideoCount.setText(String.valueOf(countVideos()));
    }

    /**
     * Counts every media entry that is not a video across all posts, and a post with a null media
     * list adds nothing. For example, posts holding [photo, video] and [photo] give 2.
     */
    public int countPhotos() {
        int count = 0;
        for(ItemPost itemPost : items) {
            if (itemPost.getListUrlPhotoOrVideo() != null) {
                for(Item item : itemPost.getListUrlPhotoOrVideo()) {
                    if (!item.isVideo()) count++;
                }
            }
        }

        return count;
    }

    /**
     * Same walk as countPhotos but counts videos; for [photo, video] and [photo] it gives 1.
     */
    public int countVideos() {
        int count = 0;
        for(ItemPost itemPost : items) {
            if (itemPost.getListUrlPhotoOrVideo() != null) {
                for(Item item : itemPost.getListUrlPhotoOrVideo()) {
                    if (item.isVideo()) count++;
                }
            }
        }

        return count;
    }

    /**
     * Five profile slots, rebuilt on each onCreate and shared by both adapters.
     */
    private void initNativeAdKeys() {
        nativeAdKeys = new ArrayList<>();
        nativeAdKeys.add("n_profile_1");
        nativeAdKeys.add("n_profile_2");
        nativeAdKeys.add("n_profile_3");
        nativeAdKeys.add("n_profile_4");
        nativeAdKeys.add("n_profile_5");
    }

    // loads every profile native ad that is not loaded yet
    private void loadMissingNativeAds(){
        // Loaded keys are skipped, so repeated resumes request only the slots that are not loaded.
        for(int i = 0; i < nativeAdKeys.size(); i++) {
            if (!AdManager.isNativeAdLoaded(this, nativeAdKeys.get(i))) {
                AdManager.loadNativeAd(this, nativeAdKeys.get(i));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so this screen's inflated views get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
