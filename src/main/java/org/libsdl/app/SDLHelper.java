package org.libsdl.app;

/**
 * Lets the game's own classes queue a command for SDL's UI thread, whose sendCommand is
 * package-private.
 */
public class SDLHelper {
	/**
	 * Lives in SDL's package only so that it can reach sendCommand.
	 */
	public static void sendCommand(SDLActivity activity, int command, Object data) {
		activity.sendCommand(command, data);
	}
}
