package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static jp.obrivio.android.militarymadness.Player.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Ending the turn on stage 1: the CPU's phase under its banner (its units move and fight, and at
 * its end it launches the units of its factory), then the player's turn 2 under its banner; the
 * danger that the CPU weighs before it advances; and the time over after turn 50.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TurnTest {

	/** Bound for the CPU's phase, which runs battles, in ms. */
	private static final int CPU_PHASE = 300000;

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void theCpuPlaysItsPhaseAndTurn2Begins() {
		p = Player.atTitle();
		p.newGame();
		// CPU slots 10-14 stand on the map, 15 and 16 wait in its factory (12, 3).
		int[] start = new int[17];
		for (int i = 10; i <= 16; i++) {
			start[i] = cell(i);
		}
		p.device.touch(440, 280);
		p.check("AXIS PHASE banner", () -> get(p.scene(), "ScStat") == 0
				&& get(p.scene(), "Turn_Op") == 1 && banner() > 100);
		int axis = banner();
		p.check("a battle: the player's unit left, the CPU's right", () -> get(p.scene(), "ScStat") == 24
				&& get(p.scene(), "BtlStat") >= 110 && get(p.scene(), "BtlStat") <= 130
				&& p.count(20, 35, 200, 160, Player::bluish) > 500
				&& p.count(260, 35, 200, 160, Player::reddish) > 500, CPU_PHASE);
		p.check("a wider ALLIED PHASE banner", () -> get(p.scene(), "ScStat") == 0
				&& get(p.scene(), "Turn_Op") == 0 && banner() > axis + 10, CPU_PHASE);
		assertEquals(2, get(p.scene(), "Turn"));
		p.waitPlayerTurn();
		int moved = 0;
		for (int i = 10; i <= 16; i++) {
			int c = cell(i);
			if (c != -1 && c != start[i]) {
				moved++;
				int x = c >> 8;
				int cx = p.cellX(x);
				int cy = p.cellY(x, (c & 255) - (x & 1));
				if (cx >= 20 && cx <= 460 && cy >= 12 && cy <= 308) {
					p.check("CPU unit " + i + " drawn at its new cell",
							() -> p.count(cx - 20, cy - 12, 40, 24, Player::reddish) > 200);
				}
			}
		}
		assertTrue("launched", start[15] == -1 && cell(15) != -1 && start[16] == -1 && cell(16) != -1);
		assertTrue("moved " + moved, moved >= 4);
	}

	@Test
	public void timeIsUpAfterTurn50() {
		p = Player.atTitle();
		p.newGame();
		p.saveAndQuit();
		p.gamePrefs().edit().putInt("Turn", 50).commit();
		p.continueGame();
		assertEquals(50, get(p.scene(), "Turn"));
		p.device.touch(440, 280);
		p.check("time over", () -> get(p.scene(), "ScStat") == 19
				&& get(p.scene(), "SubScStat") == 1
				&& p.count(100, 120, 280, 100, near(255, 0, 0)) > 500, CPU_PHASE);
		p.device.touch(240, 160);
		p.check("game over", () -> get(p.scene(), "ScStat") == 21
				&& get(p.scene(), "SubScStat") == 1
				&& p.count(160, 150, 160, 30, near(255, 0, 0)) > 200);
		p.device.touch(240, 160);
		p.waitTitle();
	}

	@Test
	public void theCpuWeighsAThreatByTheAttackersOwnStrength() {
		// Unit 2 moves to (8, 5) and is left with one of its eight members (its life and its
		// group mask, as battles leave them). Weighed by its own strength it is no threat, so the
		// CPU's capturer (13, 8) advances to (11, 7), in its reach; at full strength it holds back.
		p = Player.atTitle();
		p.newGame();
		p.moveUnit(1, 4, 8, 5);
		p.waitPlayerTurn();
		p.saveAndQuit();
		p.gamePrefs().edit().putInt("UnitExp[2]", 0).putInt("UnitGroup[2]", 1).commit();
		p.continueGame();
		p.device.touch(440, 280);
		p.check("turn 2", () -> get(p.scene(), "Turn") == 2, CPU_PHASE);
		p.waitPlayerTurn();
		assertEquals(11 << 8 | 7, cell(13));
	}

	/** The unit's UnitX << 8 | UnitY (odd columns a row lower), or -1 when in a factory or gone. */
	private int cell(int unit) {
		int flag = get(p.scene(), "UnitFlag", unit);
		return (flag & 255) == 255 || (flag & 0x700) != 0 ? -1
				: (get(p.scene(), "UnitX", unit) & 255) << 8 | get(p.scene(), "UnitY", unit) & 255;
	}

	/** The width of the yellow banner text across the middle of the screen. */
	private int banner() {
		int[] screen = p.device.screen();
		int left = 480;
		int right = 0;
		for (int y = 140; y < 180; y++) {
			for (int x = 0; x < 480; x++) {
				if (near(255, 255, 0).test(screen[y * 480 + x])) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		return right - left;
	}
}
