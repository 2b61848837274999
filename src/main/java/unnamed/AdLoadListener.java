package unnamed;

/**
 * Told whether an ad under a key has loaded or failed.
 */
public interface AdLoadListener {
  void onLoaded();

  void onFailed();
}
