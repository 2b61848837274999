/*
 * Robolectric tests of the plans screen and of purchase verification. Each plan is a PlanFragment
 * page in a ViewPager, found by its POSITION argument. The plan stored in Hawk decides whether a
 * page shows subscribe or purchased, and the billing flow's answer decides whether a purchase
 * reaches the verifier. The last test signs data with a fresh RSA key to check PurchaseVerifier
 * directly.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.fragments.PlanFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.android.billingclient.api.BillingClient;

import unnamed.ConnectionUtils;
import unnamed.PurchaseInfo;
import unnamed.PurchaseManager;
import unnamed.PurchaseVerifier;

/** The plans screen (UpgradeActivity, PlanFragment, PlanFeatureAdapter) and the purchase check. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

  private static String sku(int plan) {
    // The index matches the page position: sku(2) is the product that the page at position 2 shows
    // as purchased.
    return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.plan_skus)[plan];
  }

  @Before
  public void freeUser() {
    // Plan state is static; clearing it and the billing answer keeps one test's purchase out of
    // the next.
    PurchaseManager.setPurchasedPlan(null);
    BillingClient.answerNextFlowWith(null);
  }

  private static UpgradeActivity openPlans() {
    UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** The view of the plan page at index position. */
  private static View page(UpgradeActivity activity, int position) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      // Pages are matched by argument, not by child order, since the pager may order its children
      // differently.
      if (f instanceof PlanFragment && f.getArguments().getInt("POSITION") == position) {
        return f.getView();
      }
    }
    // A missing page fails the test instead of returning null.
    throw new AssertionError("no page " + position);
  }

  private static String text(View page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  /** The feature rows that show. */
  private static List<String> features(View page) {
    RecyclerView list = page.findViewById(R.id.recycler_view_plan);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // Rows that are hidden or collapsed to zero height are left out, so the list holds only the
      // plan's own features.
      if (row.getVisibility() == View.VISIBLE && row.getHeight() > 0) {
        shown.add(text(row, R.id.tv_title));
      }
    }
    return shown;
  }

  /** Index of the dot drawn in the selected colour, counted from the left. */
  private static int selectedDot(View indicator) {
    Bitmap picture = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
    indicator.draw(new Canvas(picture));
    // Scans the middle row of pixels, which crosses every dot.
    int y = indicator.getHeight() / 2;
    int dot = -1;
    boolean inDot = false;
    for (int x = 0; x < picture.getWidth(); x++) {
      int pixel = picture.getPixel(x, y);
      boolean drawn = pixel != 0;
      // A dot starts where a drawn pixel follows a transparent one, so the count goes 0, 1, 2 from
      // the left.
      if (drawn && !inDot) dot++;
      inDot = drawn;
      // The first pixel matching the selected colour returns the dot it lies in. For example, a
      // match inside the second run of drawn pixels returns 1.
      if (pixel == 0xFF616161) return dot;
    }
    // Returns -1 when no pixel has that colour.
    return -1;
  }

  /**
   * Native graphics are needed so that drawing the indicator produces real pixels to scan.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void plansOpenOnTheMiddlePlanShowEachPlanAndTheIndicatorAndBackFollow() {
    UpgradeActivity activity = openPlans();
    ViewPager pager = activity.findViewById(R.id.viewpager);
    View indicator = activity.findViewById(R.id.indicator);
    // The pager opens on position 1, the middle plan.
    assertEquals(1, pager.getCurrentItem());

    View lite = page(activity, 0);
    assertEquals("Lite", text(lite, R.id.tv_plan_title));
    assertEquals("$0.99", text(lite, R.id.tv_plan_price));
    assertEquals(Arrays.asList("Save photos and videos", "Remove ads"), features(lite));
    View medium = page(activity, 1);
    assertEquals("Medium", text(medium, R.id.tv_plan_title));
    assertEquals("$4.99", text(medium, R.id.tv_plan_price));
    assertEquals(Arrays.asList("Save photos and videos", "Remove ads", "Turn off smart lock"),
        features(medium));
    View ultimate = page(activity, 2);
    assertEquals("Ultimate", text(ultimate, R.id.tv_plan_title));
    assertEquals("$7.99", text(ultimate, R.id.tv_plan_price));
    assertEquals(4, features(ultimate).size());
    assertEquals(View.VISIBLE, medium.findViewById(R.id.bt_subscribe).getVisibility());
    assertEquals(View.GONE, medium.findViewById(R.id.tv_purchased_info).getVisibility());

    assertEquals(1, selectedDot(indicator));
    // Idling after setCurrentItem lets the indicator redraw before the next scan.
    pager.setCurrentItem(2);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, selectedDot(indicator));

    activity.findViewById(R.id.iv_back).performClick();
    // Idling also runs ButterKnife's click debounce reset, a static flag shared by all screens.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void theStoredPlansPageShowsPurchasedInsteadOfSubscribe() {
    // A stored purchase of sku(2) marks page 2 as bought, while the other pages keep subscribe.
    Hawk.put("PREF_PLAN_PURCHASED", new PurchaseInfo("{\"productId\":\"" + sku(2) + "\"}", "sig"));
    UpgradeActivity activity = openPlans();
    View bought = page(activity, 2);
    assertEquals(View.VISIBLE, bought.findViewById(R.id.tv_purchased_info).getVisibility());
    assertEquals(View.GONE, bought.findViewById(R.id.bt_subscribe).getVisibility());
    View other = page(activity, 1);
    assertEquals(View.GONE, other.findViewById(R.id.tv_purchased_info).getVisibility());
    assertEquals(View.VISIBLE, other.findViewById(R.id.bt_subscribe).getVisibility());
  }

  @Test
  public void subscribeEndsUnpaidOnTheStandInAndABadSignatureIsRefused() {
    UpgradeActivity activity = openPlans();
    View subscribe = page(activity, 1).findViewById(R.id.bt_subscribe);

    subscribe.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // With no answer from the purchase flow, nothing is stored, the user stays free and no toast
    // shows.
    assertFalse(Hawk.contains("PREF_PLAN_PURCHASED"));
    assertTrue(ConnectionUtils.isFreeUser());
    assertNull(ShadowToast.getLatestToast());

    // This time the flow answers with a Medium purchase whose signature the verifier is expected
    // to refuse.
    BillingClient.answerNextFlowWith(Collections.singletonList(
        new PurchaseInfo("{\"productId\":\"" + sku(1) + "\"}", "Zm9yZ2Vk")));
    subscribe.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // A refused purchase shows the something-went-wrong toast and stores nothing.
    assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    assertFalse(Hawk.contains("PREF_PLAN_PURCHASED"));
    assertTrue(ConnectionUtils.isFreeUser());
  }

  @Test
  public void verifierAcceptsOnlyDataSignedWithTheKeyAndRejectsAnUnreadableKey() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // A fresh 2048-bit RSA pair is made on each run, and the public key is passed as Base64 of its
    // encoded form.
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    String data = "{\"productId\":\"" + sku(0) + "\"}";
    // SHA1withRSA over the UTF-8 bytes of the data gives the signature the verifier is checked
    // against.
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initSign(keys.getPrivate());
    signer.update(data.getBytes(StandardCharsets.UTF_8));
    String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

    assertTrue(PurchaseVerifier.verifyPurchase(publicKey, data, signature));
    // The same signature over data naming another product must fail.
    assertFalse(PurchaseVerifier.verifyPurchase(publicKey, data.replace(sku(0), sku(2)), signature));
    try {
      // A key that cannot be read must throw IOException rather than return false.
      PurchaseVerifier.verifyPurchase("bm90IGEga2V5", data, signature);
      throw new AssertionError("an unreadable key was accepted");
    } catch (IOException expected) {
      // refused as the contract says
    }
  }
}
