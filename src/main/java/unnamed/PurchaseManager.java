package unnamed;

/**
 * Holds the plan the user has purchased, if any.
 */
public class PurchaseManager {

  static PurchaseInfo purchasedPlan;

  public static void setPurchasedPlan(PurchaseInfo plan) {
    purchasedPlan = plan;
  }
}
