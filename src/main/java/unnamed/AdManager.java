package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevia.saveandrepost.photovideo.lite.R;

import java.util.HashMap;
import java.util.Map;

import adnetwork.AdNetwork;

/**
 * Loads ads from the ad network by key, keeps the loaded ones, puts a native ad into a container
 * through a layout, and shows an interstitial once per load.
 */
public class AdManager {

  private static final Map<String, AdNetwork.Ad> loadedAds = new HashMap<>();

  public static void loadAd(Context context, final String key, final AdListener listener) {
    AdNetwork.request(context, key, new AdNetwork.Callback() {
      @Override
      public void onFilled(AdNetwork.Ad ad) {
        loadedAds.put(key, ad);
        if (listener != null) listener.onAdLoaded();
      }

      @Override
      public void onFailed() {
        if (listener != null) listener.onAdFailedToLoad();
      }
    });
  }

  public static void loadNativeAd(Context context, String key, final AdLoadListener listener) {
    loadAd(context, key, new AdListener() {
      @Override
      public void onAdLoaded() {
        listener.onLoaded();
      }

      @Override
      public void onAdFailedToLoad() {
        listener.onFailed();
      }
    });
  }

  public static void loadNativeAd(final Context context, final String key,
      final ViewGroup container, final int layoutId) {
    loadAd(context, key, new AdListener() {
      @Override
      public void onAdLoaded() {
        showNativeAd(context, key, container, layoutId);
      }
    });
  }

  public static void loadNativeAd(Context context, String key) {
    loadAd(context, key, null);
  }

  public static void loadInterstitial(Context context, String key) {
    loadAd(context, key, null);
  }

  public static void loadInterstitial(Context context, String key, AdLoadListener listener) {
    loadNativeAd(context, key, listener);
  }

  public static boolean isAdLoaded(Context context, String key) {
    return loadedAds.containsKey(key);
  }

  public static boolean isNativeAdLoaded(Context context, String key) {
    return isAdLoaded(context, key);
  }

  /**
   * Native ads are for free users only.
   */
  public static boolean canShowNative(Context context, String key) {
    return ConnectionUtils.isFreeUser();
  }

  /**
   * Puts the loaded ad under key into the container through the given layout.
   */
  public static void showNativeAd(Context context, String key, ViewGroup container, int layoutId) {
    AdNetwork.Ad ad = loadedAds.get(key);
    if (ad == null) return;
    View adView = LayoutInflater.from(context).inflate(layoutId, container, false);
    ((TextView) adView.findViewById(R.id.tv_ad_title)).setText(ad.getHeadline());
    container.removeAllViews();
    container.addView(adView);
    container.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the interstitial under key if one is loaded; each load is shown once.
   */
  public static void showInterstitial(Context context, String key) {
    AdNetwork.Ad ad = loadedAds.remove(key);
    if (ad != null) ad.show(context);
  }

  /**
   * Shows the interstitial under key, loading it first when none is loaded.
   */
  public static void showAd(final Context context, final String key) {
    if (isAdLoaded(context, key)) {
      showInterstitial(context, key);
      return;
    }
    loadAd(context, key, new AdListener() {
      @Override
      public void onAdLoaded() {
        showInterstitial(context, key);
      }
    });
  }
}
