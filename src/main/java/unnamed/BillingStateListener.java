package unnamed;

/**
 * Told when the billing connection is set up or lost.
 */
public interface BillingStateListener {
  void onBillingSetupFinished(int billingResponseCode);

  void onBillingServiceDisconnected();
}
