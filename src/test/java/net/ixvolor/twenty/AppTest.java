/*
 * Checks the activity across its lifecycle. At start it delivers and acknowledges an owned
 * purchase and reports the leaderboard sign-in state. On stop it drops the games connection. It
 * reads language and night mode from the device configuration.
 */
package net.ixvolor.twenty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class AppTest extends TwentyTestBase {
	@Test
	public void startConnectsStoreAndGamesClient() throws Exception {
		Purchase gem = new Purchase("gem", "token-gem", Purchase.PurchaseState.PURCHASED, false);
		BillingClient.addPurchase(gem);
		launch();
		idle();
		assertEquals(Arrays.asList("purchasedProduct(gem)", "onLeaderboardsAuthenticationChanged()"), nativeCalls());
		assertTrue(gem.isAcknowledged());
		assertEquals(false, call("isAuthenticatedForLeaderboards"));
	}

	@Test
	public void stopDisconnectsGamesClient() throws Exception {
		Games.signIn();
		launch();
		idle();
		assertEquals(true, call("isAuthenticatedForLeaderboards"));
		controller.pause().stop();
		assertEquals(false, call("isAuthenticatedForLeaderboards"));
	}

	@Test
	public void deviceFacts() throws Exception {
		launch();
		assertEquals("en_US", activity.getUILanguage());
		assertFalse(activity.isNightMode());
		assertFalse(activity.isDarkMode());
	}

	@Test
	@Config(qualifiers = "fr-rFR-night")
	public void deviceFactsFromQualifiers() throws Exception {
		launch();
		assertEquals("fr_FR", activity.getUILanguage());
		assertTrue(activity.isNightMode());
		assertTrue(activity.isDarkMode());
	}
}
