/*
 * Ignores the requested time span and forceReload, and answers every load from memory; the real
 * Leaderboards is an interface whose loads query the games server.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' leaderboards, kept in memory: the player's best score on each
 * leaderboard, and other players' entries, each a friend's or not, which only addEntry (a
 * test's call) adds. Only all-time scores are kept. Loads fail when the client is not connected.
 */
public class Leaderboards {
	public static final class LeaderboardMetadataResult {
		private final Status status;
		private final LeaderboardBuffer leaderboards;

		LeaderboardMetadataResult(Status status, LeaderboardBuffer leaderboards) {
			this.status = status;
			this.leaderboards = leaderboards;
		}

		public Status getStatus() {
			return status;
		}

		public LeaderboardBuffer getLeaderboards() {
			return leaderboards;
		}

		public void release() {
			leaderboards.release();
		}
	}

	public static final class LoadPlayerScoreResult {
		private final Status status;
		private final LeaderboardScore score;

		LoadPlayerScoreResult(Status status, LeaderboardScore score) {
			this.status = status;
			this.score = score;
		}

		public Status getStatus() {
			return status;
		}

		/** Null when the player has no score on that leaderboard. */
		public LeaderboardScore getScore() {
			return score;
		}
	}

	private static final class Entry {
		final String leaderboardId;
		final long score;
		final boolean friend;

		Entry(String leaderboardId, long score, boolean friend) {
			this.leaderboardId = leaderboardId;
			this.score = score;
			this.friend = friend;
		}
	}

	private final Map<String, Long> playerScores = new HashMap<>();
	private final List<Entry> otherEntries = new ArrayList<>();

	public void clear() {
		playerScores.clear();
		otherEntries.clear();
	}

	/** Another player's entry. */
	public void addEntry(String leaderboardId, long score, boolean friend) {
		otherEntries.add(new Entry(leaderboardId, score, friend));
	}

	/** The player's best score on that leaderboard, or null. */
	public Long getPlayerScore(String leaderboardId) {
		return playerScores.get(leaderboardId);
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Long best = playerScores.get(leaderboardId);
		if (best == null || score > best) {
			playerScores.put(leaderboardId, score);
		}
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent(Games.ACTION_SHOW_LEADERBOARD).putExtra(Games.EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	private static Status statusOf(GoogleApiClient client) {
		return client.isConnected() ? new Status(ConnectionResult.SUCCESS, null)
				: new Status(ConnectionResult.SIGN_IN_REQUIRED, "not signed in");
	}

	/** The other players' entries on that leaderboard in the collection, which for social holds only friends. */
	private List<Entry> entriesOf(String leaderboardId, int collection) {
		List<Entry> entries = new ArrayList<>();
		for (Entry e : otherEntries) {
			if (e.leaderboardId.equals(leaderboardId) && (collection == LeaderboardVariant.COLLECTION_PUBLIC || e.friend)) {
				entries.add(e);
			}
		}
		return entries;
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection) {
		Status status = statusOf(client);
		Long best = playerScores.get(leaderboardId);
		LeaderboardScore score = null;
		if (status.isSuccess() && best != null) {
			// Rank is one plus the entries strictly above the best, so best 50 against others 80,
			// 50 and 30 ranks 2, with the tie sharing it.
			long rank = 1;
			for (Entry e : entriesOf(leaderboardId, leaderboardCollection)) {
				if (e.score > best) {
					++rank;
				}
			}
			score = new LeaderboardScore(best, rank);
		}
		return new PendingResult<>(new LoadPlayerScoreResult(status, score));
	}

	/** Each leaderboard that holds entries, with its all-time public and social variants. */
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
		Status status = statusOf(client);
		List<Leaderboard> leaderboards = new ArrayList<>();
		if (status.isSuccess()) {
			Set<String> ids = new LinkedHashSet<>(playerScores.keySet());
			for (Entry e : otherEntries) {
				ids.add(e.leaderboardId);
			}
			for (String id : ids) {
				boolean hasPlayer = playerScores.containsKey(id);
				// numScores counts the matching entries plus the player, e.g. two public entries
				// and a score give 3; only leaderboards that hold scores are listed, unlike the
				// real call, which lists each one configured for the game.
				int player = hasPlayer ? 1 : 0;
				List<LeaderboardVariant> variants = new ArrayList<>();
				for (int collection : new int[]{LeaderboardVariant.COLLECTION_PUBLIC, LeaderboardVariant.COLLECTION_SOCIAL}) {
					variants.add(new LeaderboardVariant(LeaderboardVariant.TIME_SPAN_ALL_TIME, collection,
							entriesOf(id, collection).size() + player, hasPlayer));
				}
				leaderboards.add(new Leaderboard(id, variants));
			}
		}
		return new PendingResult<>(new LeaderboardMetadataResult(status, new LeaderboardBuffer(leaderboards)));
	}
}
