package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static jp.obrivio.android.militarymadness.Player.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Winning a stage by taking the CPU HQ: the win messages, the result screen, the progress stored,
 * and where the game goes next: the route to the next stage, the ending after stage 16, a bonus
 * stage and the final ending after stage 20, with the bonus stages the star rules unlock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WinTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void winShowsTheResultAndRoutesToTheNextStage() {
		p = Player.atTitle();
		p.newGame();
		win();
		p.check("route from stage 1 to stage 2, its name below", () -> state(90)
				&& p.count(70, 192, 11, 11, near(255, 255, 255)) > 30
				&& p.count(0, 285, 480, 30, near(239, 239, 239)) > 5000
				&& p.count(100, 285, 280, 30, near(0, 0, 0)) > 100);
		// The line grows 48 px a frame, so it has reached stage 2 and marks it by the time the
		// view has faded in.
		assertTrue("stage 2 marked", marked(101, 151));
		SharedPreferences prefs = p.gamePrefs();
		assertEquals(1, prefs.getInt("ClearedStage", -1));
		assertEquals(4, prefs.getInt("mStageLevel[0]", -1));
		p.device.touch(240, 160);
		p.waitPlayerTurn();
		assertEquals(1, get(p.main(), "Stage"));
		p.check("stage 2's HQ", () -> p.count(p.cellX(1) - 20, p.cellY(1, 5) - 20, 40, 20,
				Player::bluish) > 300);
	}

	@Test
	public void clearingStage16ShowsTheEnding() {
		winStage(15, 0x7fff, 0, 0, 0);
		p.check("ending messages", () -> state(22)
				&& p.count(60, 80, 360, 150, near(255, 255, 255)) > 1000);
		// Stage 16 cleared, stage 17 (the first bonus stage) unlocked, the save used up.
		assertEquals(0x1ffff, p.gamePrefs().getInt("ClearedStage", -1));
		assertEquals(4, p.gamePrefs().getInt("mStageLevel[15]", -1));
		assertEquals(0, p.gamePrefs().getInt("SaveData", -1));
		p.device.touch(240, 160);
		p.check("ending picture", () -> state(23)
				&& p.count(204, 136, 72, 48, near(231, 190, 41)) > 1500);
		p.device.touch(240, 160);
		p.waitTitle();
		assertEquals(0, get(p.main(), "Stage"));
	}

	@Test
	public void clearingABonusStageUnlocksTheNextOnes() {
		// Stage 17 at 4 stars and 20 other stages at 8: the win's 4 stars make 21 stages at 8
		// (bit 21, and bit 20 for 20 or more at 4 or more), and stage 18 opens (bit 17).
		winStage(16, 0x1ffff, 4, 8, 20);
		p.check("route with stage 18 marked", () -> state(90) && marked(164, 196));
		assertEquals(0x1ffff | 1 << 17 | 1 << 20 | 1 << 21, p.gamePrefs().getInt("ClearedStage", -1));
		p.device.touch(240, 160);
		p.waitPlayerTurn();
		assertEquals(17, get(p.main(), "Stage"));
		p.check("stage 18's factory", () -> p.count(p.cellX(7) - 20, p.cellY(7, 4) - 20, 40, 40,
				Player::bluish) > 1000);
	}

	@Test
	public void clearingStage20ShowsTheFinalEnding() {
		// 19 other stages at 8: the win's 4 stars make 20 stages at 4 or more (bit 20), yet only
		// 19 at 8 (no bit 21).
		winStage(19, 0xfffff, 0, 8, 19);
		p.check("final ending", () -> state(80)
				&& p.count(204, 136, 72, 48, near(231, 190, 41)) > 1500);
		assertEquals(0xfffff | 1 << 20, p.gamePrefs().getInt("ClearedStage", -1));
		p.device.touch(240, 160);
		p.waitTitle();
	}

	/**
	 * Saves stage 1's first turn and makes it a save of the stage (index) with the stored
	 * progress: the cleared stages, the stage's own star level, and level for the count lowest
	 * other stages (the title reads levels when it starts, so then the app starts again).
	 * Continues it, wins and leaves the result screen.
	 */
	private void winStage(int stage, int cleared, int own, int level, int count) {
		p = Player.atTitle();
		p.newGame();
		p.saveAndQuit();
		SharedPreferences.Editor edit = p.gamePrefs().edit().putInt("Stage", stage)
				.putInt("ClearedStage", cleared).putInt("mStageLevel[" + stage + "]", own);
		for (int n = 0, i = 0; n < count; i++) {
			if (i != stage) {
				edit.putInt("mStageLevel[" + i + "]", level);
				n++;
			}
		}
		edit.commit();
		if (count > 0) {
			p.device.restart();
			p.waitTitle();
		}
		p.continueGame();
		win();
	}

	/**
	 * Moves the engineers (5, 0) onto the CPU HQ (8, 1) and confirms: the stage is won. Checks the
	 * win messages and the result screen (the star icon, turn 1, the graph's axis and lines at 0),
	 * and leaves it.
	 */
	private void win() {
		p.moveUnit(5, 0, 8, 1);
		p.check("win messages", () -> state(17)
				&& p.count(100, 120, 280, 100, near(255, 255, 255)) > 500);
		p.device.touch(240, 160);
		p.check("result: stars, turn 1, graph", () -> state(18)
				&& get(p.scene(), "mWinResultProc") == 2
				&& p.count(70, 50, 30, 28, near(231, 190, 41)) > 200
				&& p.count(430, 22, 24, 22, near(255, 255, 255)) > 10
				&& p.count(126, 100, 3, 130, near(255, 255, 255)) > 100
				&& p.count(130, 237, 290, 5, near(33, 207, 41)) > 200);
		p.device.touch(240, 160);
	}

	/** Whether the stage view's big marker (either of its two frames) shows centred on (x, y). */
	private boolean marked(int x, int y) {
		return p.count(x - 15, y - 15, 30, 30, near(255, 50, 50))
				+ p.count(x - 15, y - 15, 30, 30, near(255, 235, 60)) > 300;
	}

	/** Whether the scene is in the state, faded in and waiting for a touch. */
	private boolean state(int stat) {
		return get(p.scene(), "ScStat") == stat && get(p.scene(), "SubScStat") == 1;
	}
}
