package com.google.android.gms.games.leaderboard;

import java.util.List;

/** Stand-in for Play Games' buffer of leaderboards; release empties it. */
public class LeaderboardBuffer {
	private final List<Leaderboard> leaderboards;

	LeaderboardBuffer(List<Leaderboard> leaderboards) {
		this.leaderboards = leaderboards;
	}

	public int getCount() {
		return leaderboards.size();
	}

	public Leaderboard get(int position) {
		return leaderboards.get(position);
	}

	public void release() {
		leaderboards.clear();
	}
}
