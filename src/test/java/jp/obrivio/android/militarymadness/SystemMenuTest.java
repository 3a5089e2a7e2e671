package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The in-game system menu (job 13), opened by the MENU key: back to the game closes it, surrender
 * asks first (no returns to the menu, yes leads through the defeat and game-over screens to the
 * title), and save and quit stores the game, shows its message and goes to the title, whose first
 * button then reads continue and brings the saved game back (a moved infantry at its new cell).
 * The menu's options button is played in OptionsTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMenuTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void backClosesAndSurrenderLeadsToTheTitle() {
		p = Player.atTitle();
		p.newGame();
		p.systemMenu();
		p.check("the menu over the map", this::menuShows);
		p.device.touch(183, 165);
		p.waitPlayerTurn();
		p.check("the map without the menu", () -> p.colour(10, 290, 148, 207, 99));

		p.systemMenu();
		p.device.touch(297, 165);
		p.check("the surrender window", () -> get(p.scene(), "ScStat") == 51
				&& p.colour(160, 125, 82, 36, 33) && !menuShows());
		p.device.touch(297, 149);
		p.check("the menu again", () -> get(p.scene(), "ScStat") == 50 && menuShows());
		p.device.touch(297, 165);
		p.check("the surrender window", () -> get(p.scene(), "ScStat") == 51 && get(p.main(), "mSysMenuProc") == 0);
		p.device.touch(183, 149);
		p.check("the defeat screen", () -> get(p.scene(), "ScStat") == 20 && get(p.scene(), "SubScStat") == 1
				&& red(150, 90, 180, 150));
		p.device.touch(240, 160);
		p.check("game over", () -> get(p.scene(), "ScStat") == 21 && get(p.scene(), "SubScStat") == 1
				&& red(180, 150, 120, 25) && !red(150, 90, 180, 50));
		p.device.touch(240, 160);
		p.waitTitle();
		assertTrue(p.gamePrefs() == null || p.gamePrefs().getInt("SaveData", 0) == 0);
	}

	@Test
	public void saveAndQuitThenContinueRestoresTheGame() {
		p = Player.atTitle();
		p.newGame();
		p.moveUnit(2, 3, 3, 3);
		p.waitPlayerTurn();
		p.check("infantry at (3,3), acted", this::movedShows);

		p.systemMenu();
		p.device.touch(240, 197);
		p.check("the saved message", () -> get(p.scene(), "ScStat") == 6 && p.colour(30, 300, 0, 105, 181));
		p.waitTitle();
		SharedPreferences prefs = p.gamePrefs();
		assertEquals(1, prefs.getInt("SaveData", 0));
		assertEquals(3, prefs.getInt("UnitX[0]", 0) & 255);
		assertEquals(4, prefs.getInt("UnitY[0]", 0) & 255);
		assertEquals(0, (prefs.getInt("MapData[4][3]", 0) >>> 8) & 255);
		assertEquals(255, (prefs.getInt("MapData[3][2]", 0) >>> 8) & 255);
		p.check("the continue label", () -> label(60) > 0.9f && label(0) < 0.6f);

		p.continueGame();
		p.check("infantry at (3,3), acted", this::movedShows);
		assertEquals(3, get(p.scene(), "UnitX", 0) & 255);
	}

	/** The menu window (148, 98, 184, 134) and the blue info bar along the bottom. */
	private boolean menuShows() {
		return p.colour(160, 230, 41, 48, 74) && p.colour(10, 290, 24, 36, 165);
	}

	/** The infantry drawn grey (acted) at (3,3) and the grass left at (2,3). */
	private boolean movedShows() {
		return p.colour(p.cellX(3), p.cellY(3, 3) - 10, 90, 97, 107)
				&& p.colour(p.cellX(2), p.cellY(2, 3) - 10, 148, 207, 99);
	}

	/** Whether the area holds red text. */
	private boolean red(int x, int y, int w, int h) {
		int[] screen = p.device.screen();
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				int c = screen[j * 480 + i];
				if (((c >> 16) & 255) > 200 && ((c >> 8) & 255) < 60 && (c & 255) < 60) {
					return true;
				}
			}
		}
		return false;
	}

	/** The share of the opaque pixels of label cell (u, 0, 60, 34) that title entry 0 shows. */
	private float label(int u) {
		Bitmap font = ((Bitmap[]) Player.field(p.main(), "img"))[87];
		int[] screen = p.device.screen();
		int opaque = 0;
		int same = 0;
		for (int v = 0; v < 34; v++) {
			for (int x = 0; x < 60; x++) {
				int c = font.getPixel(u + x, v);
				if ((c >>> 24) == 255) {
					opaque++;
					int s = screen[(224 + 15 + v) * 480 + 94 + 5 + x];
					if (Math.abs(((c >> 16) & 255) - ((s >> 16) & 255)) < 16
							&& Math.abs(((c >> 8) & 255) - ((s >> 8) & 255)) < 16
							&& Math.abs((c & 255) - (s & 255)) < 16) {
						same++;
					}
				}
			}
		}
		return same / (float) opaque;
	}
}
