package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed with the private key that belongs to the app's public key.
 */
public class PurchaseVerifier {

  /**
   * True when signature is a valid SHA1withRSA signature of signedData under the Base64 X.509
   * public key. Throws IOException when the key can't be read.
   */
  public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
      throws IOException {
    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
        || TextUtils.isEmpty(signature)) {
      return false;
    }
    PublicKey key;
    try {
      key = KeyFactory.getInstance("RSA")
          .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new IOException("Invalid key specification: " + e);
    }
    try {
      Signature verifier = Signature.getInstance("SHA1withRSA");
      verifier.initVerify(key);
      verifier.update(signedData.getBytes("UTF-8"));
      return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return false;
    }
  }
}
