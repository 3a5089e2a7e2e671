package jp.obrivio.android.militarymadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Units on stage 1 (map01): selecting a unit marks its move and attack ranges and shows its status
 * panel, also for a unit that has acted (job 6); a move walks a path, is undone and confirmed
 * (job 7). The medium tank (5,4) moves 6 and stands next to the CPU light tank (6,4).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void selectMarksRangesAndShowsStatus() {
		p = Player.atTitle();
		p.newGame();
		int[] map = p.screenNow();
		p.select(5, 4);
		int[] selected = p.screenNow();
		// Six moves reach (0,1) but not (0,0); the only enemy in range, the light tank, is marked.
		assertTrue("move marks", p.moveMark(map, selected, 3, 3) && p.moveMark(map, selected, 0, 1));
		assertEquals("beyond the move", p.cell(map, 0, 0), p.cell(selected, 0, 0));
		assertTrue("attack mark", p.attackMark(selected, 6, 4) && !p.attackMark(selected, 7, 3));
		boolean[] name = nameOnPanel(selected);
		p.tapReturn();
		p.waitPlayerTurn();
		int[] back = p.screenNow();
		assertEquals("move marks cleared", p.cell(map, 3, 3), p.cell(back, 3, 3));
		assertEquals("attack mark cleared", p.cell(map, 6, 4), p.cell(back, 6, 4));
		assertEquals("panel closed", map[300 * 480 + 240], back[300 * 480 + 240]);

		// A move onto its own cell, confirmed, leaves the tank acted (drawn grey).
		p.select(5, 4);
		p.tapCell(5, 4);
		p.check("decision", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 6);
		p.tapCell(5, 4);
		p.waitPlayerTurn();
		assertTrue("acted", Player.isGrey(p.body(p.screenNow(), 5, 4)));
		p.tapCell(5, 4);
		p.check("status of the acted unit", () -> Player.get(p.scene(), "ScStat") == 5
				&& Player.get(p.scene(), "mStatusProc") > 1);
		int[] status = p.screenNow();
		boolean[] again = nameOnPanel(status);
		int differ = 0;
		for (int i = 0; i < name.length; i++) {
			differ += name[i] != again[i] ? 1 : 0;
		}
		assertTrue("its name", differ < 40);
		assertEquals("no marks", p.cell(map, 3, 3), p.cell(status, 3, 3));
		p.tapReturn();
		p.waitPlayerTurn();
		assertEquals("panel closed", map[300 * 480 + 240], p.screenNow()[300 * 480 + 240]);
	}

	@Test
	public void moveWalksAPathThenUndoAndConfirm() {
		p = Player.atTitle();
		p.newGame();
		int[] map = p.screenNow();
		int tank = p.body(map, 5, 4);
		p.select(5, 4);
		int[] selected = p.screenNow();
		p.tapCell(1, 2);
		p.check("decision", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 6);
		int[] moved = p.screenNow();
		// The path of 4 steps from (5,4) to (1,2) keeps its marks; the other move marks are gone.
		for (int i = 1; i < 4; i++) {
			int x = Player.get(p.scene(), "MvX", i);
			int y = Player.get(p.scene(), "MvY", i) - (x & 1);
			assertTrue("path cell " + x + "," + y, p.moveMark(map, moved, x, y));
		}
		assertEquals("off the path", p.cell(map, 0, 1), p.cell(moved, 0, 1));
		assertTrue("tank walked", Player.near(tank, p.body(moved, 1, 2)));
		assertFalse("tank left", Player.near(tank, p.body(moved, 5, 4)));

		p.tapReturn();
		p.check("undone", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 1);
		int[] undone = p.screenNow();
		assertTrue("tank back", Player.near(p.body(selected, 5, 4), p.body(undone, 5, 4)));
		assertTrue("cell left", Player.near(p.body(selected, 1, 2), p.body(undone, 1, 2)));
		assertTrue("move marks again", p.moveMark(map, undone, 0, 1));

		p.tapCell(1, 2);
		p.check("decision", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 6);
		p.tapCell(1, 2);
		p.waitPlayerTurn();
		int[] done = p.screenNow();
		assertTrue("tank there, acted", Player.isGrey(p.body(done, 1, 2)));
		assertTrue("old cell empty", Player.near(p.body(map, 4, 4), p.body(done, 5, 4)));
		assertEquals("no marks", p.cell(map, 0, 1), p.cell(done, 0, 1));
	}

	/** The unit's name on the status panel (8, 259, 170x20): where its white text is. */
	private static boolean[] nameOnPanel(int[] screen) {
		boolean[] name = new boolean[170 * 20];
		int white = 0;
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 170; x++) {
				name[y * 170 + x] = (screen[(259 + y) * 480 + 8 + x] & 0xf0f0f0) == 0xf0f0f0;
				white += name[y * 170 + x] ? 1 : 0;
			}
		}
		assertTrue("name on the status panel", white > 40);
		return name;
	}
}
