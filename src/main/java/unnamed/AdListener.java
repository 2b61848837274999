package unnamed;

/**
 * Load callbacks of AdManager.loadAd. Screens override the ones they need and call super.
 */
public class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad() {
  }
}
