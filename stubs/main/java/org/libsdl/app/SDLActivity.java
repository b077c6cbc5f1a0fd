package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for SDL's activity, which on a phone loads the game's native library and runs it.
 * It keeps only what the game's Java side uses: the context, and the command queue that hands
 * commands from the game's thread to the UI thread.
 */
public class SDLActivity extends Activity {
	private final Handler commandHandler = new Handler(Looper.getMainLooper());

	public Context getContext() {
		return this;
	}

	/** Receives, on the UI thread, each command that SDL itself doesn't handle. */
	protected boolean onUnhandledMessage(int command, Object param) {
		return false;
	}

	void sendCommand(final int command, final Object data) {
		// Passes every command on, even SDL's own.
		commandHandler.post(() -> onUnhandledMessage(command, data));
	}
}
