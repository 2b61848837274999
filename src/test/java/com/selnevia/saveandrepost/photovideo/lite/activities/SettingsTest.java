/*
 * Exercises the settings screen for a free and a paying user, reading results from Hawk keys, an
 * EventBus listener, started intents and shown dialogs. openSettings builds the activity through
 * its full start-up and then idles the main looper so posted work such as the ad load runs before
 * any check. The purchase plan set before opening decides whether the smart-lock switch is
 * enabled, whether the upgrade dialog appears and whether the "n_setting" ad fills its wrapper.
 * The folder test stores "dirFolder" first and feeds chooser results back through receiveResult.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selnevia.saveandrepost.photovideo.lite.R;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import adnetwork.AdNetwork;
import unnamed.NotificationSettingEvent;
import unnamed.PurchaseInfo;
import unnamed.PurchaseManager;

/** The settings screen, its switches, the download folder and its chooser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /** Counts the notification-setting events it hears. */
  public static class Listener {
    /**
     * Counted only while registered on the default bus.
     */
    int events;

    @Subscribe
    public void on(NotificationSettingEvent event) {
      events++;
    }
  }

  @Before
  public void freeUserWithAds() {
    // A null plan opens the screen as a free user; the paying test sets its own plan before
    // opening.
    PurchaseManager.setPurchasedPlan(null);
    // Ads load, so the free-user test can read the "n_setting" ad title.
    AdNetwork.setFailing(false);
  }

  private static SettingActivity openSettings() {
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return settings;
  }

  private static String dirText(SettingActivity settings) {
    return ((TextView) settings.findViewById(R.id.tv_dir)).getText().toString();
  }

  @Test
  public void freeUserSwitchesSettingsAndIsOfferedTheUpgradeAndTheAd() {
    Listener listener = new Listener();
    EventBus.getDefault().register(listener);
    SettingActivity settings = openSettings();
    // The listener is unregistered in finally, so a failed check does not leave it on the default
    // bus for later tests.
    try {
      // One click must store false under the key and post exactly one event.
      settings.findViewById(R.id.sb_notification).performClick();
      assertFalse(Hawk.get("pref_setting_notification", true));
      assertEquals(1, listener.events);
    } finally {
      EventBus.getDefault().unregister(listener);
    }
    settings.findViewById(R.id.sb_auto_download).performClick();
    assertFalse(Hawk.get("autoDownload", true));

    // With no stored folder, the screen shows "SaveAndRepost" on external storage and creates it.
    String folder = Environment.getExternalStorageDirectory() + "/SaveAndRepost";
    assertEquals(folder, dirText(settings));
    assertTrue(new File(folder).isDirectory());

    ViewGroup ad = settings.findViewById(R.id.ad_layout_wrapper);
    assertEquals("Ad: n_setting", ((TextView) ad.findViewById(R.id.tv_ad_title)).getText().toString());

    // For a free user the switch itself is disabled, so it is the row click that raises the
    // upgrade offer.
    assertFalse(settings.findViewById(R.id.sb_smart_lock).isEnabled());
    settings.findViewById(R.id.ll_smart_lock).performClick();
    AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(upgrade.isShowing());
    // Accepting the offer starts UpgradeActivity.
    upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(UpgradeActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void payingUserSwitchesSmartLockWithoutUpgradeOrAd() {
    // A plan with a product id opens the screen as a paying user.
    PurchaseManager.setPurchasedPlan(new PurchaseInfo("{\"productId\":\"x\"}", "s"));
    SettingActivity settings = openSettings();
    settings.findViewById(R.id.ll_smart_lock).performClick();
    // No dialog has been shown in this test, so getLatestDialog stays null.
    assertNull(ShadowAlertDialog.getLatestDialog());

    assertTrue(settings.findViewById(R.id.sb_smart_lock).isEnabled());
    settings.findViewById(R.id.sb_smart_lock).performClick();
    assertFalse(Hawk.get("ShowLockScreen", true));
    // For a paying user the ad wrapper has no children.
    assertEquals(0, ((ViewGroup) settings.findViewById(R.id.ad_layout_wrapper)).getChildCount());
  }

  @Test
  public void chosenFolderIsStoredShownAndCreatedWhileACancelKeepsIt() {
    String stored = Environment.getExternalStorageDirectory() + "/Stored/Saves";
    // A stored folder that does not exist yet is shown and created when the screen opens.
    Hawk.put("dirFolder", stored);
    SettingActivity settings = openSettings();
    assertEquals(stored, dirText(settings));
    assertTrue(new File(stored).isDirectory());

    settings.findViewById(R.id.ll_choose_folder).performClick();
    Intent chooser = shadowOf(settings).getNextStartedActivity();
    assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
    assertTrue(chooser.getParcelableExtra("config") instanceof DirectoryChooserConfig);

    // Result code 0 is a cancel and must leave the stored folder unchanged.
    shadowOf(settings).receiveResult(chooser, 0, null);
    assertEquals(stored, Hawk.get("dirFolder"));

    String picked = Environment.getExternalStorageDirectory() + "/Picked/Here";
    // Code 1 with the path under "selected_dir" is taken as a pick: it is stored, shown and
    // created.
    shadowOf(settings).receiveResult(chooser, 1, new Intent().putExtra("selected_dir", picked));
    assertEquals(picked, Hawk.get("dirFolder"));
    assertEquals(picked, dirText(settings));
    assertTrue(new File(picked).isDirectory());
  }
}
