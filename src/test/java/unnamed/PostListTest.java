/*
 * Tests the main screen's post list: row types and texts, ad slot placement, repost and share
 * intents, the popup delete and video playback. Media are one-byte files in a "saved" folder.
 * mainList stores posts under "ITEM_POST" in Hawk and opens MainActivity, and row scrolls an entry
 * to the top so its view holder exists before it is read. Playback checks give videos a length
 * through ShadowMediaMetadataRetriever and advance simulated time with idle. The @Before step
 * resets the plan, ad failures and FileProvider's cached roots for every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.orhanobut.hawk.Hawk;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.activities.MainActivity;
import com.selnevia.saveandrepost.photovideo.lite.activities.ProfileActivity;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import adnetwork.AdNetwork;
import cz.intik.overflowindicator.OverflowPagerIndicator;

/** The main screen's post list, its carousel pages and video playback. */
@RunWith(RobolectricTestRunner.class)
public class PostListTest {
  /**
   * Every repost and view intent targets this package, and STORE is what opens when it cannot.
   */
  private static final String INSTAGRAM = "com.instagram.android";
  private static final String STORE = "market://details?id=" + INSTAGRAM;
  private final Context app = RuntimeEnvironment.getApplication();
  private final File dir = new File(Environment.getExternalStorageDirectory(), "saved");

  @Before
  public void freeUser() {
    PurchaseManager.setPurchasedPlan(null);
    AdNetwork.setFailing(false);
    dir.mkdirs();
    // FileProvider keeps the storage roots of the first test that used it; each test has its own.
    ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
  }

  /**
   * Overwrites any earlier file of that name with a single byte, so the file exists for provider
   * URIs and delete checks.
   */
  private String file(String name) {
    File file = new File(dir, name);
    try {
      Files.write(file.toPath(), new byte[] {1});
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return file.getPath();
  }

  private Item media(String name, boolean video) {
    // The poster is the name plus ".jpg", for example "a.mp4.jpg", so the delete test can check
    // that both vanish.
    return new Item(file(name), file(name + ".jpg"), video, 1000, 500);
  }

  private ItemPost post(int id, int likes, String location, Item... items) {
    // Post 1 gets user "user1" and caption "caption 1", which the status line joins as "user1
    // caption 1"; likes is passed last.
    return new ItemPost(id, "user" + id, null, location, "caption " + id, "https://p/" + id,
        new ArrayList<>(Arrays.asList(items)), likes);
  }

  /** Gives the video a length, which the player stand-in reads. */
  private void lasts(Item video, int millis) {
    // The key is the URI parsed from the item's own string, so a "file:" URL and a bare path are
    // separate keys.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app,
        Uri.parse(video.getUrlPhotoOrVideo())), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
  }

  /** Stores the posts and opens the main screen; returns its post list. */
  private static RecyclerView mainList(ItemPost... posts) {
    // MainActivity reads this key at start-up.
    Hawk.put("ITEM_POST", new ArrayList<>(Arrays.asList(posts)));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // idle(0) runs what start-up has queued without moving time forward.
    idle(0);
    return main.findViewById(R.id.recycleview);
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Scrolls the list until the entry is at its top and returns the entry's view. */
  private static View row(RecyclerView list, int position) {
    ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    // Lets the scroll's layout pass run; if the entry were still not laid out, the holder lookup
    // would return null and the next line would throw.
    idle(50);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  private static SimpleExoPlayer player(View row) {
    return ((SimpleExoPlayerView) row.findViewById(R.id.video_player)).getPlayer();
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /**
   * Lists view types in adapter order; in the tests here, posts with photos read 1, the video post
   * reads 2 and an ad slot reads 3.
   */
  private static List<Integer> types(RecyclerView.Adapter<?> adapter) {
    List<Integer> types = new ArrayList<>();
    for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
    return types;
  }

  private static Intent lastStarted(View view) {
    // The row's context is the activity that started the intent; each call consumes one started
    // intent.
    return shadowOf((Activity) view.getContext()).getNextStartedActivity();
  }

  /**
   * Depth-first search that returns the first view of the type, the root included, or null if
   * there is none.
   */
  private static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void mainListShowsPhotoCarouselVideoAndAdSlotAndOpensProfileAndInstagram() {
    // Stores a user whose name matches post 1 before the screen opens.
    Hawk.put("USER_INFO", new ArrayList<>(Arrays.asList(new UserInfo("user1", null, null, new ArrayList<>()))));
    RecyclerView list = mainList(post(1, 2, "Paris", media("a.jpg", false)),
        post(2, 1, null, media("b1.jpg", false), media("b2.jpg", false), media("b3.jpg", false)),
        post(3, 0, "Rome", media("c.mp4", true)));
    // The ad slot follows the first post: photo, ad, three-photo carousel, video.
    assertEquals(Arrays.asList(1, 3, 1, 2), types(list.getAdapter()));

    View photo = row(list, 0);
    assertEquals("2 likes", text(photo, R.id.tv_number_like));
    assertEquals("user1 caption 1", text(photo, R.id.tv_status));
    // The HTML form shows that the name is set in bold ahead of the caption.
    assertTrue(Html.toHtml((Spanned) ((TextView) photo.findViewById(R.id.tv_status)).getText())
        .contains("<b>user1</b>"));
    assertEquals("Paris", text(photo, R.id.tv_address));
    photo.findViewById(R.id.tv_user_name).performClick();
    Intent profile = lastStarted(photo);
    assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals("user1", ((UserInfo) profile.getParcelableExtra("USER_INFO")).getUserName());
    photo.findViewById(R.id.iv_instagram).performClick();
    assertEquals(STORE, lastStarted(photo).getDataString()); // Instagram is not installed

    // Entry 1 is the ad slot and shows the "n_main" ad.
    assertEquals("Ad: n_main", text(row(list, 1), R.id.tv_ad_title));

    View carousel = row(list, 2);
    OverflowPagerIndicator dots = carousel.findViewById(R.id.view_pager_indicator);
    assertEquals(View.VISIBLE, dots.getVisibility());
    // The three-photo post shows one dot per page.
    assertEquals(3, dots.getChildCount());
    // One like takes the singular, while post 1's two likes take the plural.
    assertEquals("1 like", text(carousel, R.id.tv_number_like));
    // Post 2 has no location, so its address line is hidden; post 3 has no likes, so its like
    // count is hidden.
    assertEquals(View.GONE, carousel.findViewById(R.id.tv_address).getVisibility());

    View video = row(list, 3);
    assertEquals(View.GONE, video.findViewById(R.id.tv_number_like).getVisibility());
    assertEquals("Rome", text(video, R.id.tv_address));
    ComponentName instagram = new ComponentName(INSTAGRAM, INSTAGRAM + ".Main");
    // A launcher activity registered for the package makes it look installed, so the video's
    // button now starts a VIEW intent at that component instead of the store page.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
    video.findViewById(R.id.iv_instagram).performClick();
    Intent view = lastStarted(video);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(instagram, view.getComponent());
    assertEquals("https://p/3", view.getDataString());
  }

  @Test
  public void repostAndShareSendTheShownPageThroughTheFileProvider() {
    RecyclerView list = mainList(post(1, 0, null, media("a.jpg", false), media("b.jpg", false)),
        post(2, 0, null, media("c.mp4", true)));
    View carousel = row(list, 0);
    ((RecyclerView) carousel.findViewById(R.id.recycleview)).scrollToPosition(1);
    idle(50);
    carousel.findViewById(R.id.iv_repost).performClick();
    Intent repost = lastStarted(carousel);
    assertEquals(Intent.ACTION_SEND, repost.getAction());
    assertEquals(INSTAGRAM, repost.getPackage());
    assertEquals("image/*", repost.getType());
    assertTrue(repost.getParcelableExtra(Intent.EXTRA_STREAM).toString()
        .matches("content://com\\.selnevia\\.saveandrepost\\.photovideo\\.lite\\.provider/.*/saved/b\\.jpg"));
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clipboard gets the credit line, the dot separator and post 1's caption.
    assertEquals("Repost from @sample.account\n•••\ncaption 1",
        clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // Entry 2 is the video post, since the ad slot sits at entry 1.
    View video = row(list, 2);
    video.findViewById(R.id.iv_share).performClick();
    Intent share = lastStarted(video);
    assertNull(share.getPackage());
    assertEquals("video/*", share.getType());
    assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/saved/c.mp4"));

    // When no app takes the repost, the store page opens.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    shadowOf(app.getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), new ResolveInfo());
    video.findViewById(R.id.iv_repost).performClick();
    assertEquals(STORE, lastStarted(video).getDataString());
  }

  @Test
  public void popupDeleteRemovesThePostItsFilesAndTheAdSlotAfterIt() {
    // A video stored with the file scheme, as downloads may be.
    Item video = new Item("file:" + file("a.mp4"), file("a.mp4.jpg"), true, 1000, 500);
    RecyclerView list = mainList(post(1, 0, null, video), post(2, 0, null, media("b.jpg", false)));
    // The popup menu opens in its own window, so the newest window the window manager holds is
    // searched for its ListView.
    row(list, 0).findViewById(R.id.iv_popup).performClick();
    idle(0);
    Activity main = (Activity) list.getContext();
    List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
    ListView menu = find(windows.get(windows.size() - 1), ListView.class);
    // The first menu item leads to the delete prompt.
    menu.performItemClick(menu.getChildAt(0), 0, 0);
    idle(0);

    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Do you want to delete this photo?",
        ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).runOneTask(); // the Ok click, not yet the broadcast it sends
    // The files are removed inside the Ok click, before the broadcast has been delivered.
    assertFalse(new File(dir, "a.mp4").exists());
    assertFalse(new File(dir, "a.mp4.jpg").exists());
    // The ad slot that moved into the deleted post's place goes with it, and the post left stays
    // ...
    assertEquals(Arrays.asList(1), types(list.getAdapter()));
    idle(50);
    // ... and the main screen hears the broadcast, stores the rest and puts the slot back.
    assertEquals(Arrays.asList(1, 3), types(list.getAdapter()));
    // After the broadcast, only post 2 is left in storage.
    List<ItemPost> stored = Hawk.get("ITEM_POST");
    assertEquals(1, stored.size());
    assertEquals(2, stored.get(0).getId());
  }

  @Test
  public void adSlotsGoAfterTheFirstPostThenEveryFifthEntryWhileTheListIsLongEnough() {
    ArrayList<String> keys = new ArrayList<>(Arrays.asList("n_main", "n_main_2", "n_main_3"));
    // The three keys are used in turn; with 12 posts the slots land at 1, 6 and 11 of the 15-entry
    // list.
    assertEquals(Arrays.asList("1:n_main", "6:n_main_2", "11:n_main_3"),
        adSlots(new PostRecyclerAdapter(app, posts(12), true, keys)));
    // With 5 posts the second slot lands at 6, the end of the 7-entry list, and there is no third.
    assertEquals(Arrays.asList("1:n_main", "6:n_main_2"),
        adSlots(new PostRecyclerAdapter(app, posts(5), true, keys)));
    // With false as the third argument, no slot is added.
    assertEquals(Arrays.asList(), adSlots(new PostRecyclerAdapter(app, posts(5), false, keys)));
  }

  private ArrayList<ItemPost> posts(int count) {
    ArrayList<ItemPost> posts = new ArrayList<>();
    for (int i = 0; i < count; i++) posts.add(post(i, 0, null, media("p" + i, false)));
    return posts;
  }

  private static List<String> adSlots(PostRecyclerAdapter adapter) {
    List<String> slots = new ArrayList<>();
    // Ad slots are the entries with id -1, each holding the native key it was given.
    for (int i = 0; i < adapter.posts.size(); i++) {
      if (adapter.posts.get(i).getId() == -1) slots.add(i + ":" + adapter.posts.get(i).getStrNative());
    }
    return slots;
  }

  @Test
  public void videoRowPlaysWhileMostlyShownAndIsReleasedWhenItLeaves() {
    Item video = media("v.mp4", true);
    RecyclerView list = mainList(post(1, 0, null, video), post(2, 0, null, media("a.jpg", false)));
    // Row 0 is laid out right after opening, so no scroll is needed.
    View row = list.findViewHolderForAdapterPosition(0).itemView;
    SimpleExoPlayer player = player(row);
    View thumb = row.findViewById(R.id.iv_thumb);
    assertTrue(player.getPlayWhenReady());
    assertEquals(View.VISIBLE, thumb.getVisibility());
    idle(300);
    // After 300 ms of play the thumbnail is hidden as INVISIBLE, not GONE.
    assertEquals(View.INVISIBLE, thumb.getVisibility());

    int[] playerAt = new int[2];
    int[] listAt = new int[2];
    row.findViewById(R.id.video_player).getLocationOnScreen(playerAt);
    list.getLocationOnScreen(listAt);
    // Moves the player's top 20 px above the list's top; of its 160 px height, 140 px stay shown.
    list.scrollBy(0, playerAt[1] - listAt[1] + 20); // 140 of its 160 px show
    assertTrue(player.getPlayWhenReady());
    list.scrollBy(0, 10); // 130 px: under 85%
    assertFalse(player.getPlayWhenReady());
    assertEquals(View.VISIBLE, thumb.getVisibility());
    // Scrolling back 30 px shows the player whole again, and playback resumes.
    list.scrollBy(0, -30);
    assertTrue(player.getPlayWhenReady());

    // Moving to entry 2 pushes the video row off; the player stops and the view no longer holds
    // it.
    row(list, 2);
    assertFalse(player.getPlayWhenReady());
    assertNull(player(row));
  }

  @Test
  public void carouselVideoPageFlipsTheStoredMuteOnATapAndLoops() {
    Item video = media("v.mp4", true);
    // A 2000 ms length lets the later idle(2500) pass the end.
    lasts(video, 2000);
    ItemPost post = post(1, 0, null, media("a.jpg", false), video);
    View page = row(row(mainList(post), 0).findViewById(R.id.recycleview), 1);
    SimpleExoPlayer player = player(page);
    assertTrue(player.getPlayWhenReady());
    // With no stored volume the page starts muted.
    assertEquals(0f, player.getVolume(), 0f);

    // Each tap flips the volume between 0 and 1 and stores the new value under "volume".
    page.performClick();
    assertEquals(1f, player.getVolume(), 0f);
    assertEquals(Float.valueOf(1f), Hawk.get("volume"));
    page.performClick();
    assertEquals(Float.valueOf(0f), Hawk.get("volume"));

    idle(2500); // past its end
    assertTrue(player.getPlayWhenReady());
    assertTrue(player.getCurrentPosition() < player.getDuration());

    // A carousel made later starts with the stored volume.
    page.performClick();
    page = row(row(mainList(post), 0).findViewById(R.id.recycleview), 1);
    assertEquals(1f, player(page).getVolume(), 0f);
  }
}
