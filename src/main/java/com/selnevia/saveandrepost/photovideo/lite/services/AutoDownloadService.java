package com.selnevia.saveandrepost.photovideo.lite.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The auto-download service that MainFragment builds an intent for. Nothing starts it yet.
 */
public class AutoDownloadService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
