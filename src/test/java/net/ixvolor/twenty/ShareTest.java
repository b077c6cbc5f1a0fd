/*
 * Checks how the activity shares. With a captured screenshot it sends a PNG stream served by
 * MemoryContentProvider; without one it sends plain text. For a platform whose app is installed,
 * it targets that app's package instead of going through a chooser.
 */
package net.ixvolor.twenty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;

import java.io.InputStream;

public class ShareTest extends TwentyTestBase {
	/**
	 * A general share is wrapped in a chooser. This helper fails if the next started activity is
	 * not a chooser, then unwraps the send intent from EXTRA_INTENT.
	 */
	private Intent sharedIntent() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareScreenshot() throws Exception {
		launch();
		int[] pixels = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
		// Red comes first and white last, so the corners (0,0) and (1,1) hold red and white
		// whichever way the rows run; only those two pixels are checked after the PNG round trip.
		activity.captureShareScreenshot(pixels, 2, 2);
		activity.share(0, "text", "link");
		Intent send = sharedIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(MemoryContentProvider.CONTENT_URI, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The text and link are joined with one space.
		assertEquals("text link", send.getStringExtra(Intent.EXTRA_TEXT));
		Bitmap shared;
		try (InputStream in = activity.getContentResolver().openInputStream(MemoryContentProvider.CONTENT_URI)) {
			shared = BitmapFactory.decodeStream(in);
		}
		assertEquals(Color.RED, shared.getPixel(0, 0));
		assertEquals(Color.WHITE, shared.getPixel(1, 1));

		// Once the image is cleared, the same share sends text/plain with no stream.
		activity.clearShareImage();
		activity.share(0, "text", "link");
		send = sharedIntent();
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareToAnInstalledApp() throws Exception {
		launch();
		// Platform 1 becomes available only when the package manager resolves a text/plain send to
		// an app with that package.
		assertFalse(activity.isSharePlatformAvailable(1));
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		assertTrue(activity.isSharePlatformAvailable(1));
		assertFalse(activity.isSharePlatformAvailable(2));

		activity.share(1, "text", "link");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android", send.getPackage());
		// Platform 2 has no matching app, so its share goes through the chooser with no package
		// set.
		activity.share(2, "text", "link");
		assertNull(sharedIntent().getPackage());
	}
}
