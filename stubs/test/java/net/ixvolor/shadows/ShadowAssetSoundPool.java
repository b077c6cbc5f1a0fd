package net.ixvolor.shadows;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Stand-in for the audio device's loading of a sound from an asset, which Robolectric's
 * ShadowSoundPool lacks. The sound is known by its place in the packed assets, so that its
 * playbacks show through wasPathPlayed(pathOf(descriptor)).
 */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
	public static String pathOf(AssetFileDescriptor descriptor) {
		return "asset@" + descriptor.getStartOffset() + "+" + descriptor.getLength();
	}

	@Implementation
	protected int load(AssetFileDescriptor descriptor, int priority) {
		// Reads no audio, only the offset and length.
		return load(pathOf(descriptor), priority);
	}
}
