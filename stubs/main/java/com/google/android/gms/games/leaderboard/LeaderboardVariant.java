/*
 * Keeps only span, collection, count and player flag; the real variant is an interface with more
 * getters.
 */
package com.google.android.gms.games.leaderboard;

/** Stand-in for Play Games' variant of a leaderboard: one time span of one collection. */
public class LeaderboardVariant {
	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_PUBLIC = 0;
	public static final int COLLECTION_SOCIAL = 1;
	public static final long NUM_SCORES_UNKNOWN = -1;

	private final int timeSpan;
	private final int collection;
	private final long numScores;
	private final boolean hasPlayerInfo;

	LeaderboardVariant(int timeSpan, int collection, long numScores, boolean hasPlayerInfo) {
		this.timeSpan = timeSpan;
		this.collection = collection;
		this.numScores = numScores;
		this.hasPlayerInfo = hasPlayerInfo;
	}

	public int getTimeSpan() {
		return timeSpan;
	}

	public int getCollection() {
		return collection;
	}

	public long getNumScores() {
		return numScores;
	}

	public boolean hasPlayerInfo() {
		return hasPlayerInfo;
	}
}
