/*
 * Drives the all-items, profile and post-detail screens under Robolectric. Posts are built from
 * real PNG files written to a "saved" folder on external storage, then handed in through Hawk or a
 * parceled intent extra. Each test builds its screen and idles the main looper so posted work, ads
 * and broadcasts land. It then checks header counts, grid and list visibility, started intents and
 * files on disk. A delete travels as a local "DELETE_ITEM" broadcast carrying the ItemPost, which
 * open screens answer by recounting. The @Before step resets the purchase plan, ad failures and
 * FileProvider's cached roots before every test.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.orhanobut.hawk.Hawk;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.model.Item;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import adnetwork.AdNetwork;
import unnamed.PurchaseManager;

/** All items, profile and post detail, and the post and user models they carry. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Every media file is written here; the repost checks expect "/saved/" in the provider URI, and
   * the delete check expects the files gone from this folder.
   */
  private final File dir = new File(Environment.getExternalStorageDirectory(), "saved");

  @Before
  public void freeUser() {
    // A null plan makes each test run as a free user, which is why ads appear as dialogs and list
    // slots in the checks below.
    PurchaseManager.setPurchasedPlan(null);
    // Ads load instead of failing, so the "p_detail" and "p_profile" dialogs can be counted.
    AdNetwork.setFailing(false);
    // Must run before media() writes into the folder, since the image writer needs the parent
    // directory.
    dir.mkdirs();
    // FileProvider keeps the storage roots of the first test that used it; each test has its own.
    ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
  }

  /** A real PNG (which Glide can decode), and one more as a video's poster. */
  private Item media(String name, boolean video) {
    // The file gets a 40 by 20 black PNG whatever its extension, so "c.mp4" is really an image
    // file that Glide can decode.
    File file = new File(dir, name);
    try {
      ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // For a video the poster is a second image named after the first plus ".jpg", for example
    // "c.mp4.jpg", made by a recursive non-video call; the detail test later checks that both
    // files vanish.
    return new Item(file.getPath(), video ? media(name + ".jpg", false).getUrlPhotoOrVideo() : null,
        video, 1000, 500);
  }

  private static ItemPost post(int id, Item... items) {
    return new ItemPost(id, "anna", null, null, "caption", "https://p/" + id,
        new ArrayList<>(Arrays.asList(items)), 0);
  }

  private static void idle(long millis) {
    // Runs main-looper tasks that fall due within the given span of simulated time; idle(0) runs
    // only what is due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The intent as another process gets it, through a Parcel. */
  private static Intent parceled(Intent intent) {
    Parcel parcel = Parcel.obtain();
    // The intent is written and read back, so the screen receives a freshly unparceled ItemPost or
    // UserInfo and the models' Parcelable code is exercised.
    intent.writeToParcel(parcel, 0);
    // Rewinds to the start; without it the read would begin after the written data.
    parcel.setDataPosition(0);
    return Intent.CREATOR.createFromParcel(parcel);
  }

  private static void sendDelete(ItemPost post) {
    // LocalBroadcastManager delivers on the main looper, so the idle(50) that follows is what lets
    // the registered receivers run before the caller reads counts.
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        .sendBroadcast(new Intent("DELETE_ITEM").putExtra("ITEM_POST", post));
    idle(50);
  }

  /** Post, image and video counts of both headers. */
  private static List<String> counts(Activity activity) {
    List<String> counts = new ArrayList<>();
    // Each header yields one "posts/images/videos" string, for example "3/3/2"; comparing both
    // catches either header going stale after a delete.
    for (int header : new int[] {R.id.header_content_1, R.id.header_content_2}) {
      View h = activity.findViewById(header);
      counts.add(text(h, R.id.tv_number_post) + "/" + text(h, R.id.tv_number_image) + "/"
          + text(h, R.id.tv_number_video));
    }
    return counts;
  }

  /** How many registrations the local broadcast manager holds for the receiver in the field. */
  static int registrations(Object owner, String field) {
    // Reads LocalBroadcastManager's private mReceivers map, which is keyed by receiver object and
    // lists one record per registerReceiver call.
    Map<?, List<?>> receivers = ReflectionHelpers.getField(
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
    List<?> filters = receivers.get(ReflectionHelpers.getField(owner, field));
    // A receiver with no key reads 0, which is what unregistering leaves; a receiver registered
    // twice would read 2.
    return filters == null ? 0 : filters.size();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void allItemsShowCountsSwitchGridAndListOpenTheDetailAndFollowADelete() {
    // The video post is kept in a variable so the same object can be broadcast as deleted later.
    ItemPost video = post(3, media("c.mp4", true));
    // Three posts holding three images (a, b1, b2) and two videos (b3, c) give "3/3/2" in both
    // headers.
    Hawk.put("ITEM_POST", new ArrayList<>(Arrays.asList(post(1, media("a.png", false)),
        post(2, media("b1.png", false), media("b2.png", false), media("b3.mp4", true)), video)));
    // setup() runs create, start, post-create, resume and visible, so the receivers are registered
    // before any broadcast.
    ActivityController<AllItemActivity> screen = Robolectric.buildActivity(AllItemActivity.class).setup();
    AllItemActivity all = screen.get();
    idle(50);
    assertEquals(Arrays.asList("3/3/2", "3/3/2"), counts(all));
    RecyclerView grid = all.findViewById(R.id.profile_recycler_view);
    View list = all.findViewById(R.id.profile_recycler_view_2);
    // The first header's list toggle and the second header's grid toggle act on the same two
    // views, so either header switches the layout.
    all.findViewById(R.id.header_content_1).findViewById(R.id.iv_list_style).performClick();
    assertEquals(View.GONE, grid.getVisibility());
    assertEquals(View.VISIBLE, list.getVisibility());
    all.findViewById(R.id.header_content_2).findViewById(R.id.iv_grid_style).performClick();
    idle(50);
    assertEquals(View.VISIBLE, grid.getVisibility());

    // A grid photo opens the detail; the "p_detail" ad comes with every other click.
    View photo = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content);
    photo.performClick();
    idle(50);
    photo.performClick();
    idle(50);
    // The shown-dialog count covers the whole test, so exactly one dialog after two clicks pins
    // the alternation.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    // getNextStartedActivity returns the earliest started intent not yet read; it must carry post
    // 1, the first grid cell.
    Intent open = shadowOf(all).getNextStartedActivity();
    assertEquals(CollectionActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(1, ((ItemPost) open.getParcelableExtra("ITEM_POST")).getId());

    // The video's cell shows the video badge; bound again to a single photo, it shows none.
    RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(2);
    assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.iv_video).getVisibility());
    // Rebinding the video cell to position 0, a one-photo post, checks that binding resets the
    // badges a reused view kept from its earlier item.
    grid.getAdapter().bindViewHolder(cell, 0);
    assertEquals(View.GONE, cell.itemView.findViewById(R.id.iv_video).getVisibility());
    assertEquals(View.GONE, cell.itemView.findViewById(R.id.iv_image_group).getVisibility());

    // Removing post 3, a single video, turns "3/3/2" into "2/3/1" and leaves one grid cell for
    // each remaining post.
    sendDelete(video);
    assertEquals(Arrays.asList("2/3/1", "2/3/1"), counts(all));
    assertEquals(2, grid.getAdapter().getItemCount());

    // The receivers are registered once, however often the screen comes back, until it closes.
    screen.pause().resume();
    assertEquals(1, registrations(all, "deleteItemReceiver"));
    assertEquals(1, registrations(all, "downloadCompleteReceiver"));
    // The navigation icon closes the screen and, for a free user, brings the "p_profile" ad, which
    // is the second dialog shown in this test.
    all.findViewById(R.id.iv_navigation).performClick();
    assertTrue(all.isFinishing());
    assertEquals(2, ShadowDialog.getShownDialogs().size()); // with the "p_profile" ad
    screen.pause().stop().destroy();
    // After the full shutdown neither receiver has a key left in the map.
    assertEquals(0, registrations(all, "deleteItemReceiver"));
    assertEquals(0, registrations(all, "downloadCompleteReceiver"));
  }

  @Test
  public void profileShowsItsUserAndItsCountsFollowADelete() {
    // The album holds one image and one video; with post 2's image the header reads "2/2/1".
    ItemPost album = post(1, media("b1.png", false), media("b2.mp4", true));
    UserInfo anna = new UserInfo("anna", null, "hello",
        new ArrayList<>(Arrays.asList(album, post(2, media("a.png", false)))));
    Intent intent = new Intent(app, ProfileActivity.class).putExtra("USER_INFO", anna);
    ActivityController<ProfileActivity> screen =
        Robolectric.buildActivity(ProfileActivity.class, parceled(intent)).setup();
    ProfileActivity profile = screen.get();
    idle(50);
    assertEquals("anna", text(profile.findViewById(R.id.toolbar), R.id.tv_title_toolbar));
    assertEquals("hello", text(profile.findViewById(R.id.header_content_1), R.id.tv_status));
    assertEquals(Arrays.asList("2/2/1", "2/2/1"), counts(profile));
    RecyclerView grid = profile.findViewById(R.id.profile_recycler_view);
    assertEquals(2, grid.getAdapter().getItemCount());

    sendDelete(album);
    // Deleting the album leaves one post with one image and no video, so "1/1/0".
    assertEquals(Arrays.asList("1/1/0", "1/1/0"), counts(profile));
    assertEquals(1, grid.getAdapter().getItemCount());

    profile.findViewById(R.id.header_content_1).findViewById(R.id.iv_list_style).performClick();
    assertEquals(View.GONE, grid.getVisibility());
    assertEquals(2, ((RecyclerView) profile.findViewById(R.id.profile_recycler_view_2))
        .getAdapter().getItemCount()); // the post and its ad slot

    // Without Instagram installed, View profile opens its store page, and without a store too
    // the screen stays.
    View viewProfile = profile.findViewById(R.id.header_content_2).findViewById(R.id.tv_view_profile);
    viewProfile.performClick();
    assertEquals("market://details?id=com.instagram.android",
        shadowOf(profile).getNextStartedActivity().getDataString());
    // checkActivities(true) makes startActivity throw for intents that nothing resolves, so the
    // second click checks that the screen catches the failure and stays open.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    viewProfile.performClick();
    assertFalse(profile.isFinishing());

    screen.pause().resume();
    // The same registration check, on the profile's own receiver fields.
    assertEquals(1, registrations(profile, "deleteReceiver"));
    assertEquals(1, registrations(profile, "downloadReceiver"));
    screen.pause().stop().destroy();
    assertEquals(0, registrations(profile, "deleteReceiver"));
    assertEquals(0, registrations(profile, "downloadReceiver"));
  }

  @Test
  public void detailShowsPagesWithBlurredBackgroundsAndRepostsSharesOrDeletesThePost()
      throws InterruptedException {
    File folder = new File(Environment.getExternalStorageDirectory(), "folder");
    folder.mkdirs();
    // The detail reads this folder from Hawk, and the blurred backgrounds are expected in its
    // ".cache" subfolder.
    Hawk.put("dirFolder", folder.getPath());
    Item plain = media("v.mp4", true); // stored with the file scheme, as downloads may be
    // The poster keeps a bare path while the video carries the scheme; the delete check below
    // still expects "v.mp4" itself to be gone.
    Item video = new Item("file:" + plain.getUrlPhotoOrVideo(), plain.getUrlPoster(), true, 1000, 500);
    // The metadata is keyed by the same "file:" URI the player opens, and its 2000 ms length makes
    // the later idle(2500) pass the end.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app,
        Uri.parse(video.getUrlPhotoOrVideo())), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    // Three pages, two photos and the video, which is why the delete prompt counts 3.
    ItemPost post = post(7, media("a.png", false), media("b.png", false), video);
    Intent intent = new Intent(app, CollectionActivity.class).putExtra("ITEM_POST", post);
    CollectionActivity detail =
        Robolectric.buildActivity(CollectionActivity.class, parceled(intent)).setup().get();
    RecyclerView pages = detail.findViewById(R.id.recycleview);
    assertEquals(3, pages.getAdapter().getItemCount());
    // The first page's blur is named after its media file, "a.png", under ".cache".
    File blur = new File(folder, ".cache/a.png");
    // Polls up to 100 times with 50 ms sleeps, about five seconds, idling in between so
    // main-thread callbacks from the decode run.
    for (int i = 0; i < 100 && !blur.exists(); i++) {
      Thread.sleep(50); // Glide decodes on its own threads
      idle(0);
    }
    assertTrue(blur.exists());

    // Page 1 is b.png, so the repost must carry b.png's content URI; the pattern lets the
    // provider's root segment be anything before "/saved/".
    pages.scrollToPosition(1);
    idle(50);
    detail.findViewById(R.id.iv_repost).performClick();
    Intent repost = shadowOf(detail).getNextStartedActivity();
    assertEquals("com.instagram.android", repost.getPackage());
    assertEquals("image/*", repost.getType());
    assertTrue(repost.getParcelableExtra(Intent.EXTRA_STREAM).toString()
        .matches("content://com\\.selnevia\\.saveandrepost\\.photovideo\\.lite\\.provider/.*/saved/b\\.png"));
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    // The repost also puts a credit line, a dot separator and the post's caption on the clipboard.
    assertEquals("Repost from @selnevia.new\n•••\ncaption",
        clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    detail.findViewById(R.id.iv_instagram).performClick();
    Intent view = shadowOf(detail).getNextStartedActivity();
    assertEquals("com.instagram.android", view.getPackage());
    assertEquals("https://p/7", view.getDataString());

    pages.scrollToPosition(2);
    idle(50);
    detail.findViewById(R.id.iv_share).performClick();
    Intent share = shadowOf(detail).getNextStartedActivity();
    assertNull(share.getPackage());
    assertEquals("video/*", share.getType());
    // The video page plays, and again from the start when it ends.
    SimpleExoPlayer player = ((SimpleExoPlayerView) pages.findViewHolderForAdapterPosition(2)
        .itemView.findViewById(R.id.video_player)).getPlayer();
    assertTrue(player.getPlayWhenReady());
    // 2500 ms of looper time is past the 2000 ms length; a player that still wants to play, at a
    // position before the end, has looped back instead of stopping.
    idle(2500);
    assertTrue(player.getPlayWhenReady());
    assertTrue(player.getCurrentPosition() < player.getDuration());

    List<Intent> deletes = new ArrayList<>();
    // A second receiver records the delete broadcast so the test can check which post it names.
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        deletes.add(intent);
      }
    }, new IntentFilter("DELETE_ITEM"));
    detail.findViewById(R.id.iv_delete).performClick();
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    // The prompt counts every item in the post, here 3.
    assertEquals("Do you want to delete 3 photos?",
        ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(50);
    assertEquals(7, ((ItemPost) deletes.get(0).getParcelableExtra("ITEM_POST")).getId());
    // Each media file and each poster, "v.mp4.jpg" included, must be deleted along with the
    // blurred cache file, and the detail then closes.
    for (String name : new String[] {"a.png", "b.png", "v.mp4", "v.mp4.jpg"}) {
      assertFalse(name, new File(dir, name).exists());
    }
    assertFalse(blur.exists());
    assertTrue(detail.isFinishing());

    // A post without media, or no post at all, closes the detail at once.
    intent.putExtra("ITEM_POST", post(8));
    assertTrue(Robolectric.buildActivity(CollectionActivity.class, intent).setup().get().isFinishing());
    intent.removeExtra("ITEM_POST");
    // Without the extra the screen also finishes at once.
    assertTrue(Robolectric.buildActivity(CollectionActivity.class, intent).setup().get().isFinishing());
  }
}
