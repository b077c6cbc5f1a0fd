package net.ixvolor.twenty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class StoreTest extends TwentyTestBase {
	@Test
	public void ownedPurchasesAreDeliveredOnStartResumeAndCheck() throws Exception {
		Purchase gem = new Purchase("gem", "token-gem", Purchase.PurchaseState.PURCHASED, false);
		BillingClient.addPurchase(gem);
		// This pending purchase is expected never to be delivered; only the PURCHASED gem reaches
		// purchasedProduct.
		BillingClient.addPurchase(new Purchase("coin", "token-coin", Purchase.PurchaseState.PENDING, false));
		launch();
		idle();
		// The leaderboard callback made at start is removed so that only store calls remain.
		nativeCalls().remove("onLeaderboardsAuthenticationChanged()");
		assertEquals(Collections.singletonList("purchasedProduct(gem)"), nativeCalls());
		assertTrue(gem.isAcknowledged());

		// Resume and the explicit check each deliver gem again, making three deliveries in all:
		// start, resume and check.
		controller.pause().resume();
		call("checkPurchases");
		assertEquals(Collections.nCopies(3, "purchasedProduct(gem)"), nativeCalls());
	}

	@Test
	public void priceData() throws Exception {
		BillingClient.addProduct("gem", "$0.99");
		launchAndSettle();
		call("updatePriceData", "gem");
		call("updatePriceData", "unknown");
		idle();
		assertEquals(Arrays.asList("onPriceData(gem, $0.99)", "onBillingActionComplete(null)",
				"onBillingActionComplete(ok)"), nativeCalls());
	}

	@Test
	public void purchase() throws Exception {
		BillingClient.addProduct("gem", "$0.99");
		BillingClient.addProduct("coin", "$0.10");
		launch();
		call("beginPurchase", "gem");
		// No idle has run yet, and startConnection posts its answer, so the client is not ready
		// and the purchase fails at once.
		assertEquals(Collections.singletonList("onBillingActionComplete(No store available.)"), nativeCalls());
		idle();
		nativeCalls().clear();

		BillingClient.payNextBillingFlow();
		call("beginPurchase", "gem");
		idle();
		assertEquals(Arrays.asList("onBillingActionComplete(null)", "purchasedProduct(gem)"), nativeCalls());
		assertTrue(BillingClient.getAccountPurchases().get(0).isAcknowledged());

		nativeCalls().clear();
		// coin's flow is unpaid, so it ends USER_CANCELED. gem is already owned, so it ends
		// ITEM_ALREADY_OWNED, which still delivers gem, and the account keeps its single purchase.
		call("beginPurchase", "coin");
		call("beginPurchase", "gem");
		idle();
		assertEquals(Arrays.asList("onBillingActionComplete(null)", "onBillingActionComplete(null)",
				"purchasedProduct(gem)"), nativeCalls());
		assertEquals(1, BillingClient.getAccountPurchases().size());
	}

	@Test
	public void storeFacts() throws Exception {
		launch();
		assertEquals("Google Play", activity.getStoreName());
		assertEquals(false, call("canRestorePurchase"));
		activity.openURL("rate://");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=net.ixvolor.twenty", intent.getDataString());
	}
}
