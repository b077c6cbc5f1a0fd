package com.google.android.gms.games.leaderboard;

import java.util.List;

/** Stand-in for Play Games' leaderboard summary: its id and its variants. */
public class Leaderboard {
	private final String leaderboardId;
	private final List<LeaderboardVariant> variants;

	Leaderboard(String leaderboardId, List<LeaderboardVariant> variants) {
		this.leaderboardId = leaderboardId;
		this.variants = variants;
	}

	public String getLeaderboardId() {
		return leaderboardId;
	}

	public List<LeaderboardVariant> getVariants() {
		return variants;
	}
}
