/*
 * Opens the test screen through its full start-up and checks that the album list and the view-all
 * text exist, and that the window's status bar color is transparent.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import com.selnevia.saveandrepost.photovideo.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

  @Test
  public void showsTheUserAlbumRowUnderATransparentStatusBar() {
    TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    assertNotNull(activity.findViewById(R.id.user_album_recyclerview));
    assertNotNull(activity.findViewById(R.id.tv_view_all));
    assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
  }
}
