/*
 * Shows the item_album_user layout by itself as a whole screen, with no data bound to it; the
 * status bar is made transparent before the content is set.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selnevia.saveandrepost.photovideo.lite.R;

public class TestActivity extends AppCompatActivity {

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setStatusBarColor(Color.TRANSPARENT);
    setContentView(R.layout.item_album_user);
  }
}
