package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client, which Maven Central doesn't serve. It holds one
 * store account in memory: a catalog of products with their display prices, and the purchases
 * the account owns. By default the catalog is empty, nothing is owned and a billing flow ends
 * unpaid; only a test's own call to addProduct, addPurchase or payNextBillingFlow changes that,
 * in the place of the store's console and of a paying player. Answers reach the listeners on
 * the main thread.
 */
public class BillingClient {
  public static final class BillingResponseCode {
    public static final int SERVICE_TIMEOUT = -3;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";
  }

  private static final Map<String, String> catalog = new LinkedHashMap<>();
  private static final List<Purchase> owned = new ArrayList<>();
  private static boolean nextFlowPaid = false;

  /** Empties the account: no products, no purchases, and billing flows end unpaid. */
  public static void resetAccount() {
    catalog.clear();
    owned.clear();
    nextFlowPaid = false;
  }

  public static void addProduct(String productId, String price) {
    catalog.put(productId, price);
  }

  public static void addPurchase(Purchase purchase) {
    owned.add(purchase);
  }

  /** The purchases the account owns, as the store keeps them. */
  public static List<Purchase> getAccountPurchases() {
    return owned;
  }

  /** The next billing flow is paid, as if the player completed it. */
  public static void payNextBillingFlow() {
    nextFlowPaid = true;
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    /**
     * build never throws here, unlike the library's, which rejects a missing listener or a builder
     * without enablePendingPurchases.
     */
    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final PurchasesUpdatedListener purchasesUpdatedListener;
  private boolean ready = false;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.purchasesUpdatedListener = listener;
  }

  private static BillingResult result(int responseCode) {
    return new BillingResult(responseCode, "");
  }

  private Purchase findOwned(String productId) {
    for (Purchase purchase : owned) {
      if (purchase.getSku().equals(productId)) {
        return purchase;
      }
    }
    return null;
  }

  public void startConnection(BillingClientStateListener listener) {
    // Setup always succeeds on the next looper turn and a disconnect is never reported; the
    // library's connection can fail or drop.
    mainHandler.post(() -> {
      ready = true;
      listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    });
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * skuType is ignored and every owned purchase is returned; the library answers for the asked
   * type only.
   */
  public Purchase.PurchasesResult queryPurchases(String skuType) {
    return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned));
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    List<SkuDetails> details = new ArrayList<>();
    for (String sku : params.getSkusList()) {
      if (catalog.containsKey(sku)) {
        details.add(new SkuDetails(sku, catalog.get(sku)));
      }
    }
    mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    String sku = params.getSkuDetails().getSku();
    final BillingResult outcome;
    final List<Purchase> purchases;
    if (findOwned(sku) != null) {
      outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED);
      purchases = null;
    } else if (nextFlowPaid) {
      nextFlowPaid = false;
      Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED, false);
      owned.add(purchase);
      outcome = result(BillingResponseCode.OK);
      purchases = new ArrayList<>();
      purchases.add(purchase);
    } else {
      outcome = result(BillingResponseCode.USER_CANCELED);
      purchases = null;
    }
    mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases));
    return result(BillingResponseCode.OK);
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
    int code = BillingResponseCode.ITEM_NOT_OWNED;
    for (Purchase purchase : owned) {
      if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
        purchase.acknowledged = true;
        code = BillingResponseCode.OK;
      }
    }
    BillingResult answer = result(code);
    mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
  }
}
