package com.android.billingclient.api;

/** Stand-in for Google Play Billing's listener for the client's connection. */
public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult billingResult);

  void onBillingServiceDisconnected();
}
