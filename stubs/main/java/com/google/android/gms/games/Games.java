package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play Games services, which Maven Central doesn't serve. It holds one player
 * account in memory, signed out at first: only signIn, the test's call in the place of the player
 * on the sign-in screen, signs it in. The games screens are Intents with the actions below.
 */
public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final Leaderboards Leaderboards = new Leaderboards();

	private static boolean signedIn = false;
	private static final Set<String> unlockedAchievements = new HashSet<>();

	private Games() {
	}

	/** Signs the player out and forgets their achievements, scores and the other players' entries. */
	public static void resetAccount() {
		signedIn = false;
		unlockedAchievements.clear();
		Leaderboards.clear();
	}

	public static void signIn() {
		signedIn = true;
	}

	public static boolean isSignedIn() {
		return signedIn;
	}

	public static boolean isUnlocked(String achievementId) {
		return unlockedAchievements.contains(achievementId);
	}

	public static Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	public static void signOut(GoogleApiClient client) {
		signedIn = false;
		client.disconnect();
	}

	public static final class AchievementsApi {
		private AchievementsApi() {
		}

		public void unlock(GoogleApiClient client, String achievementId) {
			// Unlocks even when the client is not connected; Play Games requires a connected
			// client.
			unlockedAchievements.add(achievementId);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}
	}
}
