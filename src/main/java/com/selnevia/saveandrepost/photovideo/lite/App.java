package com.selnevia.saveandrepost.photovideo.lite;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up what the screens read before any of them opens: Hawk storage and Calligraphy's default
 * font.
 */
public class App extends Application {

  private static App instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    Hawk.init(this).build();
    CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
        .setDefaultFontPath("fonts/MS-Light.otf")
        .setFontAttrId(R.attr.fontPath)
        .build());
  }

  public static App getInstance() {
    return instance;
  }
}
