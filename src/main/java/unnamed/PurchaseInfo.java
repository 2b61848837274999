package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as billing reports it: the signed purchase data (JSON holding the productId), its
 * signature, and the SKU read from that data.
 */
public class PurchaseInfo {

  private final String signedData;
  private final String signature;
  private final String sku;

  public PurchaseInfo(String signedData, String signature) {
    this.signedData = signedData;
    this.signature = signature;
    String productId = null;
    try {
      productId = new JSONObject(signedData).optString("productId");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    this.sku = productId;
  }

  public String getSku() {
    return sku;
  }

  public String getSignedData() {
    return signedData;
  }

  public String getSignature() {
    return signature;
  }
}
