package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnevia.saveandrepost.photovideo.lite.App;

/**
 * Network state and the free-user check.
 */
public class ConnectionUtils {

  /**
   * A free user is one with no purchased plan.
   */
  public static boolean isFreeUser() {
    return PurchaseManager.purchasedPlan == null;
  }

  public static boolean isConnected() {
    ConnectivityManager manager = (ConnectivityManager) App.getInstance()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    return network != null && network.isConnected();
  }
}
