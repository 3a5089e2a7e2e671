package jp.obrivio.android.militarymadness;

import static jp.obrivio.android.militarymadness.Player.get;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map view on stage 1 (job 5): a drag scrolls it against the finger and blinks the arrows of
 * the edges that still have room, the trackball scrolls a cell plus 30 px per unit, the minimap
 * (D-pad centre) jumps the view to a tap outside its box and closes on the key again, and a tap on
 * an empty cell shows the terrain icon and defence at (8,8) for a while.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

	private Player p = null;

	@After
	public void tearDown() {
		if (p != null) {
			p.close();
		}
	}

	@Test
	public void dragAndTrackballScroll() {
		p = Player.atTitle();
		p.newGame();
		p.device.drag(300, 200, 200, 120);
		p.check("view at (100,80)", () -> at(100, 80));
		p.check("the arrows of all four edges", () -> arrows() == 4);
		p.check("the arrows gone", () -> get(p.scene(), "mScrollTime") == 0 && arrows() == 0);
		p.check("medium tank (5,4) drawn 100 px left, 80 px up", () -> p.blue(164, 174));

		p.trackball(1, 0);
		p.check("view 78 px right", () -> at(178, 80));
		p.trackball(0, -1);
		p.check("view 78 px up, stopped at 2", () -> at(178, 2));
		p.check("medium tank (5,4) drawn there", () -> p.blue(86, 252));
	}

	@Test
	public void minimapJumpAndTerrainInfo() {
		p = Player.atTitle();
		p.newGame();
		// The player's HQ (0,2): its icon and "30%" at (8,8), then gone after 14 frames.
		p.tapCell(0, 2);
		p.check("terrain info", () -> p.colour(12, 30, 30, 110, 255) && white(43, 32, 40, 24));
		p.check("terrain info gone", () -> !p.colour(12, 30, 30, 110, 255) && !white(43, 32, 40, 24));

		p.device.key(23);
		p.check("minimap", () -> get(p.scene(), "ScStat") == 27 && get(p.main(), "mCrossFadeProc") == 1
				&& boxShows());
		int x = get(p.main(), "mMiniMapCursorX");
		// The box centres on the tap in the minimap, which is drawn from x 31: 300 - 31 - 139
		// (half the box) is 130, cell 4 at 27 px a cell. The bottom edge holds the box at row 5.
		p.device.touch(300, 280);
		p.check("box moved", () -> get(p.main(), "mMiniMapCursorX") != x && boxShows());
		assertEquals(4, get(p.scene(), "MapSx"));
		assertEquals(5, get(p.scene(), "MapSy"));
		p.device.key(23);
		p.waitPlayerTurn();
		assertEquals(192, get(p.main(), "mMapPositionX"));
		assertEquals(240, get(p.main(), "mMapPositionY"));
		p.check("CPU infantry (13,7) in view", () -> p.red(p.cellX(13), p.cellY(13, 7) - 10));
	}

	private boolean at(int x, int y) {
		return get(p.main(), "mMapPositionX") == x && get(p.main(), "mMapPositionY") == y;
	}

	/** How many edge arrows (pale yellow, left, right, top, bottom) the screen shows nearly opaque. */
	private int arrows() {
		int[] screen = p.device.screen();
		int[][] boxes = { { 0, 124, 20, 72 }, { 460, 124, 20, 72 }, { 204, 4, 72, 24 }, { 204, 290, 72, 24 } };
		int shown = 0;
		for (int[] box : boxes) {
			int near = 0;
			for (int j = box[1]; j < box[1] + box[3]; j++) {
				for (int i = box[0]; i < box[0] + box[2]; i++) {
					int c = screen[j * 480 + i];
					if (Math.abs(((c >> 16) & 255) - 255) < 40 && Math.abs(((c >> 8) & 255) - 240) < 40
							&& Math.abs((c & 255) - 120) < 40) {
						near++;
					}
				}
			}
			shown += near > 200 ? 1 : 0;
		}
		return shown;
	}

	/** The minimap cursor box's white outline, at the middle of its top and left edges. */
	private boolean boxShows() {
		int x = get(p.main(), "mMiniMapX") + get(p.main(), "mMiniMapCursorX");
		int y = get(p.main(), "mMiniMapY") + get(p.main(), "mMiniMapCursorY");
		return p.colour(x + get(p.main(), "mMiniMapCursorW") / 2, y, 255, 255, 255)
				&& p.colour(x, y + get(p.main(), "mMiniMapCursorH") / 2, 255, 255, 255);
	}

	/** Whether the area holds white text. */
	private boolean white(int x, int y, int w, int h) {
		int[] screen = p.device.screen();
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				if ((screen[j * 480 + i] & 0xffffff) == 0xffffff) {
					return true;
				}
			}
		}
		return false;
	}
}
