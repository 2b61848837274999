package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevia.saveandrepost.photovideo.lite.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdManager;

/**
 * Full-screen "n_start" ad with a 5-second countdown. The close icon always works. The close text
 * and Back work only once the count reaches 0.
 */
public class StartActivity extends AppCompatActivity {

  TextView closeText;
  TextView countText;

  ImageView closeIcon;
  RelativeLayout adLayoutWrapper;

  /**
   * Seconds left. startCountdown lowers it by one per second.
   */
  int countdown = 5;
  private final Handler countdownHandler = new Handler();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);

    //view binding
    closeText = findViewById(R.id.tv_close);
    countText = findViewById(R.id.tv_count);
    closeIcon = findViewById(R.id.iv_close);
    this.adLayoutWrapper = findViewById(R.id.ad_layout_wrapper);

    countText.setText(String.valueOf(countdown));

    closeText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps on the close text are ignored while the countdown is running.
        if(countdown == 0) {
          finish();
          startActivity(new Intent(StartActivity.this, MainActivity.class));
        }
      }
    });

    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        startActivity(new Intent(StartActivity.this, MainActivity.class));
      }
    });

    AdManager.showNativeAd(this, "n_start", adLayoutWrapper, R.layout.layout_normal_ads);

  }

  @Override
  public void onResume() {
    super.onResume();
    if (countdown > 0) startCountdown();
  }

  @Override
  public void onBackPressed() {
    // Back is swallowed until the countdown reaches zero.
    if(countdown <= 0) super.onBackPressed();
  }

  /***
   * WRAPPER CONTEXT TO HAVE CUSTOM FONTS
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  private void startCountdown() {
    // Each tick lowers the count, shows it, and schedules the next tick 1 s later. At 0 the count
    // is hidden and the close icon shown, so 5 counts down to 0 in about 5 s. A tick still pending
    // from before a pause is dropped, so only one chain counts.
    countdownHandler.removeCallbacksAndMessages(null);
    countdownHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        countText.setText(String.valueOf(--countdown));

        if(countdown > 0) {
          startCountdown();
        } else {
          countText.setVisibility(View.GONE);
          closeIcon.setVisibility(View.VISIBLE);
        }
      }
    }, 1000);
  }
}
