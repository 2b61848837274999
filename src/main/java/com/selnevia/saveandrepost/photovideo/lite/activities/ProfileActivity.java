/*
 * Shows one user's saved posts, taken from the "USER_INFO" extra, either as a three-column grid or
 * as a one-column list. Each layout has its own RecyclerView and its own copy of the profile
 * header, and the header buttons switch which pair is visible. Two local broadcasts keep the
 * screen current: "DELETE_ITEM" removes the matching post, and "DOWNLOAD_COMPLETE" reloads the
 * list from userInfo. After either one, the header counters and both adapters are refreshed. The
 * "p_profile" interstitial is preloaded on create and shown on finish.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdManager;
import unnamed.GridSpacingDecoration;
import unnamed.PostRecyclerAdapter;

public class ProfileActivity extends AppCompatActivity {

    private static String TAG = "ProfileActivity";
    ImageView navigationButton, instagramButton, triggerButton,
            gridStyleButton1, listStyleButton1, gridStyleButton2, listStyleButton2;
    ImageView userIcon1, userIcon2;
    RecyclerView profileRecyclerView, profileRecyclerView2;
    TextView postCount1, postCount2;
    TextView imageCount1, imageCount2;
    TextView videoCount1, videoCount2;
    TextView status1, status2;
    TextView userName1, userName2;
    RecyclerViewHeader header1, header2;
    LinearLayout headerContent1, headerContent2;
    View.OnClickListener clickListener;
    TextView viewProfileButton1, viewProfileButton2;
    TextView titleText;
    RelativeLayout toolbar;
    PostRecyclerAdapter gridAdapter, listAdapter;
    /**
     * The same field holds each new GridLayoutManager in turn. Each RecyclerView keeps its own
     * manager, so reassigning the field does not detach the previous one.
     */
    GridLayoutManager layoutManager;
    GridSpacingDecoration itemDecoration;
    ArrayList<ItemPost> items;
    private UserInfo userInfo;
    ArrayList<String> nativeAdKeys;
    /**
     * Both receivers stay null until the first onResume creates them.
     */
    private BroadcastReceiver deleteReceiver;
    private BroadcastReceiver downloadReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The interstitial is requested as soon as the screen is created so it has time to load
        // before finish asks to show it.
        AdManager.loadInterstitial(this, "p_profile");

        toolbar = findViewById(R.id.toolbar);
        navigationButton = toolbar.findViewById(R.id.iv_navigation);
        instagramButton = toolbar.findViewById(R.id.iv_instagram);
        triggerButton = toolbar.findViewById(R.id.iv_trigger);
        titleText = toolbar.findViewById(R.id.tv_title_toolbar);
        header1 = findViewById(R.id.header);
        header2 = findViewById(R.id.header_2);
        headerContent1 = findViewById(R.id.header_content_1);
        headerContent2 = findViewById(R.id.header_content_2);
        gridStyleButton1 = headerContent1.findViewById(R.id.iv_grid_style);
        listStyleButton1 = headerContent1.findViewById(R.id.iv_list_style);
        gridStyleButton2 = headerContent2.findViewById(R.id.iv_grid_style);
        listStyleButton2 = headerContent2.findViewById(R.id.iv_list_style);
        profileRecyclerView = findViewById(R.id.profile_recycler_view);
        profileRecyclerView2 = findViewById(R.id.profile_recycler_view_2);
        viewProfileButton1 = headerContent1.findViewById(R.id.tv_view_profile);
        viewProfileButton2 = headerContent2.findViewById(R.id.tv_view_profile);
        userIcon1 = headerContent1.findViewById(R.id.iv_user_icon);
        userIcon2 = headerContent2.findViewById(R.id.iv_user_icon);
        postCount1 = headerContent1.findViewById(R.id.tv_number_post);
        postCount2 = headerContent2.findViewById(R.id.tv_number_post);
        imageCount1 = headerContent1.findViewById(R.id.tv_number_image);
        imageCount2 = headerContent2.findViewById(R.id.tv_number_image);
        videoCount1 = headerContent1.findViewById(R.id.tv_number_video);
        videoCount2 = headerContent2.findViewById(R.id.tv_number_video);
        userName1 = headerContent1.findViewById(R.id.tv_user_name);
        userName2 = headerContent2.findViewById(R.id.tv_user_name);
        status1 = headerContent1.findViewById(R.id.tv_status);
        status2 = headerContent2.findViewById(R.id.tv_status);
        // There is no null check here, so the caller must always supply "USER_INFO".
        userInfo = getIntent().getParcelableExtra("USER_INFO");
        items = userInfo.getListItem();
        initNativeAdKeys();
        // Both adapters share the same post list and native ad keys, so they always show the
        // same posts.
        gridAdapter = new PostRecyclerAdapter(this, items, false,nativeAdKeys);
        // The grid view uses three columns per row. The list view below uses one, which makes each
        // post a full-width row.
        layoutManager = new GridLayoutManager(this, 3);
        profileRecyclerView.setLayoutManager(layoutManager);
        profileRecyclerView.addItemDecoration(new GridSpacingDecoration(3, 1, false, false));
        profileRecyclerView.setAdapter(gridAdapter);
        layoutManager = new GridLayoutManager(this, 1);
        profileRecyclerView2.setLayoutManager(layoutManager);
        listAdapter = new PostRecyclerAdapter(this, items, true,nativeAdKeys);
        profileRecyclerView2.setAdapter(listAdapter);
        header1.attachTo(profileRecyclerView);
        header2.attachTo(profileRecyclerView2);
        // The list pair starts INVISIBLE rather than GONE, so the grid is what the user sees first
        // while the list stays laid out.
        header2.setVisibility(View.INVISIBLE);
        profileRecyclerView2.setVisibility(View.INVISIBLE);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_navigation:
                        finish();
                        break;
                    case R.id.iv_instagram:
                        Log.e(TAG, "onClick: iv_instagram");
                        break;
                    case R.id.iv_trigger:
                        Log.e(TAG, "onClick: iv_trigger");
                        break;
                    case R.id.tv_view_profile:
                        openProfileInInstagram();
                        break;
                    case R.id.iv_grid_style:
                        showGridLayout();
                        break;
                    case R.id.iv_list_style:
                        showListLayout();
                        break;
                }
            }
        };
        viewProfileButton1.setOnClickListener(clickListener);
        viewProfileButton2.setOnClickListener(clickListener);
        navigationButton.setOnClickListener(clickListener);
        // each header only wires the button that switches to the other layout
        gridStyleButton2.setOnClickListener(clickListener);
        listStyleButton1.setOnClickListener(clickListener);
        // Glide loads the profile picture asynchronously into both headers, so each header shows
        // it whichever layout is active.
        Glide.with(this)
                .load(userInfo.getUrlPicProfile())
                .into(userIcon1);
        Glide.with(this)
                .load(userInfo.getUrlPicProfile())
                .into(userIcon2);
        // The post count comes from the list size, while the photo and video counts come from
        // userInfo's own getters.
        postCount1.setText(String.valueOf(items.size()));
        postCount2.setText(String.valueOf(items.size()));
        imageCount1.setText(String.valueOf(userInfo.getNumberPhoto()));
        imageCount2.setText(String.valueOf(userInfo.getNumberPhoto()));
        videoCount1.setText(String.valueOf(userInfo.getNumberVideo()));
        videoCount2.setText(String.valueOf(userInfo.getNumberVideo()));
        status1.setText(TextUtils.isEmpty(userInfo.getStatus())?"":userInfo.getStatus());
        status2.setText(TextUtils.isEmpty(userInfo.getStatus())?"":userInfo.getStatus());
        status1.setText(userInfo.getStatus());
        status2.setText(userInfo.getStatus());
        titleText.setText(userInfo.getUserName());
    }

    private void openProfileInInstagram() {
        Uri uri = Uri.parse("https://www.instagram.com/" + userInfo.getUserName());
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity. Setting the action and data on the launch intent keeps its component,
        // so the URL opens inside that app.
        Intent instagramIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (instagramIntent != null) {
            try {
                instagramIntent.setAction(Intent.ACTION_VIEW);
                instagramIntent.setData(uri);
                startActivity(instagramIntent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(intent);
                e.printStackTrace();
            }
        } else {
            // If the Instagram app cannot be launched, the store's market: page is opened instead,
            // and an error there is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receivers are registered on the first resume, and the AdManager keys are checked again each
     * time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBackIcon();
        registerDeleteReceiver();
        registerDownloadReceiver();
        loadMissingNativeAds();
    }

    private void updateBackIcon() {
        // Resources.getDrawable(int, Theme) exists only from API 21, so older versions go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navigationButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back, null));
        } else {
            navigationButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back));
        }
    }

    /**
     * Uses the same version split as updateBackIcon, but applies it to any icon and view.
     */
    private void setIcon(ImageView iv, int icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv.setImageDrawable(getResources().getDrawable(icon, null));
        } else {
            iv.setImageDrawable(ContextCompat.getDrawable(this, icon));
        }
    }

    @Override
    public void finish() {
        super.finish();
        AdManager.showInterstitial(this, "p_profile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here because the LocalBroadcastManager instance outlives
        // the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    /**
     * The receiver is created and registered once, on the first resume; onDestroy unregisters it.
     */
    private void registerDeleteReceiver() {
        Log.e(TAG, "DeleteItemListener: ");
        if (deleteReceiver == null) {
            deleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e(TAG, "DeleteItemListener: ");
                    // CollectionActivity.deleteItem sends the deleted ItemPost under the same
                    // "ITEM_POST" key.
                    ItemPost itemPost = intent.getParcelableExtra("ITEM_POST");
                    removePost(itemPost);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver,
                    new IntentFilter("DELETE_ITEM"));
        }
    }

    private void registerDownloadReceiver() {
        Log.e(TAG, "DownloadItemCompleteListener: ");
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The list is fetched again from userInfo, and both adapters and the counters
                    // are refreshed so the two layouts stay the same.
                    items=userInfo.getListItem();
                    refreshCounts();
                    gridAdapter.replacePosts(items);
                    listAdapter.replacePosts(items);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
                    new IntentFilter("DOWNLOAD_COMPLETE"));
        }
    }

    /**
     * The search stops at the first post whose id matches, removes that index from userInfo's
     * list, and refreshes the counters and both adapters. When nothing matches, nothing changes.
     */
    private void removePost(ItemPost itemPost) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == itemPost.getId()) {
                userInfo.getListItem().remove(i);
                refreshCounts();
                gridAdapter.replacePosts(items);
                listAdapter.replacePosts(items);
                break;
            }
        }
    }

    /**
     * Updates both header copies, so the counts are right whichever layout the user switches to.
     */
    private void refreshCounts(){
        postCount1.setText(String.valueOf(items.size()));
        postCount2.setText(String.valueOf(items.size()));
        imageCount1.setText(String.valueOf(userInfo.getNumberPhoto()));
        imageCount2.setText(String.valueOf(userInfo.getNumberPhoto()));
        videoCount1.setText(String.valueOf(userInfo.getNumberVideo()));
        videoCount2.setText(String.valueOf(userInfo.getNumberVideo()));
    }

    /**
     * Only the header2 icons change: the grid icon turns pink and the list icon goes back to
     * plain.
     */
    private void showGridLayout() {
        setIcon(listStyleButton2, R.drawable.ic_view_list);
        setIcon(gridStyleButton2, R.drawable.ic_view_gird_pink);
        header1.setVisibility(View.VISIBLE);
        header2.setVisibility(View.GONE);
        profileRecyclerView2.setVisibility(View.GONE);
        profileRecyclerView.setVisibility(View.VISIBLE);
        // Ads are turned off in the grid adapter, while showListLayout turns them on in the list
        // adapter.
        gridAdapter.setAdsEnabled(false);
        layoutManager = new GridLayoutManager(this, 3);
        profileRecyclerView.setLayoutManager(layoutManager);
        itemDecoration = new GridSpacingDecoration(3, 3, false, false);
        // The header is attached again so it follows the newly set layout manager.
        header1.attachTo(profileRecyclerView);
    }

    private void showListLayout() {
        setIcon(listStyleButton2, R.drawable.ic_view_list_pink);
        setIcon(gridStyleButton2, R.drawable.ic_view_gird);
        header2.setVisibility(View.VISIBLE);
        header1.setVisibility(View.GONE);
        profileRecyclerView.setVisibility(View.GONE);
        profileRecyclerView2.setVisibility(View.VISIBLE);
        // Ads are turned on only for the list layout.
        listAdapter.setAdsEnabled(true);
        layoutManager = new GridLayoutManager(this, 1);
        profileRecyclerView2.setLayoutManager(layoutManager);
        // Only the field is updated with this decoration; it is not added to the RecyclerView
        // here.
        itemDecoration = new GridSpacingDecoration(1, 0, false, true);
        header2.attachTo(profileRecyclerView2);
    }

    /**
     * These keys are handed to both adapters and checked in loadMissingNativeAds.
     */
    private void initNativeAdKeys() {
        nativeAdKeys = new ArrayList<>();
        nativeAdKeys.add("n_profile_1");
        nativeAdKeys.add("n_profile_2");
        nativeAdKeys.add("n_profile_3");
        nativeAdKeys.add("n_profile_4");
        nativeAdKeys.add("n_profile_5");
    }

    /**
     * Each of the five keys is checked on every resume, and only slots that are not yet loaded are
     * requested again.
     */
    private void loadMissingNativeAds() {
        for (int i = 0; i < nativeAdKeys.size(); i++) {
            if (!AdManager.isNativeAdLoaded(this, nativeAdKeys.get(i))) {
                AdManager.loadNativeAd(this, nativeAdKeys.get(i));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with Calligraphy so that views inflated by this activity get
        // its custom font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
