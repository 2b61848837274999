package unnamed;

/**
 * What a billing flow buys: a SKU and its type ("subs" or "inapp").
 */
public class PurchaseFlowParams {

  private String sku;
  private String type;

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getSku() {
    return sku;
  }

  public String getType() {
    return type;
  }

  public static class Builder {
    private final PurchaseFlowParams params = new PurchaseFlowParams();

    public Builder setSku(String sku) {
      params.sku = sku;
      return this;
    }

    public Builder setType(String type) {
      params.type = type;
      return this;
    }

    public PurchaseFlowParams build() {
      return params;
    }
  }
}
