/*
 * Drives LibSound through Robolectric's MediaPlayer and records each created player in order. The
 * test checks that requests wait for playSoundExec, that loop mode and volume are honoured, and
 * that a repeated loop request keeps the player. It also checks that stop and once-only play in
 * one frame are handled, and that destruct is repeatable and leaves no pending request.
 */
package jp.obrivio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.obrivio.android.militarymadness.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class LibSoundTest {

	private final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
	private Context ctx;
	private LibSound s;

	@Before
	public void setUp() {
		// Every source gets a 5000 ms length and no preparation delay, so create and start
		// succeed.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.add(mp));
		ctx = RuntimeEnvironment.getApplication();
		LibSound.destructInstance();
		s = LibSound.getInstance();
	}

	private void assertPlays(MediaPlayer mp, int id, boolean loop, float volume) {
		assertEquals(id, shadowOf(mp).getSourceResId());
		assertTrue(mp.isPlaying());
		assertEquals(loop, mp.isLooping());
		assertEquals(volume, shadowOf(mp).getLeftVolume(), 1e-6f);
		assertEquals(volume, shadowOf(mp).getRightVolume(), 1e-6f);
	}

	@Test
	public void loopOnceAndEffectRequestsReachTheMediaPlayerAtTheFrame() {
		// Volume 5 of 10 becomes 0.5 on each channel.
		s.setVolume(5);
		s.playBgm(R.raw.nec_b02);
		s.playSe(R.raw.se_01);
		assertTrue(created.isEmpty());
		s.playSoundExec(ctx);
		assertEquals(2, created.size());
		MediaPlayer bgm = created.get(0);
		assertPlays(bgm, R.raw.nec_b02, true, 0.5f);
		assertPlays(created.get(1), R.raw.se_01, false, 0.5f);

		// the looping track asked for again goes on
		s.playBgm(R.raw.nec_b02);
		s.playSoundExec(ctx);
		// Same id, still looping and playing, so no new player is made.
		assertEquals(2, created.size());
		assertTrue(bgm.isPlaying());

		// a jingle: stop the music, then play once
		s.stopBgm();
		// Stop and play in one frame: the stop runs first, then a once-only player is created at
		// the stored volume 10, giving 1.0.
		s.playBgm3(R.raw.nec_b13);
		s.setBgmVolume(10);
		s.playSoundExec(ctx);
		assertEquals(State.END, shadowOf(bgm).getState());
		MediaPlayer jingle = created.get(2);
		assertPlays(jingle, R.raw.nec_b13, false, 1.0f);
		s.setSeVolume(2);
		// The effect player still exists, so the new volume applies at once: 2 / 10 = 0.2.
		assertEquals(0.2f, shadowOf(created.get(1)).getLeftVolume(), 1e-6f);

		// the title's quit, then MilitaryMadnessMain.pause()
		s.stopBgm();
		s.stopSe();
		s.destruct();
		s.stopBgm();
		s.stopSe();
		// The second destruct finds no players and does nothing more.
		s.destruct();
		assertEquals(State.END, shadowOf(jingle).getState());
		assertEquals(State.END, shadowOf(created.get(1)).getState());
		s.playSoundExec(ctx);
		// destruct cleared every request, so no fourth player appears.
		assertEquals(3, created.size());
	}
}
