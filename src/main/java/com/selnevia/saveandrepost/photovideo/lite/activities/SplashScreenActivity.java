/*
 * Launch screen that restores the purchased plan from Hawk into PurchaseManager, shows a policy
 * link and starts preloading the n_start and n_main native ads. On the first run, tracked by the
 * FirstUse key, it shows a start text and the policy and waits for a tap, which clears the flag
 * and opens the intro slides. On later runs those texts are hidden and MainActivity opens after 6
 * s, with StartActivity on top for free users whose n_start ad is loaded. onDestroy drops that
 * pending launch, and onResume lifts the policy text above a bottom navigation bar.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.InvocationTargetException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdManager;
import unnamed.ConnectionUtils;
import unnamed.PurchaseManager;
import unnamed.PurchaseInfo;

public class SplashScreenActivity extends AppCompatActivity {

  TextView startText;
  TextView policyText;
  LottieAnimationView animationView;
  // Holds the timed start of the main screen, so that leaving the splash cancels it.
  private final Handler launchHandler = new Handler();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);

    //handle purchased plan
    PurchaseInfo plan = Hawk.get("PREF_PLAN_PURCHASED");
    PurchaseManager.setPurchasedPlan(plan);

    startText = findViewById(R.id.tv_start);
    policyText = findViewById(R.id.tv_policy);
    animationView = findViewById(R.id.saveAndRepostAnimation);

    // API 24 and later use the fromHtml overload with a mode flag; older versions use the
    // one-argument form with the same markup. The link movement method makes the policy link open
    // on tap.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      policyText.setText(Html
          .fromHtml("<font color=#FFFFFF>By proceeding, you agree with</font> " +
              "<font color=#FFFFFF><u><a href=\"https://saver.example/policy\">Privacy Policy</a></u></font>", Html.FROM_HTML_MODE_LEGACY));
      policyText.setMovementMethod(LinkMovementMethod.getInstance());
    } else {
      policyText.setText(Html
          .fromHtml("<font color=#FFFFFF>By proceeding, you agree with</font> " +
              "<font color=#FFFFFF><u><a href=\"https://saver.example/policy\">Privacy Policy</a></u></font>"));
      policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // An absent key counts as the first run.
    if(Hawk.get("FirstUse", true)) {
      startText.setVisibility(View.VISIBLE);
      policyText.setVisibility(View.VISIBLE);
    } else {
      startText.setVisibility(View.GONE);
      policyText.setVisibility(View.GONE);
    }

    startText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cleared before leaving, so the next launch takes the timed path below.
        Hawk.put("FirstUse", false);
        startActivity(new Intent(getApplicationContext(), SlideIntroActivity.class));
        finish();
      }
    });

    //start PRELOADING ADS
    AdManager.loadNativeAd(this, "n_start");
    AdManager.loadNativeAd(this, "n_main");

    if (!Hawk.get("FirstUse",true)) {
      //and start main activity after 6s
      launchHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          startActivity(new Intent(getApplicationContext(), MainActivity.class));
          if (ConnectionUtils.isFreeUser() && AdManager.isAdLoaded(SplashScreenActivity.this, "n_start")) {
            // Opened after MainActivity so it sits above it.
            startActivity(new Intent(getApplicationContext(), StartActivity.class));
          }
          finish();
        }
      }, 6000);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    adjustPolicyMargin();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the timed launch, so closing the splash within 6 s does not open MainActivity
    // afterward.
    launchHandler.removeCallbacksAndMessages(null);
  }

  /***
   * WRAPPER CONTEXT TO HAVE CUSTOM FONTS
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  /***
   * ADJUST POLICY TEXT MARGIN FOR FULLSCREEN MODULE
   */
  private void adjustPolicyMargin() {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) policyText.getLayoutParams();
    int policyBottomMargin = layoutParams.bottomMargin;
    int navigationBarSize = getNavigationBarSize(SplashScreenActivity.this).y;
    // The navigation bar height is added only while the margin is smaller, so resumes do not keep
    // adding it. For example, a margin of 24 and a bar of 132 give 156, after which the margin
    // stays.
    if(policyBottomMargin < navigationBarSize) {
      layoutParams.bottomMargin += navigationBarSize;
      policyText.setLayoutParams(layoutParams);
    }
  }

  //region Navigationbar Size methods
  public static Point getNavigationBarSize(Context context) {
    Point appUsableSize = getDisplaySize(context);
    Point realScreenSize = getRealDisplaySize(context);

    // navigation bar on the side, which takes no height at the bottom
    if (appUsableSize.x < realScreenSize.x) {
      return new Point(realScreenSize.x - appUsableSize.x, 0);
    }

    // navigation bar at the bottom
    if (appUsableSize.y < realScreenSize.y) {
      return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
    }
    // navigation bar is not present
    return new Point();
  }

  public static Point getDisplaySize(final Context context) {
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display d = windowManager.getDefaultDisplay();
    Point size = new Point();
    d.getSize(size);
    return size;
  }

  /**
   * Falls back to reflection on API 14 to 16. On failure, or on older APIs, the size stays (0, 0)
   * and no bar is found.
   */
  public static Point getRealDisplaySize(final Context context) {
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display d = windowManager.getDefaultDisplay();
    Point size = new Point();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      d.getRealSize(size);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      try {
        size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
        size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
      } catch (IllegalAccessException e) {}
      catch (InvocationTargetException e) {}
      catch (NoSuchMethodException e) {}
    }
    return size;
  }
  //endregion
}
