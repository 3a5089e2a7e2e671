package jp.obrivio.android.militarymadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules that R.raw.data feeds, played on stage 1 (map01) through LoadMap and the game's own
 * area and move code: move costs and impassable water, fire ranges 1 and 2..N, capture by a
 * capture-capable unit only; and the mended carrier check in CheckCreateAttackArea (issue 3).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	/**
	 * A selected CPU unit shows its fire rings: the light tank (range 1) its six neighbours, the
	 * field gun (range 2..3) rings 2 and 3 only. The medium tank (tracks, 6 moves) reaches plain
	 * (8,8) but not rough (7,8) at the same distance (rough costs 2); the recon car's area stops at
	 * water (cost 99) and crosses the bridges, and it cannot be moved onto water (message 5).
	 */
	@Test
	public void areasFollowRangesCostsAndTerrain() {
		p = Player.atTitle();
		p.newGame();
		p.select(6, 4);
		int[] lightTank = p.screenNow();
		for (int[] c : new int[][] {{5, 3}, {6, 3}, {7, 3}}) {
			assertTrue("ring 1 " + c[0] + "," + c[1], p.attackMark(lightTank, c[0], c[1]));
		}
		for (int[] c : new int[][] {{4, 3}, {4, 4}, {5, 2}, {6, 2}, {7, 2}, {8, 3}, {8, 4}}) {
			assertFalse("ring 2 " + c[0] + "," + c[1], p.attackMark(lightTank, c[0], c[1]));
		}
		p.tapReturn();
		p.waitPlayerTurn();

		scroll(400, 100, 100, 100, 5, 0);
		p.select(12, 1);
		int[] fieldGun = p.screenNow();
		for (int[] c : new int[][] {{10, 0}, {10, 1}, {10, 2}, {11, 2}, {13, 2}, {14, 0}, {14, 1}, {14, 2},
				{9, 0}, {9, 1}, {9, 2}, {10, 3}, {11, 3}, {12, 4}, {13, 3}, {14, 3}}) {
			assertTrue("rings 2, 3 " + c[0] + "," + c[1], p.attackMark(fieldGun, c[0], c[1]));
		}
		for (int[] c : new int[][] {{11, 0}, {11, 1}, {12, 0}, {12, 2}, {13, 0}, {13, 1},
				{8, 2}, {8, 3}, {9, 3}, {10, 4}, {11, 4}, {13, 4}}) {
			assertFalse("rings 1, 4 " + c[0] + "," + c[1], p.attackMark(fieldGun, c[0], c[1]));
		}
		p.tapReturn();
		p.waitPlayerTurn();

		scroll(240, 250, 240, 30, 5, 4);
		int[] map = p.screenNow();
		p.select(5, 4);
		int[] tank = p.screenNow();
		assertTrue("plain at 5", p.moveMark(map, tank, 8, 8));
		assertEquals("rough at 5", p.cell(map, 7, 8), p.cell(tank, 7, 8));
		p.tapReturn();
		p.waitPlayerTurn();
		p.select(7, 4);
		int[] recon = p.screenNow();
		assertTrue("bridges", p.moveMark(map, recon, 10, 7) && p.moveMark(map, recon, 12, 5));
		assertEquals("water", p.cell(map, 10, 6), p.cell(recon, 10, 6));
		assertEquals("water", p.cell(map, 11, 5), p.cell(recon, 11, 5));
		p.tapCell(10, 6);
		p.check("message 5", () -> Player.get(p.scene(), "ScStat") == 6 && showsMessage(5));
		p.check("still selected", () -> Player.get(p.scene(), "ScStat") == 60
				&& Player.get(p.scene(), "mMoveAtkCommandStat") == 1);
		assertEquals("recon stays", 7, Player.get(p.scene(), "UnitX", 5) & 255);
	}

	/** The medium tank may not enter the neutral factory (message 7); the infantry captures it. */
	@Test
	public void onlyACaptureUnitTakesTheFactory() {
		p = Player.atTitle();
		p.newGame();
		int[] map = p.screenNow();
		p.select(5, 4);
		int tank = p.body(p.screenNow(), 5, 4);
		p.tapCell(4, 2);
		p.check("message 7", () -> Player.get(p.scene(), "ScStat") == 6 && showsMessage(7));
		p.check("still selected", () -> Player.get(p.scene(), "ScStat") == 60
				&& Player.get(p.scene(), "mMoveAtkCommandStat") == 1);
		assertTrue("tank stays", Player.near(tank, p.body(p.screenNow(), 5, 4)));
		p.tapReturn();
		p.waitPlayerTurn();
		assertEquals("factory neutral", p.cell(map, 4, 2), p.cell(p.screenNow(), 4, 2));

		p.select(2, 3);
		p.tapCell(4, 2);
		p.check("decision", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 6);
		p.tapCell(4, 2);
		p.check("capture event", () -> Player.get(p.scene(), "ScStat") == 14 && p.colour(5, 121, 230, 190, 60));
		p.waitPlayerTurn();
		assertTrue("factory the player's", Player.near(p.cell(map, 2, 1), p.cell(p.screenNow(), 4, 2)));
	}

	/**
	 * Issue 3's mend: CheckCreateAttackArea reads the moving unit's type (& 127; & 112 read type 0,
	 * a carrier, for types 0..15 and then UnitFlag[-1], which ended the game thread) and looks
	 * for cargo only in a carrier that holds some (0x8000). The medium tank and the empty APC each
	 * move one cell, reach the decision step and are confirmed.
	 */
	@Test
	public void aMoveReachesItsDecision() {
		p = Player.atTitle();
		p.newGame();
		for (int[] move : new int[][] {{5, 4, 4, 4}, {1, 4, 1, 3}}) {
			p.select(move[0], move[1]);
			p.tapCell(move[2], move[3]);
			p.check("decision", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 6);
			int frame = p.device.frames() + 3;
			p.check("frames after the walk", () -> p.device.frames() >= frame);
			p.tapCell(move[2], move[3]);
			p.waitPlayerTurn();
			assertTrue("moved and acted", Player.isGrey(p.body(p.screenNow(), move[2], move[3])));
		}
	}

	/** Whether the message box (10,268) shows message no: white text as wide as the message's. */
	private boolean showsMessage(int no) {
		int[] screen = p.device.screen();
		int left = 480;
		int right = 0;
		for (int i = 275 * 480; i < 305 * 480; i++) {
			if ((screen[i] & 0xf0f0f0) == 0xf0f0f0 && i % 480 > 10 && i % 480 < 469) {
				left = Math.min(left, i % 480);
				right = Math.max(right, i % 480);
			}
		}
		Paint paint = new Paint();
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		paint.setTextSize(20);
		float width = paint.measureText(((String[]) Player.field(p.main(), "MessageStr"))[no]);
		return Player.near(screen[272 * 480 + 14], 0x0069b3) && Math.abs(right - left + 1 - width) < 12;
	}

	/** Drags the map and waits until it shows from cell (sx, sy) on, its scroll arrows gone. */
	private void scroll(int x1, int y1, int x2, int y2, int sx, int sy) {
		p.device.drag(x1, y1, x2, y2);
		p.check("scrolled", () -> Player.get(p.scene(), "MapSx") == sx && Player.get(p.scene(), "MapSy") == sy
				&& Player.get(p.scene(), "mScrollTime") == 0);
	}
}
