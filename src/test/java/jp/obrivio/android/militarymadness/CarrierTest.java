package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The armoured carrier on map01 (job 10): the marines move onto it and are loaded (message 17,
 * they leave the map); on turn 2 the carrier moves (here in place) and confirms, the free cells
 * around it are marked, and the marines get off onto the tapped one, as acted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarrierTest {

	private static final int MARINES = 3;
	private static final int CARRIER = 2;
	/** Bound for the CPU's turn, in ms: it moves seven units one cursor step a frame. */
	private static final int CPU_TURN = 180000;

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void loadThenUnloadAfterMoving() {
		p = Player.atTitle();
		p.newGame();

		// Load: the marines (2,4) onto the carrier (1,4).
		p.moveUnit(2, 4, 1, 4);
		p.check("message box", () -> get(p.scene(), "ScStat") == 6 && p.colour(20, 275, 0, 105, 179));
		p.waitPlayerTurn();
		assertTrue("marines left (2,4)", p.colour(p.cellX(2) - 16, p.cellY(2, 4), 148, 207, 99));
		assertEquals(CARRIER, get(p.scene(), "UnitFlag", MARINES) >>> 24);

		// Turn 2, after the CPU's turn; the CPU's cursor may have scrolled the view away.
		p.device.touch(446, 286);
		assertTrue("turn 2", p.device.waitFor(() -> get(p.scene(), "Turn") == 2, CPU_TURN));
		p.waitPlayerTurn();
		for (int i = 0; i < 3 && get(p.main(), "mMapPositionX") + get(p.main(), "mMapPositionY") != 0;
				i++) {
			p.device.drag(100, 40, 400, 310);
		}

		// Unload: the carrier moves in place and confirms; its free neighbours are marked.
		p.moveUnit(1, 4, 1, 4);
		p.check("get-off marks", () -> get(p.scene(), "ScStat") == 11
				&& p.colour(p.cellX(1) - 16, p.cellY(1, 3), 99, 223, 90));
		p.tapCell(1, 3);
		p.waitPlayerTurn();
		p.check("marines on (1,3), acted", () -> p.colour(p.cellX(1) - 16, p.cellY(1, 3), 82, 85, 99));
		assertEquals(1, get(p.scene(), "UnitX", MARINES) & 0xff);
		assertEquals(0, get(p.scene(), "UnitFlag", MARINES) & 0x10000);
	}
}
