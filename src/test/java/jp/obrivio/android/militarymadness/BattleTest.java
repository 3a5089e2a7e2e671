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
 * An attack on stage 1 (map01), job 8: the recon car (7,4) attacks the CPU light tank (6,4); the
 * medium tank (5,4) next to the target supports it, and once the engineers stand on (5,2) the
 * zones of the three surround the target (siege). Both sides lose troops and gain experience, and
 * the recon car (0x14) gets a second move. Rolls are random: only what always holds is asserted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {

	private static final int RECON = 5;
	private static final int LIGHT_TANK = 10;

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void attackWithSupportAndSiegeThenMoveAgain() {
		p = Player.atTitle();
		p.newGame();
		p.select(5, 0);
		p.tapCell(5, 2);
		p.check("decision", () -> Player.get(p.scene(), "mMoveAtkCommandStat") == 6);
		p.tapCell(5, 2);
		p.waitPlayerTurn();
		int[] map = p.screenNow();
		p.select(7, 4);
		boolean[] fullTroops = digit(p.screenNow());

		p.tapCell(6, 4);
		// The status windows stand at the top; support, then siege, show in a label under them.
		p.check("support", () -> battle(21, 22) && p.colour(100, 110, 15, 15, 35));
		p.check("siege", () -> battle(35, 37) && p.colour(340, 110, 15, 15, 35));
		p.check("second move", () -> Player.get(p.scene(), "ScStat") == 60
				&& Player.get(p.scene(), "mMoveAtkCommandStat") == 1 && Player.get(p.scene(), "mStatusProc") > 1);
		int[] again = p.screenNow();
		assertTrue("move marks", p.moveMark(map, again, 8, 3) && p.moveMark(map, again, 4, 4));
		assertFalse("no attack", p.attackMark(again, 6, 4));

		// Surrounded, the light tank fires 160 (rolled x0.2..4: 32..640, under the 750 that takes 8
		// troops), so the recon car lives; the recon's 464 (rolled: 92 or more) always costs troops.
		int recon = Player.get(p.scene(), "UnitExp", RECON);
		int target = Player.get(p.scene(), "UnitExp", LIGHT_TANK);
		boolean destroyed = (Player.get(p.scene(), "UnitFlag", LIGHT_TANK) & 255) == 255;
		assertTrue("target lost troops", destroyed || (target & 7) < 7);
		assertTrue("recon lost troops unless the rolled fire was under half a troop",
				(recon & 7) < 7 || Player.get(p.scene(), "DefCombatPow") <= 50);
		assertEquals("troops on the panel", (recon & 7) < 7, !Arrays.equals(fullTroops, digit(again)));
		assertEquals("recon's experience", destroyed ? 8 : 4, recon >> 3);
		assertTrue("level badge", badge(again));

		p.tapReturn();
		p.waitPlayerTurn();
		assertTrue("recon acted", (Player.get(p.scene(), "UnitFlag", RECON) & 0x40000) != 0);
		if (destroyed) {
			assertTrue("target gone", Player.near(p.body(map, 6, 3), p.body(p.screenNow(), 6, 4)));
		} else {
			assertEquals("target's experience", 4, target >> 3);
			p.select(6, 4);
			int[] status = p.screenNow();
			assertFalse("target's troops on the panel", Arrays.equals(fullTroops, digit(status)));
			assertTrue("target's level badge", badge(status));
		}
	}

	private boolean battle(int from, int to) {
		int stat = Player.get(p.scene(), "BtlStat");
		return Player.get(p.scene(), "ScStat") == 24 && stat >= from && stat <= to;
	}

	/** Whether the status panel shows a level badge (gold, at 22,284): the unit has experience. */
	private static boolean badge(int[] screen) {
		return Player.near(screen[289 * 480 + 27], 0xebbe28);
	}

	/** The troop digit on the status panel (446, 259, 22x34): where its white pixels are. */
	private static boolean[] digit(int[] screen) {
		boolean[] digit = new boolean[22 * 34];
		for (int i = 0; i < digit.length; i++) {
			digit[i] = (screen[(259 + i / 22) * 480 + 446 + i % 22] & 0xf0f0f0) == 0xf0f0f0;
		}
		return digit;
	}
}
