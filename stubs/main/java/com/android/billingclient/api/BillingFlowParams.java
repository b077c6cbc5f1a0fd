package com.android.billingclient.api;

/** Stand-in for Google Play Billing's parameters of a billing flow: the product to buy. */
public class BillingFlowParams {
  private SkuDetails skuDetails;

  public static final class Builder {
    private final BillingFlowParams params = new BillingFlowParams();

    public Builder setSkuDetails(SkuDetails skuDetails) {
      params.skuDetails = skuDetails;
      return this;
    }

    public BillingFlowParams build() {
      return params;
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public SkuDetails getSkuDetails() {
    return skuDetails;
  }
}
