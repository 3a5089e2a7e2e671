package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Captures on map01 (job 11): the infantry takes the neutral factory and the marines (placed
 * next to it through the save) the CPU's factory, each with the "factory captured" event screen
 * and the cell then drawn as the player's factory; the engineers take the CPU's HQ, which wins:
 * the win message screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void captureFactoriesThenTheHeadquarters() {
		p = Player.atTitle();
		p.newGame();
		// The marines (slot 3) move in the save from (2,4) to (11,3), next to the CPU's factory
		// (12,3); both cells are in stored row 4.
		p.saveAndQuit();
		SharedPreferences save = p.gamePrefs();
		save.edit().putInt("MapData[4][2]", save.getInt("MapData[4][2]", 0) | 0xff00)
				.putInt("MapData[4][11]", save.getInt("MapData[4][11]", 0) & ~0xff00 | 3 << 8)
				.putInt("UnitX[3]", save.getInt("UnitX[3]", 0) & ~0xff | 11).commit();
		p.continueGame();

		// Neutral factory (4,2), drawn yellow, taken by the infantry from (2,3).
		assertTrue(p.colour(p.cellX(4) - 16, p.cellY(4, 2) - 14, 222, 199, 74));
		capture(2, 3, 4, 2);

		// The CPU's factory (12,3), taken by the marines.
		p.device.drag(400, 160, 100, 160);
		p.check("view scrolled", () -> p.cellX(12) < 440);
		assertTrue(!p.colour(p.cellX(12) - 16, p.cellY(12, 3) - 14, 90, 150, 231));
		capture(11, 3, 12, 3);

		// The CPU's HQ (8,1), taken by the engineers from (5,0): the win message screen.
		p.device.drag(100, 160, 400, 160);
		p.check("view scrolled back", () -> get(p.main(), "mMapPositionX") == 0);
		p.moveUnit(5, 0, 8, 1);
		p.check("win message screen", () -> get(p.scene(), "ScStat") == 17 && get(p.scene(), "SubScStat") == 1
				&& p.colour(5, 5, 8, 8, 8) && whiteText());
	}

	/** Moves the unit onto the factory, sees the event screen, then the factory as the player's. */
	private void capture(int x1, int y1, int x2, int y2) {
		p.moveUnit(x1, y1, x2, y2);
		p.check("factory captured event", () -> get(p.scene(), "ScStat") == 14
				&& p.colour(20, 160, 41, 32, 16) && p.colour(5, 122, 231, 190, 57));
		p.waitPlayerTurn();
		p.check("player's factory", () -> p.colour(p.cellX(x2) - 16, p.cellY(x2, y2) - 14, 90, 150, 231));
	}

	/** Whether white text shows in the message lines' band (y 120 to 220). */
	private boolean whiteText() {
		int[] screen = p.device.screen();
		for (int i = 120 * 480; i < 220 * 480; i++) {
			if ((screen[i] & 0xffffff) == 0xffffff) {
				return true;
			}
		}
		return false;
	}
}
