package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The options screen (job 4), from the title and from the in-game system menu: sound on/off, the
 * volume by the slider and by the -/+ buttons, OK stores the settings, back restores the values
 * copied on entry and stores nothing. The screen shows the chosen sound button ringed and the
 * slider knob (orange, centre at x = offset + 254).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void titleOptionsStoreOnOkAndRestoreOnBack() {
		p = Player.atTitle();
		openFromTitle();
		shows("sound on, volume 70", true, 70);

		p.device.touch(376, 79);
		p.device.drag(300, 160, 360, 160);
		shows("sound off, knob dragged to 360", false, 111);
		p.device.touch(216, 160);
		shows("one step down", false, 97);
		p.device.touch(240, 265);
		p.waitTitle();
		SharedPreferences prefs = p.gamePrefs();
		assertEquals(1, prefs.getInt("SoundCtrl", 0));
		assertEquals(97, prefs.getInt("SoundVolumeOfs", 0));
		assertEquals(97 / 14.0f, prefs.getFloat("SoundVolume", 0), 0.01f);
		assertEquals(0, prefs.getInt("Option", 1) & 1);

		openFromTitle();
		shows("the stored settings", false, 97);
		p.device.touch(436, 160);
		p.device.touch(265, 79);
		shows("sound on, one step up", true, 111);
		p.device.touch(37, 290);
		p.waitTitle();
		assertEquals(97, get(p.main(), "mVolumeCtrlOfs"));
		assertEquals(97, p.gamePrefs().getInt("SoundVolumeOfs", 0));
		assertEquals(0, p.gamePrefs().getInt("Option", 1) & 1);
		openFromTitle();
		shows("the settings before back", false, 97);
	}

	@Test
	public void inGameOptionsReturnToTheSystemMenu() {
		p = Player.atTitle();
		p.newGame();
		p.systemMenu();
		openFromMenu();
		shows("sound on, volume 70", true, 70);
		p.device.touch(436, 160);
		shows("one step up", true, 84);
		p.device.touch(37, 290);
		backAtMenu();
		assertEquals(70, get(p.main(), "mVolumeCtrlOfs"));
		assertTrue(p.gamePrefs() == null || !p.gamePrefs().contains("SoundVolumeOfs"));

		openFromMenu();
		shows("volume 70 again", true, 70);
		p.device.touch(216, 160);
		p.device.touch(240, 265);
		backAtMenu();
		assertEquals(56, p.gamePrefs().getInt("SoundVolumeOfs", 0));
		assertEquals(1, p.gamePrefs().getInt("Option", 0) & 1);
	}

	/** Title entry 3, then waits until the options screen takes input. */
	private void openFromTitle() {
		p.device.touch(356, 259);
		p.check("options", () -> get(p.scene(), "ScStat") == 3 && get(p.main(), "mProcStat") == 1);
	}

	/** The system menu's options button, then waits until the options screen takes input. */
	private void openFromMenu() {
		p.device.touch(240, 120);
		p.check("options", () -> get(p.scene(), "ScStat") == 100 && get(p.main(), "mProcStat") == 1);
	}

	/** Waits for the system menu over the map again (its window and its lower bar). */
	private void backAtMenu() {
		p.check("system menu", () -> get(p.scene(), "ScStat") == 50 && get(p.scene(), "NextScStat") == -1
				&& p.colour(160, 230, 41, 48, 74) && p.colour(10, 290, 24, 36, 165));
	}

	/** Waits until the screen rings ON (or OFF) and shows the knob at the offset. */
	private void shows(String what, boolean on, int offset) {
		p.check(what, () -> ring(265) == on && ring(376) == !on && p.colour(offset + 254, 158, 247, 150, 33));
		assertEquals(what, offset, get(p.main(), "mVolumeCtrlOfs"));
	}

	/** Whether the yellow ring is drawn over the top of the button centred at x. */
	private boolean ring(int x) {
		return p.colour(x, 46, 255, 207, 0);
	}
}
