package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The player's factory on map01 (job 9): entering it shows its three stored units in the grid,
 * the page arrows do nothing with one page, a unit tapped twice is launched onto a marked cell
 * (shown there as acted), and a unit that walks into the factory is stored with full troops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FactoryTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void enterPageDeployAndStore() {
		p = Player.atTitle();
		p.newGame();
		// The infantry (slot 0) comes back from a battle with 3 of its 8 troops: set in the save.
		p.saveAndQuit();
		p.gamePrefs().edit().putInt("UnitExp[0]", 2).putInt("UnitGroup[0]", 7).commit();
		p.continueGame();
		assertEquals(3, (get(p.scene(), "UnitExp", 0) & 7) + 1);

		// Enter: the grid lists the light tank, the supply truck and the mortar (slots 7-9).
		p.tapCell(2, 1);
		p.check("factory screen", () -> get(p.scene(), "ScStat") == 13 && isGrid());
		for (int col = 0; col < 6; col++) {
			assertEquals("unit in grid cell " + col, col < 3, !yellow(101 + 50 * col, 79));
		}
		// Page: one page holds 18 units, so neither arrow shows and tapping them keeps page 0.
		assertTrue(p.colour(440, 160, 33, 40, 57) && p.colour(52, 160, 33, 40, 57));
		p.device.touch(440, 160);
		p.device.touch(52, 160);
		assertEquals(0, get(p.scene(), "NowFacPage"));
		assertEquals(13, get(p.scene(), "ScStat"));
		assertFalse(yellow(101 + 50 * 2, 79));

		// Deploy: the first tap moves the cursor to the supply truck, the second launches it.
		p.device.touch(165, 79);
		p.check("cursor on the truck", () -> get(p.scene(), "FacCurX") == 1 && p.colour(141, 79, 255, 0, 0));
		p.device.touch(165, 79);
		p.check("launch marks", () -> get(p.scene(), "ScStat") == 12
				&& p.colour(p.cellX(3) - 16, p.cellY(3, 1), 99, 223, 90));
		p.tapCell(3, 1);
		p.waitPlayerTurn();
		p.check("truck on (3,1), acted", () -> p.colour(p.cellX(3) - 16, p.cellY(3, 1), 82, 85, 99));
		assertEquals(3, get(p.scene(), "UnitX", 8) & 0xff);
		assertTrue((get(p.scene(), "UnitFlag", 8) & 0x40000) != 0);

		// Store: the infantry walks from (2,3) into the factory; message 18, troops back to 8.
		p.moveUnit(2, 3, 2, 1);
		p.check("message box", () -> get(p.scene(), "ScStat") == 6 && p.colour(20, 275, 0, 105, 179));
		p.waitPlayerTurn();
		assertTrue("infantry left (2,3)", p.colour(p.cellX(2) - 16, p.cellY(2, 3), 148, 207, 99));
		assertEquals(1, get(p.scene(), "UnitFlag", 0) >>> 8 & 7);
		assertEquals(7, get(p.scene(), "UnitExp", 0) & 7);
		assertEquals(0xFF, get(p.scene(), "UnitGroup", 0));
	}

	/** The unit grid's yellow background and its ability panel below. */
	private boolean isGrid() {
		return yellow(101 + 50 * 5, 79 + 50 * 2) && p.colour(380, 280, 180, 180, 180);
	}

	private boolean yellow(int x, int y) {
		return p.colour(x, y, 255, 249, 157);
	}
}
