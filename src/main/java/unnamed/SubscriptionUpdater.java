package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Makes a verified purchase the user's plan, then runs the callback on the main thread.
 */
public class SubscriptionUpdater {

  public static void update(PurchaseInfo purchase, Runnable callback) {
    PurchaseManager.setPurchasedPlan(purchase);
    new Handler(Looper.getMainLooper()).post(callback);
  }
}
