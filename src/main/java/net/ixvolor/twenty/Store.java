/*
 * Wraps the Play Billing client for one-time in-app products. init builds the client with a
 * purchase-update listener and connects; after a successful setup, owned purchases are queried and
 * delivered. Every completed purchase, whether new or found by a query, goes through
 * deliverPurchases, which acknowledges it and passes its SKU to the callback given at
 * construction. Price lookups and purchase starts both go through getSkuDetails. init must come
 * first: until the client exists and is ready, these calls report "No store available." instead of
 * querying.
 */
package net.ixvolor.twenty;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Store {
  private static final String LOG_TAG = "Twenty-PlayStore";

  private TwentyActivity activity;
  private BillingClient billingClient;
  /**
   * Gets non-empty arrays of purchased SKUs; because checkPurchases re-reports every owned item,
   * the same SKU can arrive more than once.
   */
  private Continuation<String[]> purchaseCallback;

  public Store(TwentyActivity activity, Continuation<String[]> purchaseCallback) {
    this.activity = activity;
    this.purchaseCallback = purchaseCallback;
  }

  public void init() {
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
      @Override
      public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-null list is delivered whatever the response code; with no list but
        // ITEM_ALREADY_OWNED, owned purchases are re-queried so the owner still receives the SKU.
        if (purchases != null) {
          deliverPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
          checkPurchases();
        }
      }
    };
    // Pending purchases are allowed, but deliverPurchases ignores them until their state becomes
    // PURCHASED.
    billingClient = BillingClient.newBuilder(activity)
      .setListener(purchasesUpdatedListener)
      .enablePendingPurchases()
      .build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
          Log.i(LOG_TAG, "onBillingSetupFinished() success");
          // Picks up purchases completed earlier or while the app was not running.
          checkPurchases();
        } else {
          Log.w(LOG_TAG, "onBillingSetupFinished() failed:" + billingResult.getDebugMessage());
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // No reconnect is attempted here; later calls are gated by the isReady checks instead.
        Log.i(LOG_TAG, "BillingClient onBillingServiceDisconnected()");
      }
    });
  }

  public void checkPurchases() {
    // Silently does nothing before init or while disconnected.
    if (billingClient == null || !billingClient.isReady()) {
      return;
    }
    // This query answers synchronously from the client rather than through a listener.
    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      return;
    }
    deliverPurchases(result.getPurchasesList());
  }

  public String getStoreName() { return "Google Play"; }
  public String getStoreAppUrl() {
    return "https://play.google.com/store/apps/details?id=net.ixvolor.twenty";
  }

  public void destroy() {
  }
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void restorePurchases(Continuation<String[]> callback) {
    throw new RuntimeException("not supported");
  }
  /**
   * restorePurchases throws unconditionally; this false tells callers not to invoke it.
   */
  public boolean canRestorePurchase() { return false; }
  public boolean isLeaderboardsAvailable() { return true; }

  public void updatePriceData(String productId, final Continuation<PriceData> callback) {
    getSkuDetails(productId, (error, details) -> {
      // The error passes through unchanged; PriceData is null whenever no details were found.
      callback.go(error, details != null ? new PriceData(productId, details.getPrice()) : null);
    });
  }

  public void beginPurchase(String productId, final Continuation<Boolean> callback) {
    if (billingClient == null || !billingClient.isReady()) {
      callback.go("No store available.", null);
      return;
    }
    getSkuDetails(productId, (error, details) -> {
      if (details == null) {
        callback.go(error, null);
        return;
      }
      BillingFlowParams flowParams = BillingFlowParams.newBuilder()
        .setSkuDetails(details)
        .build();
      // The callback gets no error and false, not an outcome; the purchase itself surfaces later
      // through purchasesUpdatedListener and purchaseCallback.
      billingClient.launchBillingFlow(activity, flowParams);
      // *Assume* that the async callback will be called later:
      callback.go(null, false);
    });
  }

  /**
   * Looks up a single in-app product and calls the callback once, with either an error text or the
   * product details.
   */
  private void getSkuDetails(String productId, Continuation<SkuDetails> callback) {
    if (billingClient == null || !billingClient.isReady()) {
      callback.go("No store available.", null);
      return;
    }
    try {
      SkuDetailsParams params = SkuDetailsParams.newBuilder()
        .setSkusList(Arrays.asList(new String[]{productId}))
        .setType(BillingClient.SkuType.INAPP)
        .build();
      billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
          // A null or empty list is reported as an error even when the response code is OK, in
          // which case the text is "ok", plus any debug message.
          if (skuDetailsList == null || skuDetailsList.size() == 0) {
            String description = describeBillingResult(billingResult);
            callback.go(description, null);
          } else {
            // Only one SKU was requested, so the first entry is the match.
            callback.go(null, skuDetailsList.get(0));
          }
        }
      });
    } catch (Exception ex) {
      Log.w(LOG_TAG, ex);
      callback.go(ex.getMessage(), null);
    }
  }

  /**
   * Keeps only PURCHASED items and acknowledges each one before reporting. For example, [A
   * purchased, B pending] acknowledges A and reports ["A"]; a list holding only pending items
   * produces no callback.
   */
  private void deliverPurchases(List<Purchase> purchases) {
    List<String> purchased = new ArrayList<>();
    for (Purchase purchase : purchases) {
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        acknowledgePurchase(purchase);
        purchased.add(purchase.getSku());
      }
    }
    if (purchased.size() > 0) {
      purchaseCallback.go(null, purchased.toArray(new String[0]));
    }
  }

  private void acknowledgePurchase(Purchase purchase) {
    // Play refunds purchases left unacknowledged, so each purchased item passes through here; this
    // check avoids repeat requests for ones already handled.
    if (purchase.isAcknowledged()) {
      return;
    }
    AcknowledgePurchaseParams acknowledgePurchaseParams =
      AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchase.getPurchaseToken())
        .build();
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
      @Override
      public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Don't really care about the result here...
      }
    };

    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
  }

  /**
   * Maps a response code to a short phrase, leaving "unknown error" for any unlisted code.
   * USER_CANCELED with an empty debug message gives "cancelled"; SERVICE_TIMEOUT with debug
   * message "x" gives "service timeout: x".
   */
  private static String describeBillingResult(BillingResult result) {
    String rc = "unknown error";
    switch (result.getResponseCode()) {
      case BillingClient.BillingResponseCode.OK: rc = "ok"; break;
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: rc = "billing unavailable"; break;
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: rc = "service unavailable"; break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR: rc = "developer error"; break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: rc = "item already owned"; break;
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: rc = "item not owned"; break;
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: rc = "item unavailable"; break;
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: rc = "service disconnected"; break;
      case BillingClient.BillingResponseCode.SERVICE_TIMEOUT: rc = "service timeout"; break;
      case BillingClient.BillingResponseCode.USER_CANCELED: rc = "cancelled"; break;
      case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: rc = "feature not supported"; break;
    }
    // The null check comes before length() so that a missing debug message adds nothing.
    if (result.getDebugMessage() != null && result.getDebugMessage().length() > 0) {
      rc += ": " + result.getDebugMessage();
    }
    return rc;
  }

}
