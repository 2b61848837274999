/*
 * Intro slides shown fullscreen in a ViewPager fed by IntroPagerAdapter, with a circle indicator
 * tracking the page. The skip text ends the intro. On the first run, tracked by the FirstUseSlide
 * key, it clears the flag and opens MainActivity, adding StartActivity on top for free users whose
 * n_start ad is loaded; on later runs it only closes. On each resume the content layout is lifted
 * above a bottom navigation bar, whose size comes from comparing the app's display size with the
 * real screen size.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevia.saveandrepost.photovideo.lite.R;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.InvocationTargetException;

import me.relex.circleindicator.CircleIndicator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdManager;
import unnamed.ConnectionUtils;
import unnamed.IntroPagerAdapter;

public class SlideIntroActivity extends AppCompatActivity {

  private static String TAG = SlideIntroActivity.class.getSimpleName();

  TextView skipText;
  ViewPager viewPager;
  IntroPagerAdapter slideAdapter;
  CircleIndicator pageIndicator;
  RelativeLayout contentLayout;

  /***
   * LIVE CYCLE
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_slide_intro);

    //fullscreen
    View decorView = getWindow().getDecorView();
    // Hides only the status bar. A navigation bar can still cover the bottom, which
    // adjustContentMargin makes up for.
    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

    //find view
    skipText = findViewById(R.id.tv_skip);
    viewPager = findViewById(R.id.slide_intro_view_pager);
    pageIndicator = findViewById(R.id.indicator);

    //setup adapter
    slideAdapter = new IntroPagerAdapter(this);
    viewPager.setAdapter(slideAdapter);
    pageIndicator.setViewPager(viewPager);

    //click handler
    contentLayout = findViewById(R.id.rl_content);
    skipText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.e(TAG, "onClick: " + String.valueOf(Hawk.get("FirstUseSlide", true)));
        // An absent key counts as the first run, so a fresh install takes this branch once.
        if (Hawk.get("FirstUseSlide", true)) {
          Hawk.put("FirstUseSlide", false);
          startActivity(new Intent(SlideIntroActivity.this, MainActivity.class));
          if (ConnectionUtils.isFreeUser() && AdManager.isAdLoaded(getApplicationContext(), "n_start")) {
            // Started after MainActivity, so it opens above it.
            startActivity(new Intent(SlideIntroActivity.this, StartActivity.class));
          }
          finish();
        } else {
          finish();
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    adjustContentMargin();
  }

  /***
   * WRAPPER CONTEXT TO HAVE CUSTOM FONTS
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  /***
   * ADJUST CONTENT LAYOUT MARGIN FOR FULLSCREEN MODULE
   */
  private void adjustContentMargin() {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
    int contentBottomMargin = layoutParams.bottomMargin;
    int navigationBarSize = getNavigationBarSize(SlideIntroActivity.this).y;
    // The bar height is added only while the margin is still smaller, so repeated resumes do not
    // stack it. With a 40 px margin and a 126 px bar the margin becomes 166; on the next resume
    // 166 is not below 126, so nothing changes.
    if (contentBottomMargin < navigationBarSize) {
      layoutParams.bottomMargin += navigationBarSize;
      contentLayout.setLayoutParams(layoutParams);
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

  /**
   * Size of the area the app can use, which leaves out system decorations such as the navigation
   * bar.
   */
  public static Point getDisplaySize(final Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display d = windowManager.getDefaultDisplay();
    Point size = new Point();
    d.getSize(size);
    return size;
  }

  /**
   * Full physical size of the default display. On API 14 to 16 it calls the raw size getters by
   * reflection. If that fails, or the API is older, the point stays (0, 0); the usable size is
   * then never smaller, and no bar is reported.
   */
  public static Point getRealDisplaySize(final Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display d = windowManager.getDefaultDisplay();
    Point size = new Point();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      d.getRealSize(size);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      try {
        size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
        size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      } catch (NoSuchMethodException e) {

      }
    }
    return size;
  }
  //endregion
}
