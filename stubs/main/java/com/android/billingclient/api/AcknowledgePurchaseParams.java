/*
 * Unlike the library, whose build throws without a token, build here checks nothing.
 */
package com.android.billingclient.api;

/** Stand-in for Google Play Billing's parameters of an acknowledgement: the purchase's token. */
public class AcknowledgePurchaseParams {
  private String purchaseToken;

  public static final class Builder {
    private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

    public Builder setPurchaseToken(String purchaseToken) {
      params.purchaseToken = purchaseToken;
      return this;
    }

    public AcknowledgePurchaseParams build() {
      return params;
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
