/*
 * Robolectric tests of the main screen's three tabs. Posts and users are put in Hawk under
 * ITEM_POST and USER_INFO before the activity opens. The tests then switch the ViewPager to a tab,
 * read the RecyclerViews inside the fragment view, and check both the counts and the activities
 * that rows and buttons start. Changes arrive as local broadcasts (DOWNLOAD_COMPLETE, DELETE_ITEM)
 * or through pause and resume, and the tests check how each tab redraws.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import adnetwork.AdNetwork;
import unnamed.FragmentTabAdapter;
import unnamed.MainFragment;
import unnamed.PurchaseManager;

/** The main screen with its posts, albums and users tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
public class MainScreenTest {

  @Before
  public void freeUserWithAds() {
    // Plan and ad network are static, so each test resets them.
    PurchaseManager.setPurchasedPlan(null);
    AdNetwork.setFailing(false);
  }

  private static void idle() {
    // Runs every task due now on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static ItemPost post(int id, String user) {
    // Each post has one media item, at /p<id>.jpg.
    ArrayList<Item> media = new ArrayList<>(Arrays.asList(new Item("/p" + id + ".jpg", null, false, 100, 100)));
    return new ItemPost(id, user, null, null, "caption", null, media, 3);
  }

  private static ArrayList<ItemPost> posts(int first, int last, String user) {
    ArrayList<ItemPost> list = new ArrayList<>();
    // Both ends are included: posts(1, 7) gives seven posts with ids 1 to 7.
    for (int id = first; id <= last; id++) list.add(post(id, user));
    return list;
  }

  private static MainActivity openMain() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return main;
  }

  /** The view of the tab at the given page, shown first. */
  private static View tab(MainActivity main, int page) {
    ViewPager pager = main.findViewById(R.id.main_view_pager);
    // Without smooth scrolling the page is set at once, and idling then lets the fragment create
    // its view.
    pager.setCurrentItem(page, false);
    idle();
    // Relies on getItem returning the fragment the pager shows, since its view is read directly.
    return ((FragmentTabAdapter) pager.getAdapter()).getItem(page).getView();
  }

  private static RecyclerView list(View view, int id) {
    return view.findViewById(id);
  }

  private static View row(RecyclerView list, int position) {
    // Null for a position that is not laid out; the tall screen qualifier keeps every row laid
    // out.
    return list.getLayoutManager().findViewByPosition(position);
  }

  private static String startedClass(MainActivity main) {
    // Takes the newest started intent, so each click is checked right after it.
    return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
  }

  private static void broadcast(MainActivity main, Intent intent) {
    // LocalBroadcastManager delivers through the main looper, so idling is needed before the
    // receivers have run.
    LocalBroadcastManager.getInstance(main).sendBroadcast(intent);
    idle();
  }

  @Test
  public void mainScreenListsThePostsInTabsAndOpensItsScreens() {
    Hawk.put("ITEM_POST", posts(1, 2, "ann"));
    MainActivity main = openMain();
    ViewPager pager = main.findViewById(R.id.main_view_pager);
    assertEquals(3, pager.getAdapter().getCount());
    // The strip is the pager's first child. Its text children are the previous, current and next
    // titles, so at page 0 children 1 and 2 read Posts and Albums.
    PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
    assertEquals("Posts", ((TextView) strip.getChildAt(1)).getText().toString());
    assertEquals("Albums", ((TextView) strip.getChildAt(2)).getText().toString());

    View posts = tab(main, 0);
    assertEquals(MainFragment.class, ((FragmentTabAdapter) pager.getAdapter()).getItem(0).getClass());
    assertEquals(3, list(posts, R.id.recycleview).getAdapter().getItemCount()); // 2 posts + "n_main"
    assertEquals(View.GONE, posts.findViewById(R.id.rl_no_item).getVisibility());

    posts.findViewById(R.id.sb_auto_download).performClick();
    // The switch click stores autoDownload as false.
    assertFalse(Hawk.get("autoDownload", true));

    posts.findViewById(R.id.iv_how_to_use).performClick();
    assertEquals(SlideIntroActivity.class.getName(), startedClass(main));
    main.findViewById(R.id.iv_navigation).performClick();
    assertEquals(SettingActivity.class.getName(), startedClass(main));
    main.findViewById(R.id.iv_trigger).performClick();
    assertEquals(AdsActivity.class.getName(), startedClass(main));
  }

  @Test
  public void postsTabRefreshesOnDownloadAndDelete() {
    Hawk.put("ITEM_POST", posts(1, 1, "ann"));
    ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = screen.get();
    idle();
    View posts = tab(main, 0);
    RecyclerView list = list(posts, R.id.recycleview);
    View noItem = posts.findViewById(R.id.rl_no_item);
    // One post plus the ad row gives two; by the same rule, two posts give three after the
    // download.
    assertEquals(2, list.getAdapter().getItemCount());

    Hawk.put("ITEM_POST", posts(1, 2, "ann"));
    // The intent carries no extras, so the list can only pick up the new post from the store
    // updated above.
    broadcast(main, new Intent("DOWNLOAD_COMPLETE"));
    assertEquals(3, list.getAdapter().getItemCount());

    // A freshly built post with id 2 also removes the stored one, which leaves only id 1 in the
    // store.
    broadcast(main, new Intent("DELETE_ITEM").putExtra("ITEM_POST", post(2, "ann")));
    assertEquals(2, list.getAdapter().getItemCount());
    ArrayList<ItemPost> stored = Hawk.get("ITEM_POST");
    assertEquals(1, stored.size());
    assertEquals(1, stored.get(0).getId());
    assertEquals(View.GONE, noItem.getVisibility());

    broadcast(main, new Intent("DELETE_ITEM").putExtra("ITEM_POST", post(1, "ann")));
    // Removing the last post leaves zero rows, with no ad row, and shows the no-item view.
    assertEquals(0, list.getAdapter().getItemCount());
    assertEquals(View.VISIBLE, noItem.getVisibility());

    // A download onto the empty list uncovers it.
    Hawk.put("ITEM_POST", posts(3, 3, "ann"));
    broadcast(main, new Intent("DOWNLOAD_COMPLETE"));
    assertEquals(View.GONE, noItem.getVisibility());

    // The receivers are registered once, however often the screen comes back, until it closes.
    Object fragment = ((FragmentTabAdapter) ((ViewPager) main.findViewById(R.id.main_view_pager))
        .getAdapter()).getItem(0);
    // The counts come from PostDetailTest.registrations, called with the fragment and the receiver
    // field's name.
    screen.pause().resume();
    assertEquals(1, PostDetailTest.registrations(fragment, "deleteReceiver"));
    assertEquals(1, PostDetailTest.registrations(fragment, "downloadReceiver"));
    screen.pause().stop().destroy();
    assertEquals(0, PostDetailTest.registrations(fragment, "deleteReceiver"));
    assertEquals(0, PostDetailTest.registrations(fragment, "downloadReceiver"));
  }

  @Test
  public void albumsTabShowsRecentPostsAndAUserRowEachWithViewAll() {
    // Seven stored posts; four of them are in ann's user record and two in bob's.
    Hawk.put("ITEM_POST", posts(1, 7, "ann"));
    UserInfo ann = new UserInfo("ann", null, "status", posts(1, 4, "ann"));
    UserInfo bob = new UserInfo("bob", null, "status", posts(5, 6, "bob"));
    Hawk.put("USER_INFO", new ArrayList<>(Arrays.asList(ann, bob)));
    ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = screen.get();
    idle();
    RecyclerView albums = (RecyclerView) tab(main, 1);
    // Three rows: the recent posts first, then one row per user in stored order.
    assertEquals(3, albums.getAdapter().getItemCount());
    // The test expects capped strips: seven posts show as six recent ones, ann's four as three,
    // and bob's two as two.
    assertEquals(6, list(row(albums, 0), R.id.recently_recyclerview).getAdapter().getItemCount());
    assertEquals(3, list(row(albums, 1), R.id.user_album_recyclerview).getAdapter().getItemCount());
    assertEquals(2, list(row(albums, 2), R.id.user_album_recyclerview).getAdapter().getItemCount());
    assertEquals("bob", ((TextView) row(albums, 2).findViewById(R.id.tv_user_name)).getText().toString());

    row(albums, 0).findViewById(R.id.tv_view_all).performClick();
    assertEquals(AllItemActivity.class.getName(), startedClass(main));
    row(albums, 2).findViewById(R.id.tv_view_all).performClick();
    // The profile intent carries the row's user as a parcelable USER_INFO extra.
    Intent profile = shadowOf(main).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals("bob", ((UserInfo) profile.getParcelableExtra("USER_INFO")).getUserName());

    // Deletes show when the tab comes into view again: switched to, or back on the main screen.
    broadcast(main, new Intent("DELETE_ITEM").putExtra("ITEM_POST", post(1, "ann")));
    broadcast(main, new Intent("DELETE_ITEM").putExtra("ITEM_POST", post(2, "ann")));
    // Leaving the tab and coming back redraws it: seven posts less two deleted leave five recent.
    tab(main, 0);
    tab(main, 1);
    assertEquals(5, list(row(albums, 0), R.id.recently_recyclerview).getAdapter().getItemCount());
    broadcast(main, new Intent("DELETE_ITEM").putExtra("ITEM_POST", post(3, "ann")));
    // After a third delete, with bob alone in the store, pause and resume redraw: the recent row
    // plus bob's row, and four recent posts.
    Hawk.put("USER_INFO", new ArrayList<>(Arrays.asList(bob)));
    screen.pause().resume();
    idle();
    assertEquals(2, albums.getAdapter().getItemCount());
    assertEquals(4, list(row(albums, 0), R.id.recently_recyclerview).getAdapter().getItemCount());
    // Bound again and again, each row keeps one spacing.
    assertEquals(1, list(row(albums, 0), R.id.recently_recyclerview).getItemDecorationCount());
    assertEquals(1, list(row(albums, 1), R.id.user_album_recyclerview).getItemDecorationCount());
    // The users tab reads the same store and now lists only bob.
    assertEquals(1, ((RecyclerView) tab(main, 2)).getAdapter().getItemCount());
  }

  @Test
  public void usersTabListsTheUsersAndATapOpensTheProfile() {
    UserInfo ann = new UserInfo("ann", null, "status", posts(1, 1, "ann"));
    UserInfo bob = new UserInfo("bob", null, "status", posts(2, 2, "bob"));
    Hawk.put("USER_INFO", new ArrayList<>(Arrays.asList(ann, bob)));
    MainActivity main = openMain();
    RecyclerView users = (RecyclerView) tab(main, 2);
    // One row per stored user, in stored order.
    assertEquals(2, users.getAdapter().getItemCount());
    assertEquals("ann", ((TextView) row(users, 0).findViewById(R.id.tv_user_name)).getText().toString());

    // Tapping the whole row opens the profile of that row's user.
    row(users, 1).performClick();
    Intent profile = shadowOf(main).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals("bob", ((UserInfo) profile.getParcelableExtra("USER_INFO")).getUserName());
  }
}
