package com.android.billingclient.api;

/** Stand-in for Google Play Billing's details of a catalog product. */
public class SkuDetails {
  private final String sku;
  private final String price;

  /**
   * The library builds this from JSON instead.
   */
  SkuDetails(String sku, String price) {
    this.sku = sku;
    this.price = price;
  }

  public String getSku() {
    return sku;
  }

  public String getPrice() {
    return price;
  }
}
