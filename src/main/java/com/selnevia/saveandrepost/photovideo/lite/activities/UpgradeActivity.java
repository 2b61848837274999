/*
 * Premium screen that shows three PlanFragment pages, built with indexes 0, 1 and 2, in a
 * KKViewPager through FragmentListPagerAdapter, opening on the middle one. ButterKnife fills the
 * annotated view fields after the layout is set. The activity listens to the pager itself and
 * passes each selected page to the page indicator. The toolbar shows back instead of navigation,
 * and a tap on the back icon goes through onBackClicked to the normal back handling.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.fragments.PlanFragment;
import com.selnevia.saveandrepost.photovideo.lite.views.KKViewPager;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.FragmentListPagerAdapter;

public class UpgradeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

  @BindView(R.id.tv_title_toolbar) TextView tvTitleToolbar;
  @BindView(R.id.iv_back) ImageView ivBack;
  @BindView(R.id.iv_navigation) ImageView ivNavigation;
  //these controls for swipe Slide fragments
  @BindView(R.id.indicator) PageIndicatorView indicator;
  @BindView(R.id.viewpager) KKViewPager viewPager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upgrade);
    // Must follow setContentView, because the binding looks the views up in the inflated content;
    // the fields are used just below.
    ButterKnife.bind(this);
    setupToolbarIcons();

    //view
    tvTitleToolbar.setText(R.string.premium_account);
    List<Fragment> fragments = new ArrayList<>();
    fragments.add(PlanFragment.newInstance(0));
    fragments.add(PlanFragment.newInstance(1));
    fragments.add(PlanFragment.newInstance(2));
    FragmentListPagerAdapter adapter =  new FragmentListPagerAdapter(this, fragments, getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(this);
    // The listener is attached first, so the move to page 1 also reaches onPageSelected and the
    // indicator.
    viewPager.setCurrentItem(1);
  }

  /**
   * HANDLE VIEWPAGER SWIPE AND PAGE INDICATOR
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    //unused method.
  }

  @Override
  public void onPageSelected(int position) {
    // Only selection moves the indicator; the scroll callbacks are left empty, so the indicator
    // jumps on selection rather than following the drag.
    indicator.onPageSelected(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    //unused method.
  }

  /**
   * The generated binding class wires this method to the back icon.
   */
  @OnClick void onBackClicked() {
    onBackPressed();
  }

  private void setupToolbarIcons() {
    ivBack.setVisibility(View.VISIBLE);
    ivNavigation.setVisibility(View.GONE);
  }

  /***
   * WRAPPER CONTEXT TO HAVE CUSTOM FONTS
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

}
