package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static jp.obrivio.android.militarymadness.Player.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Losing a stage by being wiped out: in the CPU's phase its light tank destroys the player's last
 * unit; then the lose messages, game over and the title, with no progress stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoseTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void wipedOutLosesTheStage() {
		p = Player.atTitle();
		p.newGame();
		p.saveAndQuit();
		// The save keeps of the player's units (slots 0-9) only the medium tank next to the CPU
		// light tank, with 1 of its 8 troops.
		SharedPreferences prefs = p.gamePrefs();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("UnitExp[4]", prefs.getInt("UnitExp[4]", 0) & ~7).putInt("UnitGroup[4]", 1);
		for (int i = 0; i < 10; i++) {
			if (i == 4) {
				continue;
			}
			String cell = "MapData[" + (prefs.getInt("UnitY[" + i + "]", 0) & 255) + "]["
					+ (prefs.getInt("UnitX[" + i + "]", 0) & 255) + "]";
			if ((prefs.getInt("UnitFlag[" + i + "]", 0) & 0x700) == 0) {
				edit.putInt(cell, prefs.getInt(cell, 0) | 0xff00);
			}
			edit.putInt("UnitFlag[" + i + "]", 255);
		}
		edit.commit();
		p.continueGame();
		p.device.touch(440, 280);
		p.check("lose messages", () -> get(p.scene(), "ScStat") == 20
				&& get(p.scene(), "SubScStat") == 1
				&& p.count(100, 90, 280, 150, near(255, 0, 0)) > 500, 300000);
		assertEquals("the medium tank destroyed", 255, get(p.scene(), "UnitFlag", 4) & 255);
		p.device.touch(240, 160);
		p.check("game over", () -> get(p.scene(), "ScStat") == 21
				&& get(p.scene(), "SubScStat") == 1
				&& p.count(160, 150, 160, 30, near(255, 0, 0)) > 200);
		p.device.touch(240, 160);
		p.waitTitle();
		assertEquals(0, prefs.getInt("ClearedStage", -1));
		assertFalse(prefs.contains("mStageLevel[0]"));
	}
}
