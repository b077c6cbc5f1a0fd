package net.ixvolor.twenty;

import org.junit.Test;

/** The README's start: launches the app under Robolectric and prints what it did. */
public class AppStart extends TwentyTestBase {
	@Test
	public void start() throws Exception {
		// launch leaves the main looper unrun; idle delivers the start's posted answers before
		// they are printed.
		launch();
		idle();
		System.out.println("store: " + activity.getStoreName());
		System.out.println("UI language: " + activity.getUILanguage());
		System.out.println("night mode: " + activity.isNightMode());
		System.out.println("signed in to leaderboards: " + call("isAuthenticatedForLeaderboards"));
		for (String line : nativeCalls()) {
			System.out.println("native call: " + line);
		}
	}
}
