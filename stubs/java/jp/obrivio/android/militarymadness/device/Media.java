// Stands in for the device's media under Robolectric: every MediaPlayer data source plays as a
// one-hour sound.
package jp.obrivio.android.militarymadness.device;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * Robolectric's MediaPlayer accepts a data source only when it has media info for it; this hands
 * it the same info for every source, so MediaPlayer.create and the calls after it succeed.
 */
public class Media {

	/** The duration of every sound, in ms. */
	public static final int DURATION = 3600000;

	/** Installs the media info; Robolectric resets it before each test. */
	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
	}
}
