package com.google.android.gms.games.leaderboard;

/** Stand-in for Play Games' score of a player on a leaderboard, with its rank. */
public class LeaderboardScore {
	private final long rawScore;
	private final long rank;

	LeaderboardScore(long rawScore, long rank) {
		this.rawScore = rawScore;
		this.rank = rank;
	}

	public long getRawScore() {
		return rawScore;
	}

	public long getRank() {
		return rank;
	}
}
