/*
 * Settings screen that loads each option from Hawk when it is created and writes the option back
 * when the user changes it. The notification switch saves its key and posts a
 * NotificationSettingEvent. The lock-screen switch is enabled only for paid users, and free users
 * who tap its row get an upgrade dialog. The save folder defaults to SaveAndRepost under external
 * storage and is created if absent. The user can replace it through DirectoryChooserActivity,
 * whose result comes back in onActivityResult under request code 0. Free users also get a native
 * ad, placed in the ad wrapper once it loads.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevia.saveandrepost.photovideo.lite.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.orhanobut.hawk.Hawk;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.ConnectionUtils;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import unnamed.NotificationSettingEvent;

public class SettingActivity extends AppCompatActivity {

  private static String TAG = SettingActivity.class.getSimpleName();

  ImageView navigationIcon;
  ImageView backIcon;
  ImageView instagramIcon;
  ImageView triggerIcon;
  SwitchButton autoDownloadSwitch;
  SwitchButton smartLockSwitch;

  SwitchButton notificationSwitch;
  TextView directoryText;
  RelativeLayout toolbarLayout;
  RelativeLayout adLayoutWrapper;
  LinearLayout chooseFolderLayout;
  LinearLayout notificationLayout;
  LinearLayout smartLockLayout;

  View.OnClickListener toolbarClickListener;

  /**
   * Last folder returned by the chooser. It is set only in onActivityResult; the folder shown at
   * start comes from Hawk instead.
   */
  String selectedDirectory;

  /**
   * Shared click handler for the lock-screen row. Paid users return at the guard and nothing
   * happens. Free users get a dialog whose cancel button only dismisses it and whose upgrade
   * button opens UpgradeActivity and then dismisses it.
   */
  View.OnClickListener upgradeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (!ConnectionUtils.isFreeUser()) return;
      new AlertDialog.Builder(SettingActivity.this)
          .setTitle(R.string.upgrade_account)
          .setMessage(R.string.upgrade_acccount_msg)
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              startActivity(new Intent(SettingActivity.this, UpgradeActivity.class));
              dialog.dismiss();
            }
          })
          .show();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);

    //find view
    toolbarLayout = findViewById(R.id.toolbar);
    navigationIcon = toolbarLayout.findViewById(R.id.iv_navigation);
    backIcon = toolbarLayout.findViewById(R.id.iv_back);
    instagramIcon = toolbarLayout.findViewById(R.id.iv_instagram);
    triggerIcon = toolbarLayout.findViewById(R.id.iv_trigger);
    adLayoutWrapper = findViewById(R.id.ad_layout_wrapper);
    directoryText = findViewById(R.id.tv_dir);
    autoDownloadSwitch = findViewById(R.id.sb_auto_download);
    smartLockSwitch = findViewById(R.id.sb_smart_lock);
    notificationSwitch = findViewById(R.id.sb_notification);
    chooseFolderLayout = findViewById(R.id.ll_choose_folder);
    notificationLayout = findViewById(R.id.ll_setting_notification);
    smartLockLayout = findViewById(R.id.ll_smart_lock);

    //click handler
    toolbarClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.iv_back:
            Log.e(TAG, "onClick: ivNavigation");
            finish();
            break;
          case R.id.iv_instagram:
            Log.e(TAG, "onClick: iv_instagram");
            break;
          case R.id.iv_trigger:
            Log.e(TAG, "onClick: iv_trigger");
            break;
          case R.id.ll_choose_folder:
            openDirectoryChooser();
            break;
        }
      }
    };

    //listener
    backIcon.setOnClickListener(toolbarClickListener);
    chooseFolderLayout.setOnClickListener(toolbarClickListener);

    // An absent key defaults to true, so notifications start on. The saved value is applied before
    // the listener is attached, so restoring it neither writes back nor posts an event.
    Boolean notificationEnabled = Hawk.get("pref_setting_notification", true);
    notificationSwitch.setChecked(notificationEnabled);
    notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Hawk.put("pref_setting_notification", isChecked);
        // The event is posted after the new value is saved, so a subscriber that reads the key
        // sees the updated setting.
        EventBus.getDefault().post(new NotificationSettingEvent());
      }
    });

    // For a paid user this is true, so the switch is enabled and the row fully opaque. For a free
    // user the switch is disabled and the row is drawn at half opacity.
    boolean disabled = ConnectionUtils.isFreeUser() == false;
    smartLockSwitch.setEnabled(disabled);
    smartLockLayout.setClickable(!disabled);
    smartLockLayout.setAlpha(disabled ? 1f : 0.5f);

    // The stored lock-screen value, default true, is shown even when the switch is disabled for a
    // free user.
    Boolean checked = Hawk.get("ShowLockScreen", true);
    smartLockSwitch.setChecked(checked);
    smartLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Hawk.put("ShowLockScreen", isChecked);
      }
    });
    smartLockLayout.setOnClickListener(upgradeClickListener);

    autoDownloadSwitch.setChecked(Hawk.get("autoDownload", true));
    autoDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Hawk.put("autoDownload", isChecked);
      }
    });

    // Default folder path. A saved dirFolder value replaces it, so the default shows only until a
    // folder is chosen. For example, with nothing saved the text reads the external storage root
    // followed by /SaveAndRepost.
    String directoryName = Environment.getExternalStorageDirectory().toString() + "/SaveAndRepost";
    directoryName = Hawk.get("dirFolder", directoryName);
    directoryText.setText(directoryName);
    // The folder is created on each open, so the folder shown exists even if it was removed after
    // it was saved.
    createDirectoryIfMissing(directoryName);

    // Ads load only for free users. When the n_setting ad arrives it is shown inside the ad
    // wrapper using the settings ad layout; a failure only logs and leaves the wrapper as laid
    // out.
    if (ConnectionUtils.isFreeUser()) {
      AdManager.loadAd(this, "n_setting", new AdListener() {
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          Log.e(TAG, "onAdLoaded: ");
          AdManager.showNativeAd(SettingActivity.this, "n_setting", adLayoutWrapper,
              R.layout.layout_normal_ads_setting);
        }

        @Override
        public void onAdFailedToLoad() {
          super.onAdFailedToLoad();
          Log.e(TAG, "c: ");
        }
      });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume so the toolbar shows back and hides navigation.
    updateToolbarIcons();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * Opens the folder picker with request code 0, the code onActivityResult checks. The config
   * proposes DirChooserSample as a new folder name, lets the user edit that name and accepts
   * read-only folders.
   */
  private void openDirectoryChooser() {
    final Intent chooserIntent = new Intent(SettingActivity.this, DirectoryChooserActivity.class);
    final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
        .newDirectoryName("DirChooserSample")
        .allowReadOnlyDirectory(true)
        .allowNewDirectoryNameModification(true)
        .build();
    chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
    startActivityForResult(chooserIntent, 0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 0 with a selected folder changes anything. Cancel or any other result
    // keeps the stored folder.
    if (requestCode == 0) {
      switch (resultCode) {
        case DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED:
          // The result carries the chosen path, which is then saved, shown and created.
          selectedDirectory = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
          Hawk.put("dirFolder", selectedDirectory);
          directoryText.setText(selectedDirectory);
          createDirectoryIfMissing(selectedDirectory);
          Log.e(TAG, "onActivityResult: " + selectedDirectory);
          break;
      }
    }
  }

  private void updateToolbarIcons() {
    backIcon.setVisibility(View.VISIBLE);
    navigationIcon.setVisibility(View.GONE);
  }

  /**
   * Creates the folder and any missing parents; if the path already exists nothing happens.
   */
  private void createDirectoryIfMissing(String directory) {
    File folder = new File(directory);
    if (!folder.exists()) {
      folder.mkdirs();
    }
  }

  /***
   * WRAPPER CONTEXT TO HAVE CUSTOM FONTS
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }
}
