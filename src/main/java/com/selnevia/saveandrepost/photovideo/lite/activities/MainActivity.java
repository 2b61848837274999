/*
 * Builds the main screen's toolbar and tab pager. onCreate wires the two toolbar buttons to the
 * settings and ad trigger screens and fills a FragmentTabAdapter with a MainFragment and two
 * ListPage tabs. Each ListPage starts with an empty adapter and reloads the users (Hawk key
 * USER_INFO) and posts (ITEM_POST) whenever it resumes or becomes the visible page, so data saved
 * elsewhere shows up without rebuilding the tab. attachBaseContext passes the context through
 * Calligraphy for every view the activity inflates.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.hawk.Hawk;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AlbumAdapter;
import unnamed.FragmentTabAdapter;
import unnamed.MainFragment;
import unnamed.UserListAdapter;

/**
 * Main screen: the saved posts, the albums and the users, as tabs. The toolbar opens the settings
 * and the ad trigger screen.
 */
public class MainActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // The two buttons are looked up inside the toolbar view, so the layout must hold iv_navigation
    // and iv_trigger under R.id.toolbar.
    View toolbar = findViewById(R.id.toolbar);
    toolbar.findViewById(R.id.iv_navigation).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, SettingActivity.class));
      }
    });
    toolbar.findViewById(R.id.iv_trigger).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, AdsActivity.class));
      }
    });

    // Tab order follows the addFragment calls: Posts at index 0, Albums at 1, Users at 2.
    FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
    adapter.addFragment(new MainFragment(), "Posts");
    adapter.addFragment(ListPage.newInstance(true), "Albums");
    adapter.addFragment(ListPage.newInstance(false), "Users");
    ViewPager viewPager = findViewById(R.id.main_view_pager);
    viewPager.setAdapter(adapter);
  }

  /***
   * WRAPPER CONTEXT TO HAVE CUSTOM FONTS
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  /**
   * A tab with the stored users: as albums (with the recent posts) or as a plain list.
   */
  public static class ListPage extends Fragment {

    /**
     * The flag rides in the arguments bundle, which the framework keeps when it re-creates the
     * fragment, unlike a field set in a constructor.
     */
    static ListPage newInstance(boolean albums) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("ALBUMS", albums);
      ListPage page = new ListPage();
      page.setArguments(bundle);
      return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The RecyclerView is the whole fragment view; refresh casts getView() back to it and
      // depends on that.
      RecyclerView list = new RecyclerView(getContext());
      list.setLayoutManager(new LinearLayoutManager(getContext()));
      // Empty until onResume hands the adapter the stored users and posts.
      if (getArguments().getBoolean("ALBUMS")) {
        list.setAdapter(new AlbumAdapter(getContext(), new ArrayList<UserInfo>(),
            new ArrayList<ItemPost>()));
      } else {
        list.setAdapter(new UserListAdapter(getContext(), new ArrayList<UserInfo>()));
      }
      return list;
    }

    @Override
    public void onResume() {
      super.onResume();
      refresh();
    }

    /**
     * Before onCreateView has run, getView() is null, so in that case refresh waits for onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if (isVisibleToUser && getView() != null) refresh();
    }

    /** Hands the stored users and posts to the tab's adapter, each time the tab comes into view. */
    private void refresh() {
      RecyclerView.Adapter adapter = ((RecyclerView) getView()).getAdapter();
      // Hawk returns the given empty list when nothing is stored under the key.
      ArrayList<UserInfo> users = Hawk.get("USER_INFO", new ArrayList<UserInfo>());
      // Any adapter other than AlbumAdapter is taken to be a UserListAdapter, matching the two
      // cases built in onCreateView.
      if (adapter instanceof AlbumAdapter) {
        ((AlbumAdapter) adapter).updateData(users, Hawk.get("ITEM_POST", new ArrayList<ItemPost>()));
      } else {
        ((UserListAdapter) adapter).setUsers(users);
      }
    }
  }
}
