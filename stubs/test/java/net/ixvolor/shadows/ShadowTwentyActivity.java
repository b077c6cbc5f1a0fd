/*
 * Under Robolectric, the listed TwentyActivity callbacks only append a line to calls instead of
 * running native code.
 */
package net.ixvolor.shadows;

import net.ixvolor.twenty.LeaderboardData;
import net.ixvolor.twenty.TwentyActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native (C++) side, which this repository doesn't hold: it receives
 * TwentyActivity's native callbacks and records each call with its arguments, in order, as a line
 * such as "purchasedProduct(gem)".
 */
@Implements(TwentyActivity.class)
public class ShadowTwentyActivity extends ShadowActivity {
	public static final List<String> calls = new ArrayList<>();

	private static void record(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			// A null argument appears as null, so onBillingActionComplete(null) records exactly
			// that line.
			line.append(i > 0 ? ", " : "").append(args[i]);
		}
		calls.add(line.append(')').toString());
	}

	@Implementation
	protected static void sendMessageBoxReply(int id) {
		record("sendMessageBoxReply", id);
	}

	@Implementation
	protected static void onBillingActionComplete(String error) {
		record("onBillingActionComplete", error);
	}

	@Implementation
	protected static void onPriceData(String productId, String localisedPrice) {
		record("onPriceData", productId, localisedPrice);
	}

	@Implementation
	protected static void purchasedProduct(String productId) {
		record("purchasedProduct", productId);
	}

	@Implementation
	protected void onLeaderboardsAuthenticationChanged() {
		record("onLeaderboardsAuthenticationChanged");
	}

	@Implementation
	protected void onRequestLeaderboardScoreComplete(int requestId, String leaderboardId, boolean friendsOnly,
			LeaderboardData data, String error) {
		String fields = data == null ? null
				: "score=" + data.playerScore + " rank=" + data.playerRank + " total=" + data.totalScores;
		record("onRequestLeaderboardScoreComplete", requestId, leaderboardId, friendsOnly, fields, error);
	}
}
