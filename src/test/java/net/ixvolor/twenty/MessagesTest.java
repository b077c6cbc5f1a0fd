/*
 * Drives the UI helpers the native side calls: message boxes, toasts, opening links and mail, and
 * sounds. It checks what Android shows or starts and which replies go back as native calls. A
 * message box is built in three steps, create, then add each button, then show, and the dialog
 * appears only after the main looper idles.
 */
package net.ixvolor.twenty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioPlaybackConfiguration;
import android.view.Gravity;
import android.widget.Toast;

import net.ixvolor.shadows.ShadowAssetSoundPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class MessagesTest extends TwentyTestBase {
	/**
	 * Button i gets id 10 + i, so reply ids name the pressed button: "No", the second button,
	 * replies 11.
	 */
	private AlertDialog showMessageBox(String title, String message, String... buttons) {
		activity.createMessageBox(title, message);
		for (int i = 0; i < buttons.length; i++) {
			activity.addMessageBoxButton(buttons[i], 10 + i);
		}
		activity.showMessageBox();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void messageBoxWithTwoButtons() throws Exception {
		launchAndSettle();
		AlertDialog dialog = showMessageBox("Title", "Message", "Yes", "No");
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		// With two buttons, the first becomes the positive button and the second the negative.
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Collections.singletonList("sendMessageBoxReply(11)"), nativeCalls());
	}

	@Test
	public void messageBoxWithManyButtonsIsAList() throws Exception {
		launchAndSettle();
		AlertDialog dialog = showMessageBox("Title", "Pick one", "A", "B", "C");
		// With three buttons the dialog shows a list of items, and the message takes the title's
		// place.
		assertEquals("Pick one", shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList("A", "B", "C"), Arrays.asList(shadowOf(dialog).getItems()));
		// Clicking item 2, "C", replies 12, and the reply is recorded without an idle.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(Collections.singletonList("sendMessageBoxReply(12)"), nativeCalls());

		// When the message is empty, the list dialog keeps the given title.
		dialog = showMessageBox("Title", "", "A", "B", "C");
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void toast() throws Exception {
		launch();
		activity.showToast("Saved");
		idle();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// The toast is expected to be long and pinned to the top of the screen.
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.TOP, toast.getGravity());
	}

	@Test
	public void linksAndEmail() throws Exception {
		launch();
		activity.openURL("https://example.org/twenty");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/twenty", view.getDataString());

		// The address travels as the mailto URI's scheme-specific part, and the subject as
		// EXTRA_SUBJECT.
		activity.composeEmail("player@example.org", "Hello");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("player@example.org", mail.getData().getSchemeSpecificPart());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void sound() throws Exception {
		launch();
		// An asset that cannot be loaded gives sound id 0, so 0 is never a playable id.
		assertEquals(0, call("loadSound", "missing.wav"));
		int id = (Integer) call("loadSound", "beep.wav");
		assertNotEquals(0, id);
		assertTrue("the asset's descriptor is closed once loaded", ShadowCloseGuard.getErrors().isEmpty());
		call("playSound", id);
		// The asset is reopened only to get the path that ShadowAssetSoundPool.pathOf gives for
		// it, which is then matched against what was played.
		try (AssetFileDescriptor beep = activity.getAssets().openFd("beep.wav")) {
			assertTrue(shadowOf(activity.soundPool).wasPathPlayed(ShadowAssetSoundPool.pathOf(beep)));
		}
		// Destroying the activity must release its sound pool; the pool's state is read from its
		// mState field by reflection.
		controller.pause().stop().destroy();
		assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(activity.soundPool, "mState"));
	}
}
