/*
 * Shows the posts saved in Hawk under ITEM_POST, with a header, an empty-state layout and an
 * auto-download switch stored under the Hawk key autoDownload. onCreateView loads the list and
 * builds the adapter. onResume refreshes the switch and the empty state, registers two local
 * broadcast receivers once and asks AdManager to load missing native ads. A DOWNLOAD_COMPLETE
 * broadcast reloads the whole list from Hawk; a DELETE_ITEM broadcast removes one post by id and
 * writes the list back. Both receivers are unregistered in onDestroy.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.activities.SlideIntroActivity;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.kyleduo.switchbutton.SwitchButton;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class MainFragment extends Fragment{

    /**
     * Mirrors the switch; the copy kept in Hawk is read back on each resume with a default of
     * true.
     */
    private boolean autoDownload;

    ImageView howToUseView;
    RecyclerView recyclerView;
    SwitchButton autoDownloadSwitch;
    RecyclerViewHeader header;
    PostRecyclerAdapter adapter;
    BroadcastReceiver downloadReceiver;
    BroadcastReceiver deleteReceiver;
    /**
     * Replaced as a whole when a download completes, so later deletes edit the list most recently
     * read from Hawk.
     */
    ArrayList<ItemPost> items;
    /**
     * Native ad slot keys given to the adapter; loadMissingNativeAds walks the same list.
     */
    ArrayList<String> nativeAdKeys;
    RelativeLayout noItemLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_1, null);

        autoDownloadSwitch = view.findViewById(R.id.sb_auto_download);
        recyclerView = view.findViewById(R.id.recycleview);
        header = view.findViewById(R.id.header);
        howToUseView = view.findViewById(R.id.iv_how_to_use);
        noItemLayout = view.findViewById(R.id.rl_no_item);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // An empty list is the default when nothing has been saved yet.
        items = Hawk.get("ITEM_POST", new ArrayList<ItemPost>());
        Log.e("MainFragment1", "onCreateView: "+items.size());
        // nativeAdKeys must exist before the adapter is built, because the adapter receives it.
        initNativeAdKeys();
        adapter = new PostRecyclerAdapter(getContext(), items,true, nativeAdKeys);
        recyclerView.setAdapter(adapter);
        Log.e("MainFragment1", "onCreateView: "+items.size());
        header.attachTo(recyclerView);

        autoDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                autoDownload = isChecked;
                Hawk.put("autoDownload", autoDownload);
            }
        });

        howToUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), SlideIntroActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a value stored while the fragment was away shows on
        // return.
        autoDownload = Hawk.get("autoDownload", true);
        autoDownloadSwitch.setChecked(autoDownload);
        if(items.size()>0){
            noItemLayout.setVisibility(View.GONE);
        }else {
            noItemLayout.setVisibility(View.VISIBLE);
        }
        // Called on every resume. Each receiver is created and registered only once, until
        // onDestroy.
        registerDownloadReceiver();
        registerDeleteReceiver();
        loadMissingNativeAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers are registered with LocalBroadcastManager, so they are unregistered
        // through it as well.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);
    }

    private void registerDownloadReceiver() {
        Log.e("MainFragment1", "DownloadItemCompleteListener: ");
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("MainFragment1", "onReceive: "+items.size());
                    // The intent's extras are not read here; the list is re-read from Hawk and
                    // handed whole to replacePosts.
                    items = Hawk.get("ITEM_POST", new ArrayList<ItemPost>());
                    Log.e("MainFragment1", "onReceive: "+items.size());
                    adapter.replacePosts(items);
                    Log.e("MainFragment1", "onReceive: "+adapter.getItemCount());
                    // The header is attached again after the refresh, and the empty-state layout
                    // is hidden only once the adapter has rows.
                    if(adapter.getItemCount()>0) {
                        header.attachTo(recyclerView);
                        noItemLayout.setVisibility(View.GONE);
                    }
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_COMPLETE"));
        }
    }

    private void registerDeleteReceiver() {
        Log.e("MainFragment1", "DeleteItemListener: ");
        if (deleteReceiver == null) {
            deleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("MainFragment1", "DeleteItemListener: ");
                    // The deleted post arrives as a Parcelable extra under ITEM_POST. A null extra
                    // leaves the list unchanged, but it is still saved and passed to the adapter
                    // again.
                    ItemPost item = intent.getParcelableExtra("ITEM_POST");
                    removeItem(item);
                    Hawk.put("ITEM_POST", items);
                    adapter.replacePosts(items);
                    // The empty state appears once the adapter reports one row or fewer, not only
                    // at zero.
                    if(adapter.getItemCount()<=1){
                        noItemLayout.setVisibility(View.VISIBLE);
                    }
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(deleteReceiver, new IntentFilter("DELETE_ITEM"));
        }
    }

    /**
     * Removes only the first post whose id matches, then stops; ids are compared with ==.
     */
    private void removeItem(ItemPost deletedPost) {
        if(deletedPost!=null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == deletedPost.getId()) {
                    items.remove(i);
                    return;
                }
            }
        }
    }

    private void initNativeAdKeys(){
        nativeAdKeys = new ArrayList<>();
        nativeAdKeys.add("n_main");
        nativeAdKeys.add("n_main_2");
        nativeAdKeys.add("n_main_3");
        nativeAdKeys.add("n_main_4");
        nativeAdKeys.add("n_main_5");
    }

    /**
     * The loop starts at index 1, so n_main is never requested here; every other key whose ad is
     * not loaded yet triggers a load.
     */
    private void loadMissingNativeAds() {
        for(int i=1;i<nativeAdKeys.size();i++){
            if (! AdManager.isNativeAdLoaded(getContext(), nativeAdKeys.get(i)))
                AdManager.loadNativeAd(getContext(), nativeAdKeys.get(i));
        }
    }



}
