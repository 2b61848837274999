package unnamed;

import java.util.List;

/**
 * Told of the purchases a billing flow ended with.
 */
public interface PurchaseUpdateListener {
  void onPurchasesUpdated(int responseCode, List<PurchaseInfo> purchases);
}
