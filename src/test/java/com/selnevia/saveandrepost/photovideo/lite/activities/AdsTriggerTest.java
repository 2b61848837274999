/*
 * Robolectric tests of the two ad trigger screens. Each test opens a screen and lets the main
 * looper run. It then checks the native ad headline in the ad container, the interstitial dialog
 * used when the native ad fails, the toast when both fail, and that the screen finishes. The plan
 * and the ad network are static, so setup resets them before every test.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevia.saveandrepost.photovideo.lite.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adnetwork.AdNetwork;
import unnamed.PurchaseManager;

/** The ad trigger screens AdsActivity and AdsActivity2. */
@RunWith(RobolectricTestRunner.class)
public class AdsTriggerTest {

  @Before
  public void freeUserWithAds() {
    // A plan stored by another test would carry over; null leaves the user free.
    PurchaseManager.setPurchasedPlan(null);
    AdNetwork.setFailing(false);
  }

  private static void idle() {
    // Ten seconds of fake time also runs delayed tasks, not only those due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
  }

  private static <T extends Activity> T open(Class<T> screen) {
    T activity = Robolectric.buildActivity(screen).setup().get();
    idle();
    return activity;
  }

  /** The headline shown in the screen's ad container, or null when none is there. */
  private static String adShown(Activity activity) {
    // Null when nothing with the ad title id was inflated into the container.
    TextView title = activity.findViewById(R.id.ad_container).findViewById(R.id.tv_ad_title);
    return title == null ? null : title.getText().toString();
  }

  /** The headline of the interstitial shown last (a full-screen dialog). */
  private static String interstitialShown() {
    ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    // Expects the headline to be the first child of the dialog's content view.
    return ((TextView) content.getChildAt(0)).getText().toString();
  }

  /** Clicks refresh while the ad network fails, then lets the interstitial fallback load. */
  private static void refreshWithTheNativeAdFailing(Activity screen) {
    AdNetwork.setFailing(true);
    screen.findViewById(R.id.iv_refresh).performClick();
    // The gift animation shows right after the click, before any idling.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.giftAnimationView).getVisibility());
    AdNetwork.setFailing(false);
    // Idling also runs ButterKnife's click debounce reset, a static flag shared by all screens.
    idle();
  }

  @Test
  public void aLoadedAdIsRevealedInTheContainerAndCloseCloses() {
    AdsActivity screen = open(AdsActivity.class);
    // Each headline is "Ad: " plus the placement key, and this screen's native key is n_trigger.
    assertEquals("Ad: n_trigger", adShown(screen));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_container).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.giftAnimationView).getVisibility());
    assertFalse(screen.isFinishing());

    screen.findViewById(R.id.btn_close).performClick();
    idle();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void refreshAsksAgainAndAFailedAdFallsBackToTheInterstitial() {
    AdsActivity screen = open(AdsActivity.class);
    refreshWithTheNativeAdFailing(screen);
    assertEquals("Ad: p_trigger", interstitialShown());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void whenTheInterstitialFailsTooTheScreenToastsAndCloses() {
    // Failing the network before the screen opens fails both the native request and the
    // interstitial fallback.
    AdNetwork.setFailing(true);
    AdsActivity screen = open(AdsActivity.class);
    assertEquals("Oops… Try again later…", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void theLockScreenUsesItsOwnKeys() {
    AdsActivity2 screen = open(AdsActivity2.class);
    // AdsActivity2 uses keys ending in _lock for both the native ad and the interstitial.
    assertEquals("Ad: n_trigger_lock", adShown(screen));
    refreshWithTheNativeAdFailing(screen);
    assertEquals("Ad: p_trigger_lock", interstitialShown());
    assertTrue(screen.isFinishing());
  }
}
