package jp.obrivio.android.militarymadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 3, the title menu (TitleScene): new game (the opening story, then stage 1), continue a
 * game saved from the system menu, stage select from the stored progress, the help pages, and
 * quit. The menu's hit boxes are 70 x 70 from (94, 224), (151, 192), (264, 192), (321, 224) and
 * (423, 263).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void newGameTellsTheStoryThenStartsStageOne() {
		p = Player.atTitle();
		p.device.touch(129, 259);
		p.check("the story's first line", () -> Player.get(p.scene(), "ScStat") == 4
				&& Player.get(p.scene(), "SubScStat") == 1 && top(p.device.screen()) < 300);
		int first = top(p.device.screen());
		p.check("the story rising", () -> top(p.device.screen()) < first - 10);
		p.device.touch(240, 160);
		p.waitPlayerTurn();
		assertEquals("turn", 1, Player.get(p.scene(), "Turn"));
		// The player's units (blue) and the CPU's light tank (red) at their cells on map01.
		int[][] player = {{2, 3}, {5, 0}, {1, 4}, {2, 4}, {5, 4}, {7, 4}};
		for (int[] cell : player) {
			p.check("a player unit at " + Arrays.toString(cell),
					() -> p.blue(p.cellX(cell[0]) - 18, p.cellY(cell[0], cell[1])));
		}
		p.check("the CPU unit at (6, 4)", () -> p.red(p.cellX(6) - 18, p.cellY(6, 4)));
	}

	@Test
	public void continueLeadsToTheSavedGame() {
		p = Player.atTitle();
		p.newGame();
		// Move the infantry from (2, 3) to (3, 3), then save from the system menu (MENU key).
		p.tapCell(2, 3);
		p.check("infantry selected", () -> Player.get(p.scene(), "ScStat") == 60
				&& Player.get(p.scene(), "mMoveAtkCommandStat") == 1);
		p.tapCell(3, 3);
		p.check("infantry moved", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 6);
		p.tapCell(3, 3);
		p.waitPlayerTurn();
		p.device.key(82);
		p.check("system menu", () -> Player.get(p.scene(), "ScStat") == 50);
		p.device.touch(240, 200);
		p.waitTitle();
		assertEquals("SaveData", 1, p.gamePrefs().getInt("SaveData", 0));
		p.check("the first button reading continue", () -> p.shows(R.drawable.font_1, 60, 0, 60, 34, 99, 239) > 0.9);

		p.device.touch(129, 259);
		p.waitPlayerTurn();
		// The infantry, having acted, is drawn from the sheet unit_2 at (3, 3); (2, 3) is empty.
		p.check("the infantry at (3, 3)",
				() -> p.shows(R.drawable.unit_2, 48, 0, 48, 48, p.cellX(3) - 24, p.cellY(3, 3) - 24) > 0.9);
		assertTrue("nothing at (2, 3)", p.shows(R.drawable.unit02_1, 0, 0, 48, 48, p.cellX(2) - 24, p.cellY(2, 3) - 24) < 0.3
				&& p.shows(R.drawable.unit_2, 48, 0, 48, 48, p.cellX(2) - 24, p.cellY(2, 3) - 24) < 0.3);
	}

	@Test
	public void stageSelectShowsTheUnlockedStages() {
		p = Player.atTitle();
		// Options, OK: the game writes its preferences file, where the progress is stored.
		p.device.touch(356, 259);
		p.check("options", () -> Player.get(p.scene(), "ScStat") == 3 && Player.get(p.main(), "mProcStat") == 1);
		p.device.touch(240, 265);
		p.waitTitle();
		// Stages 0 and 1 cleared and bonus stage 16 unlocked: stage select lists 0, 1, 2 and 16.
		// TitleScene reads the progress when it is made, so start again.
		p.gamePrefs().edit().putInt("ClearedStage", 3 | 1 << 16).commit();
		p.device.restart();
		p.waitTitle();
		p.device.touch(186, 227);
		p.check("stage select", () -> Player.get(p.scene(), "ScStat") == 1 && Player.get(p.scene(), "SubScStat") == 1);
		// Small markers (icon_map's cell 60, 0) at stages 0-2, the blinking marker (cell 0 or 30)
		// at the last entry, stage 16; stage 3 has none.
		int[] at = {75, 197, 101, 151, 152, 132};
		for (int n = 0; n < 3; n++) {
			int x = at[2 * n] - 6;
			int y = at[2 * n + 1] - 6;
			p.check("marker of stage " + n, () -> p.shows(R.drawable.icon_map, 60, 0, 12, 12, x, y) > 0.8);
		}
		p.check("marker of stage 16", () -> p.shows(R.drawable.icon_map, 0, 0, 30, 30, 173 - 15, 253 - 15) > 0.8
				|| p.shows(R.drawable.icon_map, 30, 0, 30, 30, 173 - 15, 253 - 15) > 0.8);
		assertTrue("no marker at stage 3", p.shows(R.drawable.icon_map, 60, 0, 12, 12, 114 - 6, 85 - 6) < 0.3);
		// Back (3, 220, 60, 60), above the confirm band from y 270.
		p.device.touch(33, 240);
		p.waitTitle();
	}

	@Test
	public void helpHasSevenPages() {
		p = Player.atTitle();
		p.device.touch(299, 227);
		p.check("help", () -> Player.get(p.scene(), "ScStat") == 2 && Player.get(p.main(), "mProcStat") == 1);
		int[][] pages = new int[7][];
		pages[0] = page();
		for (int n = 1; n < 7; n++) {
			p.device.touch(385, 295);
			int[] before = pages[n - 1];
			p.check("page " + n, () -> !Arrays.equals(text(p.device.screen()), before));
			pages[n] = page();
		}
		// The last page has no next button, and a tap there stays on it.
		p.device.touch(385, 295);
		p.device.waitMs(500);
		assertEquals("page after the last", 6, Player.get(p.main(), "mHelpPages"));
		assertTrue("page 6 shown", Arrays.equals(text(p.device.screen()), pages[6]));
		p.device.touch(125, 295);
		p.check("previous page", () -> Arrays.equals(text(p.device.screen()), pages[5]));
		for (int n = 0; n < 6; n++) {
			for (int m = n + 1; m < 7; m++) {
				assertFalse("pages " + n + " and " + m + " alike", Arrays.equals(pages[n], pages[m]));
			}
		}
		p.device.touch(37, 290);
		p.waitTitle();
	}

	@Test
	public void exitFinishesTheActivity() {
		p = Player.atTitle();
		p.device.touch(449, 289);
		p.check("the activity finishing", () -> !p.device.running());
	}

	/** The topmost row holding white (story text) pixels, or 320. */
	private static int top(int[] screen) {
		for (int i = 0; i < screen.length; i++) {
			if ((screen[i] & 0xffffff) == 0xffffff) {
				return i / 480;
			}
		}
		return 320;
	}

	/** The help page's text once two frames apart show the same. */
	private int[] page() {
		int[][] seen = {null};
		int[] frame = {0};
		p.check("a still help page", () -> {
			if (p.device.frames() < frame[0] + 2) {
				return false;
			}
			int[] now = text(p.device.screen());
			boolean still = Arrays.equals(now, seen[0]);
			seen[0] = now;
			frame[0] = p.device.frames();
			return still;
		});
		return seen[0];
	}

	/** The help page's text area (40, 0, 440, 260). */
	private static int[] text(int[] screen) {
		int[] area = new int[440 * 260];
		for (int y = 0; y < 260; y++) {
			System.arraycopy(screen, y * 480 + 40, area, y * 440, 440);
		}
		return area;
	}
}
