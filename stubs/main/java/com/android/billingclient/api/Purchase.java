/*
 * Unlike the library's Purchase, which is read from fixed JSON, this one is made from plain fields
 * and its acknowledged flag can change in place.
 */
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's purchase of one product by the store account. */
public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  public static class PurchasesResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchases;

    PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
      this.billingResult = billingResult;
      this.purchases = purchases;
    }

    public int getResponseCode() {
      return billingResult.getResponseCode();
    }

    public List<Purchase> getPurchasesList() {
      return purchases;
    }
  }

  private final String sku;
  private final String purchaseToken;
  private final int purchaseState;
  boolean acknowledged;

  public Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged) {
    this.sku = sku;
    this.purchaseToken = purchaseToken;
    this.purchaseState = purchaseState;
    this.acknowledged = acknowledged;
  }

  public String getSku() {
    return sku;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }
}
