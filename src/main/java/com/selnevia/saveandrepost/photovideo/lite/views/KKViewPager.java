package com.selnevia.saveandrepost.photovideo.lite.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's own ViewPager, used by the plans screen.
 */
public class KKViewPager extends ViewPager {

  public KKViewPager(Context context) {
    super(context);
  }

  public KKViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
