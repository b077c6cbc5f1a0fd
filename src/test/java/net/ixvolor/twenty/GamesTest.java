/*
 * Exercises game sign-in, achievements and leaderboards. It calls the private methods the native
 * side uses through call(), and feeds screen results back with receiveResult or onActivityResult.
 * It then reads the native callbacks that were recorded. Each test signs the account in through
 * Games before the activity is made to look at it: at start, on a sign-in click or on a sign-in
 * result.
 */
package net.ixvolor.twenty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

public class GamesTest extends TwentyTestBase {
	/**
	 * The request code the sign-in screen is expected to use; results carrying it are treated as
	 * sign-in outcomes.
	 */
	private static final int RC_SIGN_IN = 9001;

	/** Launches the app with the player signed in and the games client connected. */
	private void launchSignedIn() throws Exception {
		Games.signIn();
		launchAndSettle();
	}

	private String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signIn() throws Exception {
		launchAndSettle();
		call("signInClicked");
		idle();
		// The sign-in click is expected to start the sign-in screen for a result. No screen
		// actually runs, so its result is fed back by hand below.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RC_SIGN_IN, screen.requestCode);
		assertEquals(Games.ACTION_SIGN_IN, screen.intent.getAction());

		// Signing the account in before sending RESULT_OK stands for the screen succeeding. The
		// activity must then report exactly one authentication change.
		Games.signIn();
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(Collections.singletonList("onLeaderboardsAuthenticationChanged()"), nativeCalls());
		assertEquals(true, call("isAuthenticatedForLeaderboards"));
	}

	@Test
	public void failedSignInShowsItsAlert() throws Exception {
		launch();
		// Each result code pairs with the alert text at the same index, so a cancelled screen is
		// expected to show the same text as a failed sign-in.
		int[] results = {GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, GamesActivityResultCodes.RESULT_LICENSE_FAILED,
				GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, Activity.RESULT_CANCELED};
		String[] alerts = {"Failed to sign in.", "You do not have a valid license.", "???", "Failed to sign in."};
		for (int i = 0; i < results.length; i++) {
			call("onActivityResult", RC_SIGN_IN, results[i], null);
			assertEquals(alerts[i], latestAlertMessage());
		}
		assertEquals(false, call("isAuthenticatedForLeaderboards"));
	}

	@Test
	public void signOutCancelsPendingRequests() throws Exception {
		launchSignedIn();
		Games.Leaderboards.addEntry("board", 10, false);
		activity.requestLeaderboardScore(7, "board", false);
		// The lowercase c matches the activity's own method name, because call matches names
		// exactly.
		call("signOutclicked");
		assertEquals(false, call("isAuthenticatedForLeaderboards"));
		idle();
		// After idling no callback has been recorded; the cancelled request's callback is expected
		// only once signOutclicked runs a second time.
		assertTrue(nativeCalls().isEmpty());
		call("signOutclicked");
		assertEquals(Collections.singletonList("onRequestLeaderboardScoreComplete(7, board, false, null, request cancelled)"),
				nativeCalls());
	}

	@Test
	public void achievements() throws Exception {
		launch();
		// A report made while signed out must not unlock the achievement; the same report after
		// the sign-in click does.
		call("reportAchievement", "first-win");
		assertFalse(Games.isUnlocked("first-win"));
		Games.signIn();
		call("signInClicked");
		idle();
		call("reportAchievement", "first-win");
		assertTrue(Games.isUnlocked("first-win"));

		call("displayAchievements");
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9101, screen.requestCode);
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
	}

	@Test
	public void leaderboards() throws Exception {
		launch();
		// The score sent while signed out is expected to go unrecorded. Of the later 50 and 40,
		// the stored score is 50, so the lower score does not replace it.
		call("submitScore", "board", 30);
		assertNull(Games.Leaderboards.getPlayerScore("board"));
		Games.signIn();
		call("signInClicked");
		idle();
		call("submitScore", "board", 50);
		call("submitScore", "board", 40);
		assertEquals(Long.valueOf(50), Games.Leaderboards.getPlayerScore("board"));
		assertEquals(true, call("isLeaderboardsSupported"));

		call("displayLeaderboard", "board");
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9201, screen.requestCode);
		assertEquals("board", screen.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));

		nativeCalls().clear();
		// A reconnect-required result from the leaderboard screen must sign the activity out and
		// report one change. The calls are cleared first so that only this change is checked.
		shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals(false, call("isAuthenticatedForLeaderboards"));
		assertEquals(Collections.singletonList("onLeaderboardsAuthenticationChanged()"), nativeCalls());
	}

	@Test
	public void scoreRequests() throws Exception {
		launchSignedIn();
		call("submitScore", "board", 50);
		// Worked example with the player's score of 50. With false, all board entries plus the
		// player rank 80, 50, 40, 10, giving rank 2 of 4. With true, only the true entries plus
		// the player rank 50, 40, 10, giving rank 1 of 3. "other" has one entry and no player
		// score, giving -1 with total 1. "missing" has no entries at all, so its total is -1 too.
		Games.Leaderboards.addEntry("board", 80, false);
		Games.Leaderboards.addEntry("board", 40, true);
		Games.Leaderboards.addEntry("board", 10, true);
		Games.Leaderboards.addEntry("other", 5, false);
		activity.requestLeaderboardScore(1, "board", false);
		activity.requestLeaderboardScore(2, "board", true);
		activity.requestLeaderboardScore(3, "other", false);
		activity.requestLeaderboardScore(4, "missing", false);
		idle();
		assertEquals(Arrays.asList(
				"onRequestLeaderboardScoreComplete(1, board, false, score=50 rank=2 total=4, null)",
				"onRequestLeaderboardScoreComplete(2, board, true, score=50 rank=1 total=3, null)",
				"onRequestLeaderboardScoreComplete(3, other, false, score=-1 rank=-1 total=1, null)",
				"onRequestLeaderboardScoreComplete(4, missing, false, score=-1 rank=-1 total=-1, null)"), nativeCalls());
	}

	@Test
	public void scoreRequestWhenSignedOutFails() throws Exception {
		launchAndSettle();
		// Signed out, the request still completes rather than being dropped, with a null score and
		// an error text.
		activity.requestLeaderboardScore(1, "board", false);
		idle();
		assertEquals(Collections.singletonList(
				"onRequestLeaderboardScoreComplete(1, board, false, null, Failed to load leaderboard score (not signed in))"),
				nativeCalls());
	}
}
