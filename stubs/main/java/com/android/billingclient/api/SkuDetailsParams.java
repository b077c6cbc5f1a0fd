/*
 * setType drops its argument, whereas the library's parameters keep the product type.
 */
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's parameters of a product details query. */
public class SkuDetailsParams {
  private List<String> skusList;

  public static final class Builder {
    private final SkuDetailsParams params = new SkuDetailsParams();

    public Builder setSkusList(List<String> skusList) {
      params.skusList = skusList;
      return this;
    }

    public Builder setType(String type) {
      return this;
    }

    public SkuDetailsParams build() {
      return params;
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public List<String> getSkusList() {
    return skusList;
  }
}
