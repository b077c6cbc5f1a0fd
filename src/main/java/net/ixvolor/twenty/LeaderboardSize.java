/*
 * Holds a leaderboard's global and friend sizes, both starting at -1.
 */
package net.ixvolor.twenty;

public class LeaderboardSize {
	public String leaderboardId;
	public long globalSize = -1, friendSize = -1;
}
