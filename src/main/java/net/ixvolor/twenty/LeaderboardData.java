/*
 * Mutable record of one leaderboard query; player score and rank default to zero.
 */
package net.ixvolor.twenty;

public class LeaderboardData {
	public String leaderboardId;
	public boolean friendsOnly;
	public int requestId;
	public long playerScore = 0;
	public long playerRank = 0;
	public long totalScores;
}
