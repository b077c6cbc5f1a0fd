package net.ixvolor.twenty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.Games;

import net.ixvolor.shadows.ShadowTwentyActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Starts the app as Android does, and calls TwentyActivity as the game's native side does. The
 * store and player accounts start empty and signed out, and no native call is recorded yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TwentyTestBase {
	protected ActivityController<? extends Activity> controller;
	protected TwentyActivity activity;

	@Before
	public void resetAccounts() {
		// These accounts and the call log are static, so they would carry over between tests
		// unless reset here.
		ShadowTwentyActivity.calls.clear();
		BillingClient.resetAccount();
		Games.resetAccount();
		MemoryContentProvider.fileData = null;
	}

	/** Creates, starts and resumes the manifest's launcher activity, without running the main looper. */
	protected TwentyActivity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// Launched through the manifest's launcher entry, as Android does; the cast below fails if
		// that is not a TwentyActivity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The main looper is not idled, so answers posted during the start wait for idle.
		controller = Robolectric.buildActivity(launcher, intent).create().start().resume();
		activity = (TwentyActivity) controller.get();
		return activity;
	}

	/** Launches, lets the start's answers arrive, and forgets the native calls they made. */
	protected void launchAndSettle() throws ClassNotFoundException {
		launch();
		idle();
		// Cleared only after idle, so the start's answers are not left in the log.
		nativeCalls().clear();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> nativeCalls() {
		return ShadowTwentyActivity.calls;
	}

	/** Calls a method of TwentyActivity, private ones too, as JNI does. */
	protected Object call(String name, Object... args) throws Exception {
		// Matches by name and argument count only, so overloads with the same count cannot be told
		// apart; primitive arguments are passed boxed.
		for (Method method : TwentyActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(activity, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
