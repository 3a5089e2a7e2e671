package jp.obrivio.android.militarymadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;

import jp.obrivio.android.lib.LibSound;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 16: pausing mid-stage stops the game thread and the music and saves the instance state
 * (MilitaryMadness.onSaveInstanceState) without a hang; resuming brings back the thread, the
 * stage's music (MapScene.Resume) and the input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void pauseAndResumeMidStage() {
		p = Player.atTitle();
		p.newGame();
		p.check("the stage's music", () -> playing(music()));
		MediaPlayer before = music();
		int track = Player.get(LibSound.getInstance(), "mBgmId");

		Bundle state = pauseWithin(30000);
		Bundle saved = state.getBundle("MilitaryMadness");
		assertNotNull("no MilitaryMadness bundle", saved);
		assertEquals("mSystemSwitch saved", 2, saved.getInt("mSystemSwitch", -1));
		int frames = p.device.frames();
		p.device.waitMs(1000);
		assertEquals("frames posted while paused", frames, p.device.frames());
		assertEquals("music while paused", ShadowMediaPlayer.State.END, shadowOf(before).getState());

		p.device.resume();
		p.check("frames posted again", () -> p.device.frames() > frames + 5);
		p.check("the stage's music again", () -> music() != null && playing(music())
				&& Player.get(LibSound.getInstance(), "mBgmId") == track);
		assertNotSame("music player", before, music());
		// Input again: tapping the infantry selects it, and its status panel (a blue band from
		// y 256) shows over the map.
		assertFalse("status panel before the tap", p.blue(300, 258));
		p.tapCell(2, 3);
		p.check("the infantry's status panel", () -> p.blue(300, 258));
	}

	private static MediaPlayer music() {
		return (MediaPlayer) Player.field(LibSound.getInstance(), "mBgm");
	}

	private static boolean playing(MediaPlayer player) {
		return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	/**
	 * device.pause(), failing when it has not returned within ms: a watchdog stops this thread,
	 * since a busy wait in onSaveInstanceState cannot be interrupted.
	 */
	@SuppressWarnings("removal")
	private Bundle pauseWithin(long ms) {
		Thread test = Thread.currentThread();
		Object lock = new Object();
		boolean[] returned = {false};
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (lock) {
				if (!returned[0]) {
					test.stop();
				}
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		try {
			Bundle state = p.device.pause();
			synchronized (lock) {
				returned[0] = true;
			}
			watchdog.interrupt();
			return state;
		} catch (ThreadDeath e) {
			throw new AssertionError("pausing did not return within " + ms + " ms (the instance state save hangs)");
		}
	}
}
