/*
 * Robolectric tests of the launch flow: the splash screen, the intro slides and the start ad.
 * Flags persisted in Hawk (FirstUse, FirstUseSlide and the purchased plan) choose the path. Fake
 * main-looper time drives the splash delay and the ad countdown. Started activities are read back
 * from the shadow of the activity that started them and compared as class names in start order.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selnevia.saveandrepost.photovideo.lite.R;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import adnetwork.AdNetwork;
import unnamed.AdManager;
import unnamed.PurchaseInfo;
import unnamed.PurchaseManager;

/**
 * The launch, the intro slides and the start ad, for a free and a paying user.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Before
  public void freeUserWithAds() {
    // Static plan and ad network state would otherwise leak between tests.
    PurchaseManager.setPurchasedPlan(null);
    AdNetwork.setFailing(false);
  }

  private static void idle(long seconds) {
    // Zero seconds runs only the tasks already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /** The activities started so far, in the order they were started. */
  private static List<String> started(Activity activity) {
    LinkedList<String> names = new LinkedList<>();
    // Each call removes one recorded intent, newest first, so addFirst restores start order. For
    // example, Main then Start are popped as Start, Main and yield [Main, Start]. Calling this
    // again returns an empty list.
    for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
      names.addFirst(i.getComponent().getClassName());
    }
    return names;
  }

  private static List<String> names(Class<?>... activities) {
    List<String> names = new LinkedList<>();
    for (Class<?> activity : activities) names.add(activity.getName());
    return names;
  }

  private static List<String> pageTitles(ViewPager pager) {
    List<String> titles = new LinkedList<>();
    for (int i = 0; i < pager.getChildCount(); i++) {
      // ViewPager holds only the pages near the current one as children, so this lists the loaded
      // pages, not all three.
      titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
    }
    return titles;
  }

  @Test
  public void firstUseWaitsForStartWhichOpensTheIntro() {
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    TextView start = splash.findViewById(R.id.tv_start);
    TextView policy = splash.findViewById(R.id.tv_policy);
    assertEquals(View.VISIBLE, start.getVisibility());
    assertEquals(View.VISIBLE, policy.getVisibility());
    assertTrue(policy.getText().toString().contains("Privacy Policy"));

    // On first use nothing starts by itself, even after ten seconds; only the start text leads on.
    idle(10);
    assertEquals(Collections.emptyList(), started(splash));

    start.performClick();
    assertEquals(names(SlideIntroActivity.class), started(splash));
    // The click stores FirstUse as false, which later launches read.
    assertFalse(Hawk.get("FirstUse", true));
    assertTrue(splash.isFinishing());
  }

  @Test
  public void laterLaunchOpensMainAfterSixSecondsWithTheStartAdOnTopForAFreeUser() {
    Hawk.put("FirstUse", false);
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    assertEquals(View.GONE, splash.findViewById(R.id.tv_start).getVisibility());
    assertEquals(View.GONE, splash.findViewById(R.id.tv_policy).getVisibility());

    // Nothing starts at five seconds and both screens start at six, which pins the delay between
    // those bounds.
    idle(5);
    assertEquals(Collections.emptyList(), started(splash));
    idle(1);
    // The start ad screen is started after the main screen, so it sits on top.
    assertEquals(names(MainActivity.class, StartActivity.class), started(splash));
    assertTrue(splash.isFinishing());
  }

  @Test
  public void laterLaunchSkipsTheStartAdForAPayingUserOrWhenItDidNotLoad() {
    Hawk.put("FirstUse", false);
    // A stored plan makes the user paying, so only the main screen opens.
    Hawk.put("PREF_PLAN_PURCHASED", new PurchaseInfo("{\"productId\":\"plan_medium\"}", "sig"));
    SplashScreenActivity paid = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    idle(6);
    assertEquals(names(MainActivity.class), started(paid));

    Hawk.delete("PREF_PLAN_PURCHASED");
    // Showing the start ad here and failing the network before the next splash leaves that splash
    // with no loaded start ad.
    AdManager.showInterstitial(RuntimeEnvironment.getApplication(), "n_start");
    AdNetwork.setFailing(true);
    SplashScreenActivity unloaded = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    idle(6);
    assertEquals(names(MainActivity.class), started(unloaded));
  }

  @Test
  public void introShowsThreeSlidesAndTheFirstSkipOpensTheMainScreen() {
    AdManager.loadNativeAd(RuntimeEnvironment.getApplication(), "n_start");
    // Runs the work posted by the load before the intro opens.
    idle(0);
    SlideIntroActivity intro = Robolectric.buildActivity(SlideIntroActivity.class).setup().get();
    ViewPager pager = intro.findViewById(R.id.slide_intro_view_pager);
    assertEquals(3, pager.getAdapter().getCount());
    assertTrue(pageTitles(pager).contains("COPY LINK"));
    // At page 0 the children are pages 0 and 1. Jumping to page 2 without animation and idling
    // loads page 2, whose title holds the last slide.
    pager.setCurrentItem(2, false);
    idle(0);
    assertTrue(pageTitles(pager).contains("… & REPOST"));

    intro.findViewById(R.id.tv_skip).performClick();
    // A first skip starts the main screen and then the start ad, as a later splash does.
    assertEquals(names(MainActivity.class, StartActivity.class), started(intro));
    assertFalse(Hawk.get("FirstUseSlide", true));
    assertTrue(intro.isFinishing());
  }

  @Test
  public void introKeepsItsContentMarginWhenTheNavigationBarIsOnTheSide() {
    ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
    // Making the default display 48 px narrower than the real size makes it read as a side
    // navigation bar.
    display.setWidth(SlideIntroActivity.getRealDisplaySize(RuntimeEnvironment.getApplication()).x - 48);
    SlideIntroActivity intro = Robolectric.buildActivity(SlideIntroActivity.class).setup().get();
    View content = intro.findViewById(R.id.rl_content);
    // At Robolectric's default density one dp is one pixel, so the expected margin in pixels is
    // 16.
    assertEquals(16, ((RelativeLayout.LayoutParams) content.getLayoutParams()).bottomMargin); // 16dp
  }

  @Test
  public void laterSkipOnlyClosesTheIntro() {
    Hawk.put("FirstUseSlide", false);
    SlideIntroActivity intro = Robolectric.buildActivity(SlideIntroActivity.class).setup().get();
    intro.findViewById(R.id.tv_skip).performClick();
    // Once FirstUseSlide is false, skip starts nothing.
    assertEquals(Collections.emptyList(), started(intro));
    assertTrue(intro.isFinishing());
  }

  @Test
  public void startAdCountsDownBeforeItsCloseTextAndBackWork() {
    AdManager.loadNativeAd(RuntimeEnvironment.getApplication(), "n_start");
    idle(0);
    StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    ViewGroup adWrapper = start.findViewById(R.id.ad_layout_wrapper);
    assertEquals("Ad: n_start",
        ((TextView) adWrapper.findViewById(R.id.tv_ad_title)).getText().toString());
    TextView count = start.findViewById(R.id.tv_count);
    assertEquals("5", count.getText().toString());

    // Before the countdown ends, both the close text and back are ignored.
    start.findViewById(R.id.tv_close).performClick();
    start.onBackPressed();
    assertFalse(start.isFinishing());
    // Six seconds outlasts the countdown from five, so the count hides and the close icon appears.
    idle(6);
    assertEquals(View.GONE, count.getVisibility());
    assertEquals(View.VISIBLE, start.findViewById(R.id.iv_close).getVisibility());

    start.findViewById(R.id.tv_close).performClick();
    assertTrue(start.isFinishing());
    assertEquals(names(MainActivity.class), started(start));
  }

  @Test
  public void startAdCloseIconOpensTheMainScreenAtOnce() {
    StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    // No ad was loaded here, yet the close icon still opens the main screen at once.
    start.findViewById(R.id.iv_close).performClick();
    assertTrue(start.isFinishing());
    assertEquals(names(MainActivity.class), started(start));
  }
}
